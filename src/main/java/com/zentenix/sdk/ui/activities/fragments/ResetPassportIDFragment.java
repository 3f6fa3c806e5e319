/*
 * Lets a logged-in user replace the email bound to the account. A code is mailed to the new
 * address, then UserApi.changeEmail is sent the current passport ID, the new address and the code.
 * Each request shows the loading state and handles its reply on the UI thread, mapping known
 * errors to tips. Both a sent code and a successful change start a 60-second Timer countdown on
 * the send button. The outcome goes to IResetPassportIDFlowCallback, and the back button reports
 * failure.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.os.Bundle;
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
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.ui.base.BaseFragment;
import com.zentenix.sdk.ui.utils.UGActivityHelper;

import java.util.Timer;
import java.util.TimerTask;

public class ResetPassportIDFragment extends BaseFragment {
    private IResetPassportIDFlowCallback flowCallback;
    private EditText passportId;
    private Button sendCodeBtn;
    private EditText txtCode;
    /**
     * Written by startOnlineClock on the UI thread and by stopOnlineTimeClock on the timer's
     * thread.
     */
    private volatile Timer timer;
    /**
     * Seconds shown on the send button, and 60 when no countdown runs. The timer thread decrements
     * it, and stopOnlineTimeClock resets it.
     */
    private int CD = 60;

    public void setFlowCallback(IResetPassportIDFlowCallback callback) {
        flowCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(this.activity, "R.layout.ug_layout_reset_passport"), container, false);

        // Holds the new email address; the current one is read from the logged-in user in
        // doChangeEmail.
        passportId = ResourceUtils.getViewByParent(view, "R.id.ug_reset_passport_id");

        txtCode = ResourceUtils.getViewByParent(view, "R.id.ug_reset_passport_code");
        sendCodeBtn = ResourceUtils.getViewByParent(view, "R.id.ug_reset_passport_btn_code");
        RelativeLayout ok = ResourceUtils.getViewByParent(view, "R.id.ug_reset_passport_ok");
        ImageView goBack= ResourceUtils.getViewByParent(view, "R.id.ug_reset_passport_back");

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is checked first and then the code; each empty field shows its own
                // hint and stops the request.
                if(UGActivityHelper.checkEmpty(activity, passportId, "R.string.ug_hint_username")) {
                    return;
                }

                if(UGActivityHelper.checkEmpty(activity, txtCode, "R.string.ug_hint_email_code")) {
                    return;
                }
                doChangeEmail();
            }
        });
        // Going back is reported through the failure callback, the same one the owner receives for
        // a failed change.
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onResetPassportIDFailed();
                }
            }
        });
        sendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no countdown check here, so the user can request another code while the
                // button still shows seconds left.
                if(UGActivityHelper.checkEmpty(activity, passportId, "R.string.ug_email_not_empty")) {
                    return;
                }
                doSendEmailCode();
            }
        });

        return view;
    }

    /**
     * Needs a logged-in user, because getLoginedUser() is used without a null check to get the
     * current passport ID.
     */
    private void doChangeEmail() {
        showLoading();
        UserApi.changeEmail(
                SDKManager.getInstance().getLoginedUser().getPassportID(),
                passportId.getText().toString(), txtCode.getText().toString(), new IApiListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        Log.d("UGSDK", "email change success");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // After a successful change the send button also starts counting
                                // down, and the owner gets the new address as typed.
                                startOnlineClock();
                                ResourceUtils.showTip(activity, "R.string.ug_reset_passport_success");
                                if(flowCallback != null) {
                                    flowCallback.onResetPassportID(passportId.getText().toString());
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(int errCode, final String errDesc) {
                        Log.d("UGSDK", "email change failed. code:" + errCode + "; msg:" + errDesc);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // An "email not exists" reply gets the same format-error tip as
                                // "email format error". A message that is itself a resource name
                                // goes through showTip, and other text appears raw in a toast.
                                if(errDesc.equals("the email address has been used")) {
                                    ResourceUtils.showTip(activity, "R.string.ug_email_has_been_used");
                                } else if(errDesc.equals("the email not exists")) {
                                    ResourceUtils.showTip(activity, "R.string.ug_email_format_error");
                                } else if(errDesc.equals("email format error")) {
                                    ResourceUtils.showTip(activity, "R.string.ug_email_format_error");
                                } else if(errDesc.equals("R.string.ug_email_format_error")){
                                    ResourceUtils.showTip(activity, errDesc);
                                } else {
                                    Toast.makeText(activity, errDesc, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
    }

    private void doSendEmailCode() {
        showLoading();
        // The code for the new address is requested through the same call used at sign-up.
        UserApi.sendEmailCodeForRegister(passportId.getText().toString(), new IApiListener() {
            @Override
            public void onSuccess(Object obj) {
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
            public void onFailed(int errCode, final String errDesc) {
                Log.d("UGSDK", "email code send failed. code:" + errCode + "; msg:" + errDesc);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if(errDesc.equals("the email address has been used")) {
                            ResourceUtils.showTip(activity, "R.string.ug_email_has_been_used");
                        } else if(errDesc.equals("the email not exists")) {
                            ResourceUtils.showTip(activity, "R.string.ug_email_format_error");
                        } else if(errDesc.equals("email format error")) {
                            ResourceUtils.showTip(activity, "R.string.ug_email_format_error");
                        } else if(errDesc.equals("R.string.ug_email_format_error")){
                            ResourceUtils.showTip(activity, errDesc);
                        } else {
                            Toast.makeText(activity, errDesc, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Can run on the timer's thread when the count reaches 0, so the label reset is posted to the
     * UI thread. CD goes back to 60 even when no timer exists.
     */
    public void stopOnlineTimeClock() {
        CD = 60;
        Log.d("UGSDK", "begin stop local timer.");
        if (timer != null) {
            try {
                timer.cancel();
                timer.purge();
                timer = null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendCodeBtn.setText("发送验证码");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startOnlineClock() {
        Log.d("UGSDK", "begin start local timer to check online time.");
        try {
            // A countdown still running is ended first, so only one timer counts down.
            if (timer != null) {
                timer.cancel();
            }
            // CD is not reset here, so a restart continues from the current value. If a resend
            // comes when CD is 40, the new timer's first tick shows 39.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Here CD changes on the timer thread, and only the label update is posted to
                    // the UI thread, so the text shows the value read when the posted runnable
                    // runs.
                    if (CD > 0) {
                        CD--;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendCodeBtn.setText("已发送：" + CD + "s");
                        }
                    });

                    // Tick 60, about 59 seconds after the start, brings CD to 0 and ends the
                    // countdown from inside the timer's own task.
                    if (CD <= 0) {
                        stopOnlineTimeClock();
                    }
                }
            }, 0, 1000);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface IResetPassportIDFlowCallback {
        /**
         * Receives the new address exactly as it was typed into the field.
         */
        void onResetPassportID(String displayPasspordID);
        void onResetPassportIDFailed();
    }
}
