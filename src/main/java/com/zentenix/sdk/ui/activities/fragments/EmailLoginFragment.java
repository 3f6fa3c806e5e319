/*
 * Shows the email and password sign-in screen and hands navigation to the screen that hosts it.
 * onCreateView wires the register, forgot-password, social and login buttons. onResume refills
 * both fields from the account saved in EmailAccountStore. A login click checks both fields, then
 * doLogin sends the credentials with device identifiers through UserApi.login. On success it
 * reports to the callback, saves the account and passes the user to SDKManager. A failure shows a
 * tip chosen by the error code.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.app.GlobalConfig;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.DeviceUtils;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGEmailAccount;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.store.EmailAccountStore;
import com.zentenix.sdk.ui.base.BaseFragment;
import com.zentenix.sdk.ui.utils.UGActivityHelper;

public class EmailLoginFragment extends BaseFragment {
    private EditText txtEmail;
    private EditText txtPassword;
    /**
     * Optional; navigation buttons and the success report do nothing when it is null.
     */
    private IEmailLoginFlowCallback flowCallback;

    public void setFlowCallback(IEmailLoginFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_email_login"), container, false);
        txtEmail = ResourceUtils.getViewByParent(view, "R.id.ug_email_login_username");
        txtPassword = ResourceUtils.getViewByParent(view, "R.id.ug_email_login_password");
        // Assigning the default typeface keeps the masked password in the same font as the other
        // fields.
        txtPassword.setTypeface(Typeface.DEFAULT);
        TextView createBtn = ResourceUtils.getViewByParent(view, "R.id.ug_email_create");
        createBtn.setClickable(true);
        TextView forgetBtn = ResourceUtils.getViewByParent(view, "R.id.ug_email_forget");
        forgetBtn.setClickable(true);
        TextView socialBtn = ResourceUtils.getViewByParent(view, "R.id.ug_email_goto_social");
        socialBtn.setClickable(true);
        // The social-login link stays in the layout but is hidden when GlobalConfig turns social
        // login off, so its listener is never reached then.
        if (!GlobalConfig.getInstance().isSocialLoginOpen()) {
            socialBtn.setVisibility(View.GONE);
        }
        RelativeLayout loginBtn = ResourceUtils.getViewByParent(view, "R.id.ug_email_btn_login");

        socialBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onEmailLoginGotoSocial();
                }
            }
        });

        createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onEmailLoginGotoRegister();
                }
            }
        });

        forgetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onEmailLoginGotoFindPassword();
                }
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in order, email then password; when checkEmpty returns true
                // the first empty field's tip is shown and no request is made.
                if (UGActivityHelper.checkEmpty(activity, txtEmail, "R.string.ug_email_not_empty")) {
                    return;
                }
                if (UGActivityHelper.checkEmpty(activity, txtPassword, "R.string.ug_password_not_empty")) {
                    return;
                }
                doLogin();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so a saved account overwrites whatever is in the fields each time
        // the fragment comes back.
        final UGEmailAccount emailAccount = EmailAccountStore.getInstance().getEmailAccount();
        if (emailAccount != null) {
            txtEmail.setText(emailAccount.getEmail());
            txtPassword.setText(emailAccount.getPassword());
        }
        super.onResume();
    }

    private void doLogin() {
        showLoading();
        String email = txtEmail.getText().toString();
        // The email also keys the Firebase token lookup, and gaId is read straight from
        // DeviceUtils' static field.
        UserApi.login(email, txtPassword.getText().toString(), DeviceUtils.getDeviceID(activity), DeviceUtils.gaId, DeviceUtils.getFirebaseToken(activity,email), new IApiListener<UGUser>() {
            @Override
            public void onSuccess(final UGUser data) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The callback runs first, then the account is saved, then SDKManager is
                        // told of the login with the returned user.
                        if (flowCallback != null) {
                            flowCallback.onEmailLoginSuccess();
                        }
                        // Saved from the fields' text at success time together with the uid the
                        // server returned, so the next onResume refills the same credentials.
                        EmailAccountStore.getInstance().saveEmailAccount(new UGEmailAccount(txtEmail.getText().toString(), txtPassword.getText().toString(), data.getUid()));
                        SDKManager.getInstance().onLoginSuccess(2, data);
                    }
                });

            }

            @Override
            public void onFailed(final int code, final String msg) {
                Log.e("UGSDK", "doLogin failed. code:" + code + ";msg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Code 1 means the server's message is used: the banned message maps to
                        // its own tip and any other text goes to showTip as it is; every other
                        // code shows the generic login-failed tip.
                        if (code == 1) {
                            if (msg.equals("the user now is banned")) {
                                ResourceUtils.showTip(activity, "R.string.ug_login_banned");
                                return;
                            }
                            ResourceUtils.showTip(activity, msg);
                            return;
                        }
                        ResourceUtils.showTip(activity, "R.string.ug_login_failed");
                    }
                });
            }
        });
    }

    public interface IEmailLoginFlowCallback {
        void onEmailLoginSuccess();
        void onEmailLoginGotoSocial();
        void onEmailLoginGotoRegister();
        void onEmailLoginGotoFindPassword();
    }
}
