/*
 * Shows a consent dialog that cannot be dismissed without an answer. Agree and decline both go
 * through answered, which stores the flag and dismisses, and only then call onAgreed or onCancel.
 * The listener is called with no null check, so callers must pass one.
 */
package com.zentenix.sdk.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.common.utils.StoreUtils;

/**
 * Data-use consent for Europe users (R.layout.ug_dialog_protocol). Either answer is stored as
 * "ug.isShowProtocol" = 1, which SDKManager.checkProtocol reads, so the dialog shows once.
 */
public class ProtocolDialog {

    public static void showDialog(final Activity activity, final IProtocolListener listener) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceUtils.getResourceID(activity, "R.layout.ug_dialog_protocol"));
        // With no cancel, Back or an outside touch cannot close it, so the flag is written only by
        // a button.
        dialog.setCancelable(false);
        dialog.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_dialog_protocol_agree"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        answered(activity, dialog);
                        listener.onAgreed();
                    }
                });
        dialog.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_dialog_protocol_decline"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        answered(activity, dialog);
                        listener.onCancel();
                    }
                });
        dialog.show();
    }

    /**
     * Runs before the listener, so by the time onAgreed or onCancel runs the flag is already
     * stored and the dialog is gone.
     */
    private static void answered(Activity activity, Dialog dialog) {
        StoreUtils.putInt(activity, "ug.isShowProtocol", 1);
        dialog.dismiss();
    }

    public interface IProtocolListener {
        void onAgreed();

        void onCancel();
    }
}
