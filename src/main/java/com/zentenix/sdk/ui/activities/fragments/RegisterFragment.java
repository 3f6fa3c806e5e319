/*
 * Runs the email sign-up form: the user enters an email, requests a verification code, types a
 * password twice, and valid input is handed to an IRegisterFlowCallback instead of being
 * registered here. A code request goes through UserApi.sendEmailCodeForRegister, and on success a
 * one-second Timer counts the shared CD field down from 60 while the send button shows the seconds
 * left. The send button is ignored until CD is back at 60. Title, button text and the logged-in
 * user panel can be set before or after onCreateView, because the setters store values that
 * onCreateView applies later.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.app.GlobalConfig;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.ui.base.BaseFragment;
import com.zentenix.sdk.ui.utils.UGActivityHelper;
import com.zentenix.sdk.ui.widgets.ProtocolDialogNew;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterFragment extends BaseFragment {
    private EditText txtName;
    private EditText txtCode;
    private EditText txtPassword;
    private EditText txtPassword2;
    private ImageView backEmailView;
    private RelativeLayout continueButton;
    private RelativeLayout userInfoView;
    private IRegisterFlowCallback registerFlowCallback;
    private TextView continueButtonText;
    /**
     * Created by startOnlineClock and set back to null by stopOnlineTimeClock; while it is
     * non-null a countdown is running.
     */
    private volatile Timer timer;
    private TextView titleView;
    private String title;
    private String buttonTxt;
    private String backTxt;
    /**
     * Seconds left before another code can be requested; 60 is the idle value, and the send-code
     * click handler treats any other value as a countdown still running.
     */
    private int CD = 60;
    private boolean eyeStatus = false;
    private boolean eyeStatus2 = false;
    private ImageView iv_login_avatar;
    private TextView tv_user_id;
    private TextView tv_display_name;
    private String userIdText;
    private Button sendCodeBtn;
    /**
     * Set by setUserIdText; onCreateView reads it to decide whether the logged-in user panel is
     * filled in or hidden.
     */
    private boolean showUserInfo = false;

    public void setFlowCallback(IRegisterFlowCallback callback) {
        this.registerFlowCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(ResourceUtils.getResourceID(this.activity, "R.layout.ug_layout_register"), container, false);

        userInfoView = ResourceUtils.getViewByParent(view, "R.id.ug_register_user_info");
        tv_user_id = ResourceUtils.getViewByParent(view, "R.id.ug_user_register_id");
        tv_display_name = ResourceUtils.getViewByParent(view, "R.id.ug_user_register_display_name");
        iv_login_avatar = ResourceUtils.getViewByParent(view, "R.id.ug_user_register_login_avatar");
        // The panel is hidden unless setUserIdText was called earlier; if it is called after the
        // view exists, it fills the panel itself.
        if(!showUserInfo) {
            userInfoView.setVisibility(View.GONE);
        } else {
            initUserCenterTitle();
        }

        txtName = ResourceUtils.getViewByParent(view, "R.id.ug_email_signup_username");

        txtCode = ResourceUtils.getViewByParent(view, "R.id.ug_email_register_code");
        sendCodeBtn = ResourceUtils.getViewByParent(view, "R.id.ug_email_register_btn_code");
        txtPassword = ResourceUtils.getViewByParent(view, "R.id.ug_email_signup_password");
        // Both password fields are given the default typeface, so they match the other text fields
        // instead of using whatever font the layout or input type applies.
        txtPassword.setTypeface(Typeface.DEFAULT);
        txtPassword2 = ResourceUtils.getViewByParent(view, "R.id.ug_email_signup_password2");
        txtPassword2.setTypeface(Typeface.DEFAULT);
        titleView = ResourceUtils.getViewByParent(view, "R.id.ug_email_reg_title");
        // A title passed to setTitle before the view existed is applied here; an empty or null
        // title keeps the layout's own text.
        if(!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        backEmailView= ResourceUtils.getViewByParent(view, "R.id.ug_email_goto_login");
        backEmailView.setClickable(true);
        continueButton = ResourceUtils.getViewByParent(view, "R.id.ug_email_btn_signup");
        continueButtonText = ResourceUtils.getViewByParent(view, "R.id.ug_email_btn_signup_text");
        if(!TextUtils.isEmpty(buttonTxt)) {
            continueButtonText.setText(buttonTxt);
        }
        // 注册游戏用户协议
        RelativeLayout registerTipButton = ResourceUtils.getViewByParent(view, "R.id.ug_email_btn_register_text");
        registerTipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProtocol(activity);
            }
        });

        sendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UGActivityHelper.checkEmpty(activity, txtName, "R.string.ug_email_not_empty")) {
                    return;
                }

                // CD differs from 60 only while a countdown runs, so a second request in that time
                // is dropped without any message.
                if(CD != 60) {
                    return;
                }

                doSendEmailCode();
            }
        });
        backEmailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(registerFlowCallback != null) {
                    registerFlowCallback.onGotoEmailLogin();
                }
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: email, code, password, confirmation, then a match test;
                // the first failure shows its tip and stops the click.
                if(UGActivityHelper.checkEmpty(activity, txtName, "R.string.ug_email_not_empty")) {
                    return;
                }

                if(TextUtils.isEmpty(txtCode.getText().toString())) {
                    ResourceUtils.showTip(activity, "R.string.ug_email_code_tip");
                    return;
                }
                if(UGActivityHelper.checkEmpty(activity, txtPassword, "R.string.ug_password_not_empty")) {
                    return;
                }

                if(UGActivityHelper.checkEmpty(activity, txtPassword2, "R.string.ug_password_not_empty")) {
                    return;
                }

                if(!txtPassword.getText().toString().equals(txtPassword2.getText().toString())) {
                    Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.ug_password_not_match"), Toast.LENGTH_SHORT).show();
                    return;
                }

                if(registerFlowCallback != null) {
                    // The callback takes the email, then the password, then the code, which is not
                    // the order the fields appear on screen.
                    registerFlowCallback.onGotoEmailVerify(txtName.getText().toString(),txtPassword.getText().toString(),txtCode.getText().toString());
                }
            }
        });

        UGActivityHelper.setTextLabelClick(activity, txtPassword);
        UGActivityHelper.setTextLabelClick(activity, txtPassword2);
        return view;
    }

    /**
     * Fills the user panel from SDKManager's logged-in user and does nothing more when there is
     * none. An empty login name is replaced by the visitor label. A name longer than 26 characters
     * is cut, so a 30-character name shows its first 26 characters plus "..", 28 in all.
     */
    private void initUserCenterTitle() {
        userInfoView.setVisibility(View.VISIBLE);
        UGUser user = SDKManager.getInstance().getLoginedUser();
        if (user != null) {
            tv_user_id.setText(user.getUid());
            String loginName = user.getLoginName();
            if(TextUtils.isEmpty(loginName)) {
                loginName = ResourceUtils.getString(activity, "R.string.ug_visitor_account");
            }
            if (loginName.length() > 26) {
                tv_display_name.setText(loginName.substring(0, 26) + "..");
            } else {
                tv_display_name.setText(loginName);
            }

            // account types: 1 guest, 3 google, 4 facebook, 6 tt, 2 email
            if (user.getAccountType() == 1) {
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_guest"));
            } else if (user.getAccountType() == 3) {
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_google"));
            } else if (user.getAccountType() == 4) {
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_fb"));
            } else if (user.getAccountType() == 6) {
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_tt"));
            } else if (user.getAccountType() == 2) {
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_email_user"));
            }

            // This runs after the account-type icon is chosen, so a non-empty passport ID replaces
            // both that icon and the name with the email icon and the ID. The ID is cut to 16
            // characters plus "..", so a 20-character ID shows 18 characters.
            String passportID = user.getPassportID();
            if (passportID.length() > 0) {
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_email_user"));
                if (passportID.length() > 16) {
                    tv_display_name.setText(passportID.substring(0, 16) + "..");
                } else {
                    tv_display_name.setText(passportID);
                }
            }
        }
    }

    /**
     * Both addresses come from GlobalConfig and are passed on to ProtocolDialogNew.
     */
    private void showProtocol(Activity activity) {
        String privacyUrl = GlobalConfig.getInstance().getPrivacyProtocolUrl();
        String userUrl = GlobalConfig.getInstance().getUserProtocolUrl();
        ProtocolDialogNew.showDialog(activity,privacyUrl, userUrl, new ProtocolDialogNew.IProtocolListener() {
            @Override
            public void onAgreed() {

            }
        });
    }

    /**
     * Saves the title for onCreateView and also updates the title view at once if it already
     * exists.
     */
    public void setTitle(String title) {
        this.title = title;
        if(this.titleView != null) {
            this.titleView.setText(title);
        }
    }

    public void setButtonText(String txt) {
        this.buttonTxt = txt;
        if(this.continueButtonText != null) {
            this.continueButtonText.setText(txt);
        }
    }

    /**
     * Only sets the flag when the view does not exist yet; onCreateView then fills the panel.
     */
    public void setUserIdText() {
        showUserInfo = true;
        if(userInfoView != null) {
            initUserCenterTitle();
        }
    }

    public void setBackText(String txt) {
        this.backTxt = txt;
    }

    public interface IRegisterFlowCallback {
        void onGotoEmailLogin();
        void onGotoEmailVerify(String email,String pwd,String code);
    }

    /**
     * Shows the loading state and asks the server to mail a code to the entered address. The reply
     * is handled on the UI thread because both outcomes touch views. Success starts the countdown,
     * and failure clears the loading state and shows a tip.
     */
    private void doSendEmailCode() {
        showLoading();
        UserApi.sendEmailCodeForRegister(txtName.getText().toString(), new IApiListener() {
            @Override
            public void onSuccess(Object obj) {
                Log.d("UGSDK", "email code send success");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startOnlineClock();
                        hideLoading();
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
                        // Known server messages become localized tips. A message that is itself a
                        // string resource name is passed to showTip as it is, and any other text
                        // is shown raw in a toast.
                        if(errDesc.equals("the email address has been used")) {
                            ResourceUtils.showTip(activity, "R.string.ug_email_has_been_used");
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
     * Puts CD back to 60 first, so the send button accepts clicks again even when no timer is
     * running. It then cancels the timer and restores the button label.
     */
    public void stopOnlineTimeClock() {
        CD = 60;
        Log.d("UGSDK", "begin stop local timer.");
        if (timer != null) {
            try {
                timer.cancel();
                timer.purge();
                timer = null;
                sendCodeBtn.setText(ResourceUtils.getString(activity, "R.string.ug_find_btn_txt"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The countdown is stopped so the timer does not keep posting work to the activity after
        // the fragment is gone.
        stopOnlineTimeClock();
        super.onDestroy();
    }

    private void startOnlineClock() {
        Log.d("UGSDK", "begin start local timer to check online time.");
        try {
            timer = new Timer();
            // The first run has no delay and later runs come every 1000 ms. The first tick shows
            // 59 at once, and the 60th tick, about 59 seconds later, reaches 0 and calls
            // stopOnlineTimeClock.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                        activity.runOnUiThread(new Runnable() {
                     @Override
                         public void run() {
                        // CD is changed and read inside the posted runnable, so the count and the
                        // button text are both handled on the UI thread.
                        if (CD > 0) {
                            CD--;
                        }
                             sendCodeBtn.setText(ResourceUtils.getString(activity, "R.string.ug_find_btn_txt") + ":" + CD + "s");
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
}
