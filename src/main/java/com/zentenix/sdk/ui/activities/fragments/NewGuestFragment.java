/*
 * Shows the signed-in account on a screen that can replace a visitor account with a brand-new
 * visitor identity. initUserCenterTitle fills in the uid, a shortened display name and an avatar,
 * and shows the input and confirm controls only for account type 1. Typing OK in any letter case
 * and pressing confirm generates a new uid and runs a visitor login through UserApi. On success
 * the hosting activity closes and both login managers are notified; on failure a tip is shown and
 * UGLoginManager is told. A copy button puts the shown uid on the clipboard, and the back button
 * goes to the flow callback when one is set.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.DeviceUtils;
import com.zentenix.sdk.common.utils.GUtils;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.service.login.UGLoginManager;
import com.zentenix.sdk.ui.base.BaseFragment;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;

public class NewGuestFragment extends BaseFragment {
    private TextView tv_user_id;
    private TextView tv_display_name;
    private ImageView iv_login_avatar;

    private RelativeLayout ug_new_guest_confirm;
    private RelativeLayout ug_new_guest_input;
    private TextView ug_new_guest_tip;
    private EditText ed_ok;

    /**
     * Set by the hosting screen; when it is null the back button does nothing.
     */
    private INewGuestFlowCallback flowCallback;

    public void setFlowCallback(INewGuestFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    public interface INewGuestFlowCallback {
        void onNewGuestBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_new_guest"), container, false);
        tv_user_id = view.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_new_guest_id"));
        tv_display_name = view.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_new_guest_display_name"));
        iv_login_avatar = view.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_new_guest_login_avatar"));

        ed_ok = view.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_new_guest_ed"));
        ug_new_guest_tip = view.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_new_guest_tip"));

        ug_new_guest_confirm = ResourceUtils.getViewByParent(view,"R.id.ug_new_guest_confirm");
        ug_new_guest_input = ResourceUtils.getViewByParent(view,"R.id.ug_new_guest_input");


        // Runs after all views are bound, because it writes to the uid, name, avatar, tip, input
        // and confirm views.
        initUserCenterTitle();

        ImageView backBtn = ResourceUtils.getViewByParent(view, "R.id.ug_layout_new_guest_back");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowCallback != null) {
                    flowCallback.onNewGuestBack();
                }
            }
        });

        ug_new_guest_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // toUpperCase makes the check ignore case, so "ok" and "Ok" pass; the text is not
                // trimmed, so " ok" fails.
                if("OK".equals(ed_ok.getText().toString().toUpperCase())) {

                    // only a visitor account may be replaced by a new guest; 4 = Facebook, 3 = Google, 2 = Email, 6 = TikTok
                    UGUser toDeleteUser = SDKManager.getInstance().getLoginedUser();
                    // initUserCenterTitle already hides the confirm button for these types; this
                    // check applies the rule again to the account current at click time, and shows
                    // a tip naming the sign-in method instead of logging in.
                    if(toDeleteUser.getAccountType() == 4)
                    {
                        ResourceUtils.showTip(activity, String.format(ResourceUtils.getString(activity, "R.string.ug_new_guest_create_tip"), "Facebook"));
                        return;
                    }
                    else if(toDeleteUser.getAccountType() == 3)
                    {
                        ResourceUtils.showTip(activity, String.format(ResourceUtils.getString(activity, "R.string.ug_new_guest_create_tip"), "Google"));
                        return;
                    }
                    else if(toDeleteUser.getAccountType() == 2)
                    {
                        ResourceUtils.showTip(activity, String.format(ResourceUtils.getString(activity, "R.string.ug_new_guest_create_tip"), "Email"));
                        return;
                    }
                    else if(toDeleteUser.getAccountType() == 6)
                    {
                        ResourceUtils.showTip(activity, String.format(ResourceUtils.getString(activity, "R.string.ug_new_guest_create_tip"), "TikTok"));
                        return;
                    }

                    // The uid from GUtils.genNewUID becomes the visitor identity for the login
                    // below; toDeleteUser is not passed to that call.
                    String newVisitorUid = GUtils.genNewUID(activity);
                    doVisitorLogin(activity, newVisitorUid);

                }

            }
        });

        ImageView copy = ResourceUtils.getViewByParent(view, "R.id.ug_new_guest_copy");
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the text of tv_user_id, which initUserCenterTitle set to the uid; with no
                // signed-in user it holds whatever the layout gave it.
                clipboard.setPrimaryClip(ClipData.newPlainText("Label", tv_user_id.getText()));
                ResourceUtils.showTip(activity, "R.string.ug_common_copy_success");
            }
        });

        return view;
    }

    private void initUserCenterTitle() {
        // With no signed-in user nothing is written, and every view keeps the state it was
        // inflated with.
        UGUser user = SDKManager.getInstance().getLoginedUser();
        if (user != null) {

            //display uid
            tv_user_id.setText(user.getUid());

            //display login name
            String loginName = user.getLoginName();
            if (TextUtils.isEmpty(loginName)) {
                loginName = ResourceUtils.getString(activity, "R.string.ug_visitor_account");
            }

            String displayName = "";
            // Names over 16 characters are cut to the first 16 plus "..", so a 20-character name
            // shows as 18 characters.
            if (loginName.length() > 16) {
                displayName = loginName.substring(0, 16) + "..";
                tv_display_name.setText(displayName);
            } else {
                displayName = loginName;
                tv_display_name.setText(displayName);
            }

            //display avatar
            if (user.getAccountType() == 1) {
                //visitor
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_guest"));
                ug_new_guest_input.setVisibility(View.VISIBLE);
                ug_new_guest_confirm.setVisibility(View.VISIBLE);
            } else if(user.getAccountType() == 3) {
                ug_new_guest_tip.setText(String.format(ResourceUtils.getString(activity, "R.string.ug_new_guest_create_tip"), "Google"));
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_google"));
                ug_new_guest_input.setVisibility(View.GONE);
                ug_new_guest_confirm.setVisibility(View.GONE);
            } else if(user.getAccountType() == 4) {
                ug_new_guest_tip.setText(String.format(ResourceUtils.getString(activity, "R.string.ug_new_guest_create_tip"), "Facebook"));
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_fb"));
                ug_new_guest_input.setVisibility(View.GONE);
                ug_new_guest_confirm.setVisibility(View.GONE);
            } else if(user.getAccountType() == 6) {
                ug_new_guest_tip.setText(String.format(ResourceUtils.getString(activity, "R.string.ug_new_guest_create_tip"), "TikTok"));
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_tt"));
                ug_new_guest_input.setVisibility(View.GONE);
                ug_new_guest_confirm.setVisibility(View.GONE);
            } else if(user.getAccountType() == 2) {
                ug_new_guest_tip.setText(String.format(ResourceUtils.getString(activity, "R.string.ug_new_guest_create_tip"), "Email"));
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_tt"));
                ug_new_guest_input.setVisibility(View.GONE);
                ug_new_guest_confirm.setVisibility(View.GONE);
            }

            //mail bind changed, update mail info when mail bind callback
            String passportID = user.getPassportID();
            // Runs after the type branch, so a non-empty passport ID replaces both the avatar and
            // the display name, with the same 16-character cut.
            if (passportID.length() > 0) {
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_email_user"));

                if (passportID.length() > 16) {
                    displayName = passportID.substring(0, 16) + "..";
                    tv_display_name.setText(displayName);
                } else {
                    tv_display_name.setText(passportID);
                }
            }

        }
    }

    /**
     * The activity parameter shadows the field; loading is shown before the request and hidden in
     * both callbacks.
     */
    private void doVisitorLogin(final BaseFragmentActivity activity, final String uid) {
        activity.showLoading();
        // Account type 1 makes this a visitor login, matching the type 1 check in
        // initUserCenterTitle; the device ID, DeviceUtils.gaId and a token built for the new uid
        // are sent with it.
        UserApi.platformLogin(1, uid, null, null, DeviceUtils.getDeviceID(activity),
                DeviceUtils.gaId, DeviceUtils.getFirebaseToken(activity, uid), new IApiListener<UGUser>() {
                    @Override
                    public void onSuccess(final UGUser data) {
                        // The listener may be called off the main thread, so all UI work is posted
                        // through runOnUiThread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                // The activity finishes before the managers hear of the new login;
                                // UGLoginManager gets type 1, while SDKManager gets the type
                                // returned with the user.
                                activity.finish();
                                UGLoginManager.getInstance().onLoginSuccess(1, data);
                                SDKManager.getInstance().onLoginSuccess(data.getAccountType(), data);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        Log.e("UGSDK", "visitor login failed. code:" + code + "; msg:" + msg);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();

                                // Code 1 carries a server message: the exact ban text maps to the
                                // banned tip, and any other text is shown as given; every other
                                // code shows the generic failure tip.
                                if (code == 1) {
                                    if(msg.equals("the user now is banned")) {
                                       ResourceUtils.showTip(activity, "R.string.ug_login_banned");
                                    } else {
                                        ResourceUtils.showTip(activity, msg);
                                    }
                                } else {
                                    ResourceUtils.showTip(activity, "R.string.ug_login_failed");
                                }

                                // The failure is reported to UGLoginManager for any code, after
                                // the tip, with 1, 1 and the message.
                                UGLoginManager.getInstance().onLoginFailed(1, 1, msg);
                            }
                        });
                    }
                });
    }
}
