/*
 * Runs the whole login flow in one activity whose back stack holds a first view and the email
 * login, sign-up and password-reset fragments. Each fragment reports through a flow callback, and
 * the activity either moves between fragments, calls UserApi, or finishes and reports to
 * SDKManager. Server failures go through showFailure, which turns two known server messages into
 * local strings. Each fragment is created once in onCreate and kept in a field, so that pushOnce
 * can see whether it is already on the stack.
 */
package com.zentenix.sdk.ui.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.app.GlobalConfig;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.DeviceUtils;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGEmailAccount;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.service.login.ILoginResultListener;
import com.zentenix.sdk.service.login.UGLoginManager;
import com.zentenix.sdk.store.EmailAccountStore;
import com.zentenix.sdk.ui.activities.fragments.EmailLoginFragment;
import com.zentenix.sdk.ui.activities.fragments.FindPasswordFragment;
import com.zentenix.sdk.ui.activities.fragments.RegisterFragment;
import com.zentenix.sdk.ui.base.BaseFragment;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;

/**
 * The login screen: guest, Google, TikTok and email login (LoginHomeFragment), email login, sign-up
 * and password reset. It finishes once logged in; closing it without a login reports
 * SDKManager.onLoginCancel(). A successful Google/TikTok login finishes it through UGLoginManager.
 */
