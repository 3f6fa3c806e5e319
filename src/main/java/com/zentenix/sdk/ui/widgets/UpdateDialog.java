/*
 * Shows the version name of a UGVersion and a button that dismisses the dialog and opens its
 * download URL through ProtocolDialogNew.openUrl, so a device without a handler only logs the
 * failure. The default cancelable setting is kept, so the user can close it without updating.
 */
package com.zentenix.sdk.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGVersion;

/**
 * Tells of the server's newer version (R.layout.ug_dialog_update); its button opens the download
 * URL in a VIEW intent.
 */
public class UpdateDialog {

    public static void show(final Activity activity, final UGVersion version) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceUtils.getResourceID(activity, "R.layout.ug_dialog_update"));
        TextView versionView = dialog.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_dialog_update_version"));
        // The version must not be null; its name is shown as it comes.
        versionView.setText(version.getVersionName());
        dialog.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_dialog_update_btn"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissed first, so the dialog is gone when the user returns from the
                        // download page.
                        dialog.dismiss();
                        ProtocolDialogNew.openUrl(activity, version.getDownloadUrl());
                    }
                });
        dialog.show();
    }
}
