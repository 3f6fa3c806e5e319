/*
 * Shows two link buttons and an agree button. Each link hands its URL to openUrl and leaves the
 * dialog open, so the user can read a text and come back to agree. Agree dismisses and calls
 * onAgreed when a listener was given. openUrl is package-visible and is also used by UpdateDialog
 * for its download link.
 */
package com.zentenix.sdk.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;

import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ResourceUtils;

/**
 * Links to the privacy policy and the user agreement, each opened in a VIEW intent, and an agree
 * button (R.layout.ug_dialog_protocol_new).
 */
public class ProtocolDialogNew {

    public static void showDialog(final Activity activity, final String privacyUrl, final String userProtocolUrl,
                                  final IProtocolListener listener) {
        // Cancelable is left at the Dialog default, so unlike ProtocolDialog, Back can close this
        // one without onAgreed being called.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceUtils.getResourceID(activity, "R.layout.ug_dialog_protocol_new"));
        dialog.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_dialog_privacy"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is not dismissed here, so it is still showing when the user
                        // returns from the viewer.
                        openUrl(activity, privacyUrl);
                    }
                });
        dialog.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_dialog_user_protocol"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUrl(activity, userProtocolUrl);
                    }
                });
        dialog.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_dialog_protocol_agree"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // A null listener is allowed; agreeing then only closes the dialog.
                        if (listener != null) {
                            listener.onAgreed();
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Opens the url in whatever app handles ACTION_VIEW; with none, the failure is only logged.
     */
    static void openUrl(Context context, String url) {
        // Catching every Exception covers the case of no installed app handling the VIEW intent,
        // so a click never crashes the dialog.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Log.e("UGSDK", "open url failed:" + url, e);
        }
    }

    public interface IProtocolListener {
        void onAgreed();
    }
}
