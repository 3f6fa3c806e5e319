/*
 * Keeps at most one stored loading dialog in a static field: showLoading builds a non-cancelable
 * spinner dialog owned by the activity and stores it, and hideLoading clears the field before
 * dismissing. A repeat call for the same activity while its dialog is showing does nothing; any
 * other call closes the stored dialog first.
 */
package com.zentenix.sdk.ui.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

import com.zentenix.sdk.common.log.Log;

/**
 * The one loading dialog of the SDK: a spinner that blocks the screen until hideLoading.
 * Call both on the UI thread.
 */
public class UGLoadingUtils {
    private static Dialog loading;

    public static void showLoading(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Another owner, or a stored dialog that is no longer showing, is replaced, so the old one
        // is not left open without a reference.
        if (loading != null) {
            if (loading.getOwnerActivity() == activity && loading.isShowing()) {
                return;
            }
            hideLoading();
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOwnerActivity(activity);
        dialog.setContentView(new ProgressBar(activity));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Back cannot close it, so only hideLoading removes it.
        dialog.setCancelable(false);
        dialog.show();
        loading = dialog;
    }

    public static void hideLoading() {
        // The field is cleared before dismiss, so a failed dismiss still leaves nothing stored and
        // a second call does nothing.
        Dialog dialog = loading;
        loading = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // the owner activity's window is already gone
                Log.w("UGSDK", "hide loading failed:" + e.getMessage());
            }
        }
    }
}
