/*
 * Lets the user switch to another stored account by token login, or start a new login.
 * SwitchUserFragment hands over the picked UGUser, and onSwitchAccount logs it in with its login
 * type when that is positive and with its account type otherwise, the same rule
 * MoreLoginUserActivity uses. A success reports to SDKManager and closes; a failure shows a tip
 * and keeps the screen open. "New account" starts LoginActivity and closes this screen.
 */
package com.zentenix.sdk.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.DeviceUtils;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.ui.activities.fragments.SwitchUserFragment;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;

/**
 * Hosts SwitchUserFragment. The picked account is logged in by its stored token, as an automatic
 * login does; "new account" opens the login screen. Closes with result 9004.
 */
public class SwitchUserActivity extends BaseFragmentActivity implements SwitchUserFragment.ISwitchUserFlowCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // UserCenterActivity shows the user centre again on 9004, however this screen closes.
        setResult(9004);
        SwitchUserFragment switchUserFragment = findOrCreateFragment(SwitchUserFragment.class);
        if (savedInstanceState == null) {
            // Pushing only on a fresh start keeps a restored screen from getting a second copy of
            // the fragment.
            push(switchUserFragment);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Runs for restored fragments too, so the callback points at the current activity again.
        if (fragment instanceof SwitchUserFragment) {
            ((SwitchUserFragment) fragment).setFlowCallback(this);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key closes the screen when released and is consumed, so it skips any fragment
        // back stack.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onSwitchAccount(final UGUser ugUser) {
        showLoading();
        // For example loginType 0 with accountType 4 logs in with 4, while loginType 6 logs in
        // with 6.
        UserApi.tokenLogin(ugUser.getLoginType() > 0 ? ugUser.getLoginType() : ugUser.getAccountType(), ugUser.getUid(), ugUser.getToken(),
                DeviceUtils.getDeviceID(this), DeviceUtils.getFirebaseToken(this, ugUser.getUid()), new IApiListener<UGUser>() {
                    @Override
                    public void onSuccess(final UGUser data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // Unlike the login screens, success is reported before finish, and
                                // with the stored account type rather than the type used to log
                                // in.
                                SDKManager.getInstance().onLoginSuccess(ugUser.getAccountType(), data);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code, final String msg) {
                        Log.e("UGSDK", "switch user failed. code:" + code + ";msg:" + msg);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // Only the exact banned message gets its own tip; any other
                                // failure shows the generic login failure and leaves the list
                                // open.
                                if ("the user now is banned".equals(msg)) {
                                    ResourceUtils.showTip(SwitchUserActivity.this, "R.string.ug_login_banned");
                                } else {
                                    ResourceUtils.showTip(SwitchUserActivity.this, "R.string.ug_login_failed");
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void onNewAccount() {
        // The new login screen is started before this one finishes, so the user never sees the
        // screen under it in between.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void onSwitchUserClose() {
        finish();
    }
}