public class LoginActivity extends BaseFragmentActivity implements
        EmailLoginFragment.IEmailLoginFlowCallback,
        RegisterFragment.IRegisterFlowCallback,
        FindPasswordFragment.IFindPasswordFlowCallback {

    /**
     * One instance per fragment for the activity's lifetime; pushOnce relies on reusing these same
     * objects.
     */
    private LoginHomeFragment homeFragment;
    private EmailLoginFragment emailLoginFragment;
    private RegisterFragment registerFragment;
    private FindPasswordFragment findPasswordFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the login manager before any fragment can start a Google or
        // TikTok login.
        UGLoginManager.getInstance().init(this);

        // The fragments are found or created even when not shown yet, so later pushes reuse them
        // instead of making new ones.
        homeFragment = findOrCreateFragment(LoginHomeFragment.class);
        emailLoginFragment = findOrCreateFragment(EmailLoginFragment.class);
        registerFragment = findOrCreateFragment(RegisterFragment.class);
        findPasswordFragment = findOrCreateFragment(FindPasswordFragment.class);

        if (savedInstanceState == null) {
            // with social login closed, email login is all there is (it then hides its way back)
            push(GlobalConfig.getInstance().isSocialLoginOpen() ? homeFragment : emailLoginFragment);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Runs for each attached fragment, restored ones included, so every flow callback points
        // at the current activity again after re-creation.
        if (fragment instanceof EmailLoginFragment) {
            ((EmailLoginFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof RegisterFragment) {
            ((RegisterFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof FindPasswordFragment) {
            ((FindPasswordFragment) fragment).setFlowCallback(this);
        }
    }

    @Override
    public void onBackPressed() {
        // With two or more entries, back returns to the previous fragment; on the first view it
        // leaves the login with a cancel report.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else {
            closeWithoutLogin();
        }
    }

    private void closeWithoutLogin() {
        Log.d("UGSDK", "login screen closed without login");
        // The screen is finished before the cancel is reported, so a listener that reacts to the
        // cancel does not find this activity still showing.
        finish();
        SDKManager.getInstance().onLoginCancel();
    }

    private void pushOnce(Fragment fragment) {
        // A second tap, or a path that reaches the same fragment again, would otherwise push an
        // already added fragment a second time.
        if (!fragment.isAdded()) {
            push(fragment);
        }
    }

    private void onGuestLogin() {
        // The loading view is hidden in both branches below before anything else happens.
        showLoading();
        UGLoginManager.getInstance().visitorLogin(this, new ILoginResultListener() {
            @Override
            public void onLoginSuccess(UGUser user) {
                hideLoading();
                // The screen closes first, then the guest user is reported with its own account
                // type.
                finish();
                SDKManager.getInstance().onLoginSuccess(user.getAccountType(), user);
            }

            @Override
            public void onLoginFailed(int errorCode, String errorMsg) {
                hideLoading();
                showFailure(errorCode, errorMsg, "R.string.ug_login_failed");
            }
        });
    }

    /** Code 1 carries the server's text (or a "R.string." name); any other code gets the fallback. */
    private void showFailure(int code, String msg, String fallback) {
        // For example code 1 with "the email address has been used" shows the local string for it,
        // code 1 with any other text shows that text, and code 5 shows the fallback whatever the
        // text.
        if (code == 1 && "the user now is banned".equals(msg)) {
            ResourceUtils.showTip(this, "R.string.ug_login_banned");
        } else if (code == 1 && "the email address has been used".equals(msg)) {
            ResourceUtils.showTip(this, "R.string.ug_email_has_been_used");
        } else {
            ResourceUtils.showTip(this, code == 1 ? msg : fallback);
        }
    }

    // region email login
    @Override
    public void onEmailLoginSuccess() {
        // EmailLoginFragment reports the login to SDKManager itself right after this
        finish();
    }

    @Override
    public void onEmailLoginGotoSocial() {
        // If email login was pushed above the first view, popping returns to it; if email login is
        // the root because social login was closed at start, the first view is pushed instead.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else {
            push(homeFragment);
        }
    }

    @Override
    public void onEmailLoginGotoRegister() {
        pushOnce(registerFragment);
    }

    @Override
    public void onEmailLoginGotoFindPassword() {
        pushOnce(findPasswordFragment);
    }
    // endregion

    // region sign-up
    @Override
    public void onGotoEmailLogin() {
        // Sign-up is only reached from email login or password reset, so popping returns to
        // whichever opened it.
        fragmentManager.popBackStack();
    }

    @Override
    public void onGotoEmailVerify(final String email, final String pwd, String code) {
        showLoading();
        // Registration sends the device ID, the stored gaId and a Firebase token keyed by the
        // email, beside the address, password and mailed code.
        UserApi.register(email, pwd, code, DeviceUtils.getDeviceID(this), DeviceUtils.gaId,
                DeviceUtils.getFirebaseToken(this, email), new IApiListener<UGUser>() {
                    @Override
                    public void onSuccess(final UGUser data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // The new account is stored with its password and server uid, so
                                // it can be offered for login later.
                                EmailAccountStore.getInstance().saveEmailAccount(new UGEmailAccount(email, pwd, data.getUid()));
                                finish();
                                // A registered account is reported with account type 2, the same
                                // code SwitchUserAdapter shows with the email icon.
                                SDKManager.getInstance().onLoginSuccess(2, data);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        Log.e("UGSDK", "register failed. code:" + code + "; msg:" + msg);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                showFailure(code, msg, "R.string.ug_login_register_failed");
                            }
                        });
                    }
                });
    }
    // endregion

    // region find password
    @Override
    public void onFindPasswordGoBack() {
        fragmentManager.popBackStack();
    }

    @Override
    public void onFindPasswordGotoRegister() {
        pushOnce(registerFragment);
    }

    @Override
    public void onFindPasswordContinue(final String email, final String password, String code) {
        showLoading();
        // resetType "1": reset by the code mailed to the address
        UserApi.resetPassword(email, "", password, code, "1", new IApiListener() {
            @Override
            public void onSuccess(Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The stored password for this address is updated, so a saved email
                        // account keeps working after the reset.
                        EmailAccountStore.getInstance().updatePassword(email, password);
                        ResourceUtils.showTip(LoginActivity.this, "R.string.ug_login_password_reset_success");
                        // Popping returns to the fragment that opened the reset, so the user can
                        // log in with the new password.
                        fragmentManager.popBackStack();
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {
                Log.e("UGSDK", "reset password failed. code:" + code + "; msg:" + msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // On failure the reset fragment stays shown, with its entries, for another
                        // try.
                        showFailure(code, msg, "R.string.ug_login_password_reset_failed");
                    }
                });
            }
        });
    }
    // endregion

    /**
     * The first view: guest, Google and TikTok (as the config allows) and email login.
     */
    public static class LoginHomeFragment extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Buttons are looked up by resource name; the guest and close buttons are always
            // shown, the others only as the config allows.
            View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_login_home"), container, false);
            // The fragment is only hosted by LoginActivity, so the cast gives it the activity's
            // private login and navigation methods.
            final LoginActivity host = (LoginActivity) activity;
            View guestBtn = ResourceUtils.getViewByParent(view, "R.id.ug_login_home_guest");
            View googleBtn = ResourceUtils.getViewByParent(view, "R.id.ug_login_home_google");
            View tiktokBtn = ResourceUtils.getViewByParent(view, "R.id.ug_login_home_tiktok");
            View emailBtn = ResourceUtils.getViewByParent(view, "R.id.ug_login_home_email");
            View closeBtn = ResourceUtils.getViewByParent(view, "R.id.ug_login_home_close");
            if (!GlobalConfig.getInstance().isGoogleLoginOpen()) {
                googleBtn.setVisibility(View.GONE);
            }
            if (!GlobalConfig.getInstance().isTiktokLoginOpen()) {
                tiktokBtn.setVisibility(View.GONE);
            }
            if (!GlobalConfig.getInstance().isEmailLoginOpen()) {
                emailBtn.setVisibility(View.GONE);
            }
            guestBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.onGuestLogin();
                }
            });
            googleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login type 3 is the code SwitchUserAdapter maps to the Google icon; success
                    // finishes this activity through the login manager, not here.
                    UGLoginManager.getInstance().login(host, 3);
                }
            });
            tiktokBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login type 6 is the code SwitchUserAdapter maps to the TikTok icon.
                    UGLoginManager.getInstance().login(host, 6);
                }
            });
            emailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through pushOnce, so a double tap cannot stack email login twice.
                    host.pushOnce(host.emailLoginFragment);
                }
            });
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.closeWithoutLogin();
                }
            });
            return view;
        }
    }
}
