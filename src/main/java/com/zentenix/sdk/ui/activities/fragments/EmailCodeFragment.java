/*
 * Shows a screen where the signed-in user can request an email verification code and then submit
 * it. The back, send and verify buttons are wired in onCreateView. Send and verify call UserApi
 * with the passport ID of the user SDKManager reports as logged in. Each asynchronous result is
 * posted to the UI thread, which hides the loading indicator and then either shows a tip or
 * reports to the callback set through setFlowCallback. Only a successful verify, carrying the
 * typed code, and the back button reach that callback.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.ui.base.BaseFragment;

public class EmailCodeFragment extends BaseFragment {
    /**
     * May stay null; every use checks it, so without a callback back and verify success do nothing
     * beyond hiding the loading indicator.
     */
    private IEmailCodeFlowCallback emailCodeFlowCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and each child view are looked up by resource-name strings through
        // ResourceUtils, not by generated R constants.
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_email_code"), container, false);
        final EditText txtCode = ResourceUtils.getViewByParent(view, "R.id.ug_email_code");
        ImageView backBtn = ResourceUtils.getViewByParent(view, "R.id.ug_email_code_back");
        TextView sendBtn = ResourceUtils.getViewByParent(view, "R.id.ug_email_code_send");
        sendBtn.setClickable(true);
        RelativeLayout verifyBtn = ResourceUtils.getViewByParent(view, "R.id.ug_email_btn_verify");

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emailCodeFlowCallback != null) {
                    emailCodeFlowCallback.onEmailCodeBack();
                }
            }
        });

        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code field only shows a tip and sends no request.
                if (TextUtils.isEmpty(txtCode.getText().toString())) {
                    ResourceUtils.showTip(activity, "R.string.ug_email_code_tip");
                    return;
                }
                // The passport ID is read from SDKManager at click time, so the verify button
                // expects a logged-in user to exist then.
                doVerifyEmailCode(SDKManager.getInstance().getLoginedUser().getPassportID(), txtCode.getText().toString());
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is requested for the current user's passport ID, not for a typed
                // address; this screen has no email field.
                doSendEmailCode(SDKManager.getInstance().getLoginedUser().getPassportID());
            }
        });
        return view;
    }

    public void setFlowCallback(IEmailCodeFlowCallback emailCodeFlowCallback) {
        this.emailCodeFlowCallback = emailCodeFlowCallback;
    }

    /**
     * Shows the loading indicator before the asynchronous call, and each listener branch hides it
     * on the UI thread, so it is cleared whether the send succeeds or fails.
     */
    public void doSendEmailCode(final String passportId) {
        showLoading();
        UserApi.sendEmailCodeForReset(passportId, new IApiListener() {
            @Override
            public void onSuccess(Object data) {
                Log.d("UGSDK", "email code send success");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ResourceUtils.showTip(activity, "R.string.ug_email_sent");
                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                Log.d("UGSDK", "email code send failed. code:" + code + "; msg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Server messages are matched exactly. "the email not exists" and "email
                        // format error" both show the format-error tip, a message that is itself
                        // the resource key is passed to showTip as a key, and any other text is
                        // toasted as sent.
                        if (msg.equals("the email not exists")) {
                            ResourceUtils.showTip(activity, "R.string.ug_email_format_error");
                            return;
                        }
                        if (msg.equals("email format error")) {
                            ResourceUtils.showTip(activity, "R.string.ug_email_format_error");
                            return;
                        }
                        if (msg.equals("R.string.ug_email_format_error")) {
                            ResourceUtils.showTip(activity, msg);
                            return;
                        }
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Posts to the UI thread before touching views, since the listener's calling thread is not
     * fixed by this code.
     */
    private void doVerifyEmailCode(final String passportId, final String code) {
        showLoading();
        UserApi.verifyEmailCode(passportId, code, new IApiListener() {
            @Override
            public void onSuccess(Object data) {
                Log.d("UGSDK", "verify email code success");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (emailCodeFlowCallback != null) {
                            // Passes on the code the user typed, captured when verify was clicked,
                            // rather than anything from the response data.
                            emailCodeFlowCallback.onEmailCodeVerify(code);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                Log.d("UGSDK", "verify email code failed. code:" + code + "; msg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Uses the same exact-match mapping as doSendEmailCode, so both actions
                        // report the same failure text in the same way.
                        if (msg.equals("the email not exists")) {
                            ResourceUtils.showTip(activity, "R.string.ug_email_format_error");
                            return;
                        }
                        if (msg.equals("email format error")) {
                            ResourceUtils.showTip(activity, "R.string.ug_email_format_error");
                            return;
                        }
                        if (msg.equals("R.string.ug_email_format_error")) {
                            ResourceUtils.showTip(activity, msg);
                            return;
                        }
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Implemented by the hosting screen to move on after a successful verify or to go back.
     */
    public interface IEmailCodeFlowCallback {
        void onEmailCodeVerify(String code);
        void onEmailCodeBack();
    }
}
