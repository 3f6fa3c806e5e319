/*
 * Shows a password-change screen and sends the fragment's old and new password to
 * UserApi.resetPassword with reset type "2" and an empty code. Result 9004 is set first, so the
 * caller gets it however the screen closes: by the back key, by the fragment's back action or
 * after a successful change. A failed change only shows a tip and leaves the screen open, so the
 * user can try again.
 */
package com.zentenix.sdk.ui.activities;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.store.EmailAccountStore;
import com.zentenix.sdk.ui.activities.fragments.ChangePasswordFragment;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;

/**
 * Hosts ChangePasswordFragment and changes the password of the current email account with the old
 * password (reset type "2"). Closes with result 9004.
 */
public class ChangePasswordActivity extends BaseFragmentActivity implements ChangePasswordFragment.ChangePasswordFlowCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(9004);
        ChangePasswordFragment changePasswordFragment = findOrCreateFragment(ChangePasswordFragment.class);
        // Only a fresh start pushes the fragment; after re-creation the fragment manager brings
        // back the one already shown, and pushing again would stack a second copy.
        if (savedInstanceState == null) {
            push(changePasswordFragment);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Runs for every fragment attached, restored ones included, so the callback is wired again
        // after re-creation.
        if (fragment instanceof ChangePasswordFragment) {
            ((ChangePasswordFragment) fragment).setFlowCallback(this);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is acted on when released and is consumed, so the screen closes straight
        // away instead of popping a fragment back stack.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onChangePasswordBack() {
        finish();
    }

    /**
     * email is the current user's passport ID, read by the fragment.
     */
    @Override
    public void onChangePassword(String email, String oldPassword, String newPassword) {
        // The loading view stays up until one of the listener's two branches hides it.
        showLoading();
        UserApi.resetPassword(email, oldPassword, newPassword, "", "2", new IApiListener() {
            @Override
            public void onSuccess(Object data) {
                // Views are touched only on the main thread, and the listener's thread is not
                // fixed here, so the success work is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Keeping the stored account in step means a saved email login later uses
                        // the new password, not the old one.
                        EmailAccountStore.getInstance().updatePassword(email, newPassword);
                        ResourceUtils.showTip(ChangePasswordActivity.this, "R.string.ug_centre_password_changed");
                        finish();
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {
                Log.e("UGSDK", "change password failed. code:" + code + ";msg:" + msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Code 1 carries the reason (a server message or a "R.string." name).
                        ResourceUtils.showTip(ChangePasswordActivity.this, code == 1 ? msg : "R.string.ug_centre_password_change_failed");
                    }
                });
            }
        });
    }
}
