/*
 * Shows a password reset form with email, verification code and two password fields. The send-code
 * button requests a code for the typed email through UserApi, and a successful send starts a
 * once-per-second countdown on that button. The OK button checks every field and that both
 * passwords match, then hands email, new password and code to the callback; this screen makes no
 * reset request itself. The countdown state in timer and CD is touched only from the UI thread,
 * because the timer task posts each tick there.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.ui.base.BaseFragment;
import com.zentenix.sdk.ui.utils.UGActivityHelper;

import java.util.Timer;
import java.util.TimerTask;

public class FindPasswordFragment extends BaseFragment {
    private IFindPasswordFlowCallback flowCallback;
    private EditText txtEmail;
    private EditText txtCode;
    private Button sendCodeBtn;
    private EditText txtPassword;
    private EditText txtPassword2;
    /**
     * Holds the running countdown; null when none is running. startOnlineClock replaces it and
     * stopOnlineTimeClock clears it.
     */
    private volatile Timer timer;
    /**
     * Seconds left in the resend countdown; starts at 60 and is set back to 60 by
     * stopOnlineTimeClock.
     */
    private int CD = 60;
    private boolean eyeStatus = false;
    private boolean eyeStatus2 = false;

    public void setFlowCallback(IFindPasswordFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_find_password"), container, false);
        txtEmail = ResourceUtils.getViewByParent(view, "R.id.ug_find_email");
        txtCode = ResourceUtils.getViewByParent(view, "R.id.ug_email_find_code");
        sendCodeBtn = ResourceUtils.getViewByParent(view, "R.id.ug_email_find_btn_code");
        txtPassword = ResourceUtils.getViewByParent(view, "R.id.ug_email_find_password");
        txtPassword.setTypeface(Typeface.DEFAULT);

        txtPassword2 = ResourceUtils.getViewByParent(view, "R.id.ug_email_find_password2");
        txtPassword2.setTypeface(Typeface.DEFAULT);

        ImageView backBtn = ResourceUtils.getViewByParent(view, "R.id.ug_find_goto_register");
        backBtn.setClickable(true);
        RelativeLayout okBtn = ResourceUtils.getViewByParent(view, "R.id.ug_find_btn_ok");

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onFindPasswordGoBack();
                }
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order email, code, password, confirm password, and the first
                // failing one shows its own tip and stops the click.
                if (UGActivityHelper.checkEmpty(activity, txtEmail, "R.string.ug_email_not_empty")) {
                    return;
                }
                if (TextUtils.isEmpty(txtCode.getText().toString())) {
                    ResourceUtils.showTip(activity, "R.string.ug_email_code_tip");
                    return;
                }

                if (UGActivityHelper.checkEmpty(activity, txtPassword, "R.string.ug_password_not_empty")) {
                    return;
                }
                if (UGActivityHelper.checkEmpty(activity, txtPassword2, "R.string.ug_password_not_empty")) {
                    return;
                }
                // Compared as exact strings, so "abc" against "abc " counts as a mismatch and
                // shows the not-match toast.
                if (!txtPassword.getText().toString().equals(txtPassword2.getText().toString())) {
                    Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.ug_password_not_match"), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (flowCallback != null) {
                    // Without a callback the validated values go nowhere; the reset itself is left
                    // to the host.
                    flowCallback.onFindPasswordContinue(txtEmail.getText().toString(), txtPassword.getText().toString(), txtCode.getText().toString());
                }
            }
        });

        sendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires a typed email before requesting a code; the other fields may still be
                // empty.
                if (UGActivityHelper.checkEmpty(activity, txtEmail, "R.string.ug_email_not_empty")) {
                    return;
                }
                doSendEmailCode();
            }
        });

        // Both password fields get the same label-click handling from UGActivityHelper.
        UGActivityHelper.setTextLabelClick(activity, txtPassword);
        UGActivityHelper.setTextLabelClick(activity, txtPassword2);
        return view;
    }

    private void doSendEmailCode() {
        showLoading();
        // The code is requested for the typed email, and the countdown starts only after the
        // server reports success.
        UserApi.sendEmailCodeForReset(txtEmail.getText().toString(), new IApiListener() {
            @Override
            public void onSuccess(Object data) {
                Log.d("UGSDK", "email code send success");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        startOnlineClock();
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
                        // Messages are matched exactly: two known texts map to the format-error
                        // tip, a message that equals the resource key is passed to showTip, and
                        // anything else is toasted as received.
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
     * CD is reset to 60 even when no timer exists, but the button label is restored only when a
     * timer was running.
     */
    public void stopOnlineTimeClock() {
        CD = 60;
        Log.d("UGSDK", "begin stop local timer.");
        if (timer != null) {
            try {
                timer.cancel();
                timer.purge();
                timer = null;
                sendCodeBtn.setText("发送验证码");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * CD is not reset here, so a restart while a countdown is running continues from the current
     * value instead of from 60.
     */
    private void startOnlineClock() {
        Log.d("UGSDK", "begin start local timer to check online time.");
        try {
            // A countdown still running is ended first, so only one timer counts down.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            // Counts the resend cooldown down once per second on the button label
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The first tick runs at once, so the label reads 59s right away;
                            // after the tick that brings CD from 1 to 0, stopOnlineTimeClock
                            // cancels the timer and restores the label.
                            if (CD > 0) {
                                CD--;
                            }
                            sendCodeBtn.setText("已发送：" + CD + "s");
                            if (CD <= 0) {
                                stopOnlineTimeClock();
                            }
                        }
                    });
                }
            }, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the host screen to go back or to continue the reset with the validated email,
     * password and code.
     */
    public interface IFindPasswordFlowCallback {
        void onFindPasswordGoBack();
        void onFindPasswordGotoRegister();
        void onFindPasswordContinue(String email, String password, String code);
    }
}
