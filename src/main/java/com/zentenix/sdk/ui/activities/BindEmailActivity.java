/*
 * Offers two ways to attach an email to the logged-in account. BindEmailFragment sends an email
 * and password to UserApi.upgradeEmail. RegisterFragment, pushed from its sign-up link, sends them
 * with a verification code to UserApi.upgrade. Both share one result listener, and a failure only
 * shows a tip and keeps the screen open for another try. Fragment callbacks are wired in
 * onAttachFragment, so fragments recreated after a restart are wired again.
 */
package com.zentenix.sdk.ui.activities;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGEmailAccount;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.service.login.UGLoginManager;
import com.zentenix.sdk.store.EmailAccountStore;
import com.zentenix.sdk.ui.activities.fragments.BindEmailFragment;
import com.zentenix.sdk.ui.activities.fragments.RegisterFragment;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;

/**
 * Binds an email and password to the logged-in account (BindEmailFragment, /user/bindingEmail).
 * Its sign-up link opens the email upgrade (RegisterFragment, as in VisitorUpgradeActivity).
 * Finishes with result 9006 once bound.
 */
public class BindEmailActivity extends BaseFragmentActivity implements
        BindEmailFragment.IEmailBindFlowCallback,
        RegisterFragment.IRegisterFlowCallback {

    /**
     * Kept so the sign-up link pushes this same instance and can check whether it is already
     * shown.
     */
    private RegisterFragment upgradeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fragments are looked up or made on every create, and the upgrade texts are set each
        // time. Only a fresh start pushes the bind form; after a restart the restored back stack
        // is kept.
        BindEmailFragment bindEmailFragment = findOrCreateFragment(BindEmailFragment.class);
        upgradeFragment = findOrCreateFragment(RegisterFragment.class);
        upgradeFragment.setTitle(ResourceUtils.getString(this, "R.string.ug_visitor_upgrade_title"));
        upgradeFragment.setButtonText(ResourceUtils.getString(this, "R.string.ug_visitor_upgrade_btn"));
        upgradeFragment.setUserIdText();
        if (savedInstanceState == null) {
            push(bindEmailFragment);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof BindEmailFragment) {
            ((BindEmailFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof RegisterFragment) {
            ((RegisterFragment) fragment).setFlowCallback(this);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Example: with the sign-up screen on top the count is 2, so back returns to the bind
            // form. With the count at 1 the activity closes.
            if (fragmentManager.getBackStackEntryCount() > 1) {
                fragmentManager.popBackStack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onEmailBindNetwork(String email, String password) {
        UGUser ugUser = SDKManager.getInstance().getLoginedUser();
        // Without a logged-in account only a tip is shown and no request is sent.
        if (ugUser == null) {
            ResourceUtils.showTip(this, "R.string.ug_upgrade_failed_no_login");
            return;
        }
        showLoading();
        UserApi.upgradeEmail(ugUser, email, password, bindListener(email, password));
    }

    @Override
    public void onEmailBindGotoEmailRegister() {
        // Guards against adding the same fragment instance twice while it is shown.
        if (!upgradeFragment.isAdded()) {
            push(upgradeFragment);
        }
    }

    @Override
    public void onEmailBindGotoBack() {
        finish();
    }

    @Override
    public void onGotoEmailLogin() {
        // The register screen's login link returns to the bind form beneath it.
        fragmentManager.popBackStack();
    }

    @Override
    public void onGotoEmailVerify(String email, String password, String code) {
        UGUser ugUser = SDKManager.getInstance().getLoginedUser();
        if (ugUser == null) {
            ResourceUtils.showTip(this, "R.string.ug_upgrade_failed_no_login");
            return;
        }
        showLoading();
        // Adds the verification code to the credentials, unlike the direct bind.
        UserApi.upgrade(ugUser, email, password, code, bindListener(email, password));
    }

    /**
     * On success the email account is remembered, the bind and the upgrade are reported, and the
     * activity finishes with 9006.
     */
    private IApiListener<UGUser> bindListener(final String email, final String password) {
        return new IApiListener<UGUser>() {
            @Override
            public void onSuccess(final UGUser data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        EmailAccountStore.getInstance().saveEmailAccount(new UGEmailAccount(email, password, data.getUid()));
                        // Reported as type 2. UGLoginManager passes it on only if a type 2 bind is
                        // pending, while SDKManager is told of the upgrade in any case.
                        UGLoginManager.getInstance().onBindUserSuccess(2, data);
                        SDKManager.getInstance().onUpgradeSuccess(2, data);
                        // Set before finish so the caller receives 9006 as the result code.
                        setResult(9006);
                        finish();
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {
                Log.e("UGSDK", "bind email failed. code:" + code + ";msg:" + msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // With code 1 the server's message is shown itself; any other code shows
                        // the generic upgrade failure string.
                        ResourceUtils.showTip(BindEmailActivity.this, code == 1 ? msg : "R.string.ug_upgrade_failed");
                    }
                });
            }
        };
    }
}
