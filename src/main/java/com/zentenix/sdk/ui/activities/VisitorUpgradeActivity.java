/*
 * Runs the flow that turns a visitor account into an email or third-party account, using one
 * fragment back stack. It starts on the visitor page, or on the bind page when the intent's
 * enterBind extra is true. Each fragment reports user actions through a flow callback that is
 * wired up in onAttachFragment. Email, password and code are kept in activity fields: the
 * callbacks fill them in and both request methods read them. Request results are posted with
 * runOnUiThread, and on success the activity finishes with result 9006 and then notifies the SDK
 * managers.
 */
package com.zentenix.sdk.ui.activities;

import android.content.Intent;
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
import com.zentenix.sdk.ui.activities.fragments.BindUserFragment;
import com.zentenix.sdk.ui.activities.fragments.EmailCodeFragment;
import com.zentenix.sdk.ui.activities.fragments.RegisterFragment;
import com.zentenix.sdk.ui.activities.fragments.VisitorFragment;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;
import com.zentenix.sdk.ui.utils.UGActivityHelper;

/**
 * 游客升级账户流程活动: 访客 -> 升级 / 绑定; enterBind==true 时直接进入绑定页
 */
public class VisitorUpgradeActivity extends BaseFragmentActivity implements
        VisitorFragment.IVisitorFlowCallback,
        RegisterFragment.IRegisterFlowCallback,
        EmailCodeFragment.IEmailCodeFlowCallback,
        BindUserFragment.IUserBindFlowCallback,
        BindEmailFragment.IEmailBindFlowCallback {
    /**
     * Each page is created once in onCreate and kept here, so the isAdded checks and pushes below
     * act on the same instances.
     */
    private VisitorFragment visitorFragment;
    private RegisterFragment upgradeFragment;
    private EmailCodeFragment emailCodeFragment;
    private BindUserFragment bindUserFragment;
    private BindEmailFragment bindEmailFragment;

    /**
     * 邮箱升级/绑定所用的账户信息
     */
    private String email;
    private String password;
    /**
     * Set from the register callback or the email-code page; the direct-bind path resets it to an
     * empty string.
     */
    private String code;

    /**
     * 直接进入绑定流程时, 绑定页回退直接结束活动
     */
    private boolean enterBind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate runs again after recreation, so these fields are refilled even when the back
        // stack itself is restored.
        super.onCreate(savedInstanceState);

        visitorFragment = findOrCreateFragment(VisitorFragment.class);

        upgradeFragment = findOrCreateFragment(RegisterFragment.class);
        // The register page is relabelled with upgrade-specific title, button and back texts,
        // looked up by resource name.
        upgradeFragment.setTitle(ResourceUtils.getString(this, "R.string.ug_visitor_upgrade_title"));
        upgradeFragment.setButtonText(ResourceUtils.getString(this, "R.string.ug_visitor_upgrade_btn"));
        upgradeFragment.setBackText(ResourceUtils.getString(this, "R.string.ug_common_back"));
        upgradeFragment.setUserIdText();

        emailCodeFragment = findOrCreateFragment(EmailCodeFragment.class);

        bindUserFragment = findOrCreateFragment(BindUserFragment.class);
        bindEmailFragment = findOrCreateFragment(BindEmailFragment.class);

        // Missing extra defaults to false, giving the visitor-page start.
        enterBind = getIntent().getBooleanExtra("enterBind", false);

        // On a restore the framework already rebuilds the back stack, so the first page is pushed
        // only on a fresh start.
        if (savedInstanceState == null) {
            if (enterBind) {
                push(bindUserFragment);
            } else {
                push(visitorFragment);
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Called for every attached fragment, restored ones included, so callbacks are rewired
        // after recreation; other fragment types get none.
        if (fragment instanceof VisitorFragment) {
            ((VisitorFragment) fragment).setFlowCallback(this);

        } else if (fragment instanceof RegisterFragment) {
            ((RegisterFragment) fragment).setFlowCallback(this);

        } else if (fragment instanceof EmailCodeFragment) {
            ((EmailCodeFragment) fragment).setFlowCallback(this);

        } else if (fragment instanceof BindUserFragment) {
            ((BindUserFragment) fragment).setFlowCallback(this);

        } else if (fragment instanceof BindEmailFragment) {
            ((BindEmailFragment) fragment).setFlowCallback(this);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Example: visitor page plus bind page is 2 entries, so back pops to the visitor page;
        // with 1 entry the activity finishes with 9003. Returning true keeps the base class from
        // handling the key again.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            if (fragmentManager.getBackStackEntryCount() > 1) {
                fragmentManager.popBackStack();
            } else {
                setResult(9003);
                finish();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onVisitorUpgradeAccount() {
        // Guard keeps a repeated action from pushing the bind page a second time.
        if (!bindUserFragment.isAdded()) {
            push(bindUserFragment);
        }
    }

    @Override
    public void onVisitorContinued() {
        finish();
    }

    @Override
    public void onGotoEmailLogin() {
        fragmentManager.popBackStack();
    }

    /**
     * 邮箱注册完成后, 直接进行邮箱升级
     *
     * @param email    注册邮箱
     * @param password 密码
     * @param code     验证码
     */
    @Override
    public void onGotoEmailVerify(String email, String password, String code) {
        // Stored first because doUpgrade and its success handler read these fields rather than
        // parameters.
        this.email = email;
        this.password = password;
        this.code = code;

        doUpgrade();
    }

    @Override
    public void onEmailCodeBack() {
        fragmentManager.popBackStack();
    }

    @Override
    public void onEmailCodeVerify(String code) {
        // Only records the code; no request is sent from here.
        this.code = code;
    }

    //region 邮箱升级/绑定
    private void doUpgrade() {
        // Without a logged-in user nothing is sent and no loading indicator is shown.
        UGUser ugUser = SDKManager.getInstance().getLoginedUser();
        if (ugUser == null) {
            ResourceUtils.showTip(this, "R.string.ug_upgrade_failed_no_login");
            return;
        }

        showLoading();

        // Sends the current user together with the email, password and code taken from the fields.
        UserApi.upgrade(ugUser, email, password, code, new IApiListener<UGUser>() {
            @Override
            public void onSuccess(final UGUser data) {
                // View work and finish are moved to the UI thread before running.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();

                        //返回码9006, 标识升级成功
                        setResult(9006);
                        // finish only schedules teardown, so the saving and callbacks below still
                        // run in this runnable; email and password are read from the fields when
                        // it runs.
                        finish();

                        //保存邮箱历史账户
                        EmailAccountStore.getInstance().saveEmailAccount(
                                new UGEmailAccount(email, password, data.getUid())
                        );

                        //回调
                        SDKManager.getInstance().onUpgradeSuccess(2, data);
                        // Both managers are notified, with the fixed type 2 and the user returned
                        // by the server.
                        UGLoginManager.getInstance().onBindUserSuccess(2, data);
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {
                Log.e("UGSDK", "doUpgrade failed. code:" + code + ";msg:" + msg);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();

                        // Failure code 1 shows the server's message; any other code shows the
                        // generic upgrade-failed tip. In both cases the activity stays open for
                        // another try.
                        if (code == 1) {
                            ResourceUtils.showTip(VisitorUpgradeActivity.this, msg);
                            return;
                        }

                        ResourceUtils.showTip(VisitorUpgradeActivity.this, "R.string.ug_upgrade_failed");
                    }
                });
            }
        });
    }
    //endregion

    //region 三方绑定
    @Override
    public void onBindUserBack() {
        // When started in bind mode the bind page is the root, so back leaves the activity with
        // 9003; otherwise it returns to the visitor page.
        if (enterBind) {
            setResult(9003);
            finish();
        } else {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void onBindGotoEmail() {
        // Opens BindEmailActivity with request code 9003, then closes this activity with result
        // 9006.
        UGActivityHelper.startForActivity(this, new Intent(this, BindEmailActivity.class), 9003);

        setResult(9006);
        finish();
    }

    @Override
    public void onThirdBindSuccess(UGUser data) {
        // Unlike the email paths, the account type comes from the returned user and only
        // SDKManager is notified.
        ResourceUtils.showTip(this, "R.string.ug_user_bind_success");

        //回调
        SDKManager.getInstance().onUpgradeSuccess(data.getAccountType(), data);

        //返回码9006, 标识升级成功
        setResult(9006);
        finish();
    }

    @Override
    public void onThirdBindFailed(String msg) {
        ResourceUtils.showTip(this, msg);
    }
    //endregion

    //region 邮箱绑定
    @Override
    public void onEmailBindNetwork(String email, String password) {
        // Code is cleared because this path skips verification; doUpgradeEmailAccount does not
        // send it.
        this.email = email;
        this.password = password;
        this.code = "";

        //不经过验证码, 直接进行邮箱绑定
        doUpgradeEmailAccount();
    }

    @Override
    public void onEmailBindGotoEmailRegister() {
        // Same double-push guard as for the bind page.
        if (!upgradeFragment.isAdded()) {
            push(upgradeFragment);
        }
    }

    @Override
    public void onEmailBindGotoBack() {
        fragmentManager.popBackStack();
    }
    //endregion

    //region 邮箱绑定接口请求,空验证码
    private void doUpgradeEmailAccount() {
        // Same logged-in check as doUpgrade, made before any loading indicator is shown.
        UGUser ugUser = SDKManager.getInstance().getLoginedUser();
        if (ugUser == null) {
            ResourceUtils.showTip(this, "R.string.ug_upgrade_failed_no_login");
            return;
        }

        showLoading();

        // Email-only request: no verification code is passed.
        UserApi.upgradeEmail(ugUser, email, password, new IApiListener<UGUser>() {
            @Override
            public void onSuccess(final UGUser data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();

                        //返回码9006, 标识升级成功
                        setResult(9006);
                        // Success handling matches doUpgrade: result 9006, finish, save the
                        // account, then notify both managers with type 2.
                        finish();

                        //保存邮箱历史账户
                        EmailAccountStore.getInstance().saveEmailAccount(
                                new UGEmailAccount(email, password, data.getUid())
                        );

                        //回调
                        SDKManager.getInstance().onUpgradeSuccess(2, data);
                        UGLoginManager.getInstance().onBindUserSuccess(2, data);
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {
                Log.e("UGSDK", "doUpgrade failed. code:" + code + ";msg:" + msg);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();

                        // Failure handling matches doUpgrade: code 1 shows the server message,
                        // anything else the generic tip.
                        if (code == 1) {
                            ResourceUtils.showTip(VisitorUpgradeActivity.this, msg);
                            return;
                        }

                        ResourceUtils.showTip(VisitorUpgradeActivity.this, "R.string.ug_upgrade_failed");
                    }
                });
            }
        });
    }
    //endregion
}
