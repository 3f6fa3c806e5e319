/*
 * Shows the logged-in user's identity and which sign-in methods are linked to the account, and
 * lets the user link Google, Facebook, email or TikTok. onCreateView looks up the views, fills the
 * header through initUserCenterTitle and the per-row marks through initBindState, then wires click
 * handlers. Third-party rows go through onBindAction to UGLoginManager.bindUser with this fragment
 * as listener, and the email row hands off to the host through IUserBindFlowCallback. On either
 * bind outcome, both views are rebuilt from SDKManager's current logged-in user before the host is
 * notified.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentenix.sdk.app.GlobalConfig;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ApkHelper;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.service.login.IBindResultListener;
import com.zentenix.sdk.service.login.UGLoginManager;
import com.zentenix.sdk.ui.base.BaseFragment;

public class BindUserFragment extends BaseFragment implements IBindResultListener {

    /**
     * May be called before or after the view exists, since handlers read the field at click time.
     */
    public void setFlowCallback(IUserBindFlowCallback bindFlowCallback){
        this.bindFlowCallback = bindFlowCallback;
    }

    /**
     * Optional host hook; every call site null-checks it, so with none set the back button, email
     * row and bind results do nothing beyond refreshing this screen.
     */
    private IUserBindFlowCallback bindFlowCallback;
    private boolean fromUserCenter;
    private boolean fromLogin;

    private TextView tv_bind_fb_state;//绑定FB
    private TextView tv_bind_email_state;//绑定邮箱
    private TextView tv_bind_gg_state;
    private TextView tv_bind_tiktok_state;//绑定tiktok
    private ImageView iv_login_avatar;//绑定头像
    private TextView tv_user_id;//绑定用户id
    private TextView tv_display_name;//绑定的昵称
    private ImageView iv_bind_fb_state;
    private ImageView iv_bind_email_state;
    private ImageView iv_bind_gg_state;
    private ImageView iv_bind_tiktok_state;//绑定tiktok

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();
        fromUserCenter = intent.getBooleanExtra("fromUserCenter", false);
        fromLogin = getActivity().getIntent().getBooleanExtra("fromLogin", false);

        View bindView = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_user_bind"), container, false);
        //google绑定
        RelativeLayout bindGoogleLayout = ResourceUtils.getViewByParent(bindView, "R.id.ug_layout_bind_google");
        //fb绑定
        RelativeLayout bindFbLayout = ResourceUtils.getViewByParent(bindView, "R.id.ug_layout_bind_fb");
        //邮箱绑定
        RelativeLayout bindEmailLayout = ResourceUtils.getViewByParent(bindView, "R.id.ug_layout_bind_email");
        // Its bind code is 6, the same value initBindState and the avatar logic use for the TikTok
        // account type.
        RelativeLayout bindTiktokLayout = ResourceUtils.getViewByParent(bindView,"R.id.ug_layout_bind_tt");

        //返回按钮
        ImageView back = ResourceUtils.getViewByParent(bindView, "R.id.ug_bind_back");
        //设置tv_user_id(uid号)为id为ug_user_bind_id上
        tv_user_id = bindView.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_user_bind_id"));
        //设置tv_display_name(昵称)为id为ug_user_bind_display_name上
        tv_display_name = bindView.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_user_bind_display_name"));
        //设置iv_login_avatar(头像)为id为ug_user_bind_login_avatar上
        iv_login_avatar = bindView.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_user_bind_login_avatar"));
        //初始化头像和 昵称
        initUserCenterTitle();
        // These must be assigned before initBindState runs below, since it writes to them without
        // null checks.
        tv_bind_gg_state = bindView.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_tv_bind_gg_state"));
        tv_bind_fb_state = bindView.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_tv_bind_fb_state"));
        tv_bind_email_state = bindView.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_tv_bind_email_state"));
        iv_bind_gg_state = bindView.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_iv_bind_gg_state"));
        iv_bind_fb_state = bindView.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_iv_bind_fb_state"));
        iv_bind_email_state = bindView.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_iv_bind_email_state"));
        tv_bind_tiktok_state = bindView.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_tv_bind_tt_state"));
        iv_bind_tiktok_state = bindView.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_iv_bind_tt_state"));

        //初始化绑定状态
        initBindState();
        ImageView ivCopy = bindView.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_user_bind_copy"));
        // Runs during view creation, so the login manager is initialised before any row click can
        // reach bindUser in onBindAction.
        UGLoginManager.getInstance().init(activity);
        ivCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                //ClipData 为复制到剪切板的文本
                clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", tv_user_id.getText()));
                ResourceUtils.showTip(activity, "R.string.ug_common_copy_success");
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bindFlowCallback != null){
                    bindFlowCallback.onBindUserBack();
                }
            }
        });

        bindGoogleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The codes passed here match the account-type values the state logic uses for
                // each row: 3 Google, 4 Facebook, 6 TikTok.
                onBindAction(3);
            }
        });
        // The listener is still attached when the row is hidden; GONE just keeps it from being
        // tapped.
        if (!GlobalConfig.getInstance().isGoogleLoginOpen()) {
            bindGoogleLayout.setVisibility(View.GONE);
        }

        bindFbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBindAction(4);
            }
        });
        if (!GlobalConfig.getInstance().isFacebookLoginOpen()) {
            bindFbLayout.setVisibility(View.GONE);
        }

        bindEmailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no logged-in user the tap does nothing; no tip and no callback.
                UGUser user = SDKManager.getInstance().getLoginedUser();
                if (user != null){
                    // Email counts as already linked either through a non-empty passport ID or an
                    // email account type (2), so neither case may start the email flow.
                    if (user.getPassportID().length() > 0 || user.getAccountType() == 2){
                        ResourceUtils.showTip(activity, ResourceUtils.getString(activity, "R.string.ug_user_binded"));
                        return;
                    }
                    else{
                        if (bindFlowCallback != null){
                            bindFlowCallback.onBindGotoEmail();
                        }
                    }
                }
            }
        });
        if (!GlobalConfig.getInstance().isEmailLoginOpen()) {
            bindEmailLayout.setVisibility(View.GONE);
        }

        bindTiktokLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBindAction(6);
            }
        });

        // The TikTok row needs both the config switch and the TikTok app package on the device; if
        // either check fails it is hidden.
        if (!GlobalConfig.getInstance().isTiktokLoginOpen() || !ApkHelper.checkAppInstalled(activity, "com.zhiliaoapp.musically")){
            bindTiktokLayout.setVisibility(View.GONE);
        }
        return bindView;
    }

    /**
     * Marks each row as linked or not from the logged-in user's account type: the row matching the
     * type gets the bound label and binding icon, the other three get the bind icon. Type 1 gets
     * no row marked; a type outside 1, 2, 3, 4 and 6 changes nothing. Labels are only made visible
     * here, never hidden again, so a refresh after success cannot clear a label shown earlier.
     */
    private void initBindState(){
        UGUser user = SDKManager.getInstance().getLoginedUser();
        if(user != null){
            if(user.getAccountType() == 1){
                iv_bind_gg_state.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_bind"));
                iv_bind_fb_state.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_bind"));
                iv_bind_email_state.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_bind"));
                iv_bind_tiktok_state.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_bind"));
            }
            else if(user.getAccountType() == 3){
                tv_bind_gg_state.setVisibility(View.VISIBLE);
                tv_bind_gg_state.setText(ResourceUtils.getString(activity, "R.string.ug_user_center_bound"));
                iv_bind_gg_state.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_binding"));
                iv_bind_fb_state.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_bind"));
                iv_bind_email_state.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_bind"));
                iv_bind_tiktok_state.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_bind"));
            }
            else if(user.getAccountType() == 4){
                tv_bind_fb_state.setVisibility(View.VISIBLE);
                tv_bind_fb_state.setText(ResourceUtils.getString(activity, "R.string.ug_user_center_bound"));
                iv_bind_gg_state.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_bind"));
                iv_bind_fb_state.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_binding"));
                iv_bind_email_state.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_bind"));
                iv_bind_tiktok_state.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_bind"));
            }
            else if(user.getAccountType() == 2){
                tv_bind_email_state.setVisibility(View.VISIBLE);
                tv_bind_email_state.setText(ResourceUtils.getString(activity, "R.string.ug_user_center_bound"));
                iv_bind_gg_state.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_bind"));
                iv_bind_fb_state.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_bind"));
                iv_bind_email_state.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_binding"));
                iv_bind_tiktok_state.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_bind"));
            }
            else if(user.getAccountType() == 6){
                tv_bind_tiktok_state.setVisibility(View.VISIBLE);
                tv_bind_tiktok_state.setText(ResourceUtils.getString(activity, "R.string.ug_user_center_bound"));
                iv_bind_gg_state.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_bind"));
                iv_bind_fb_state.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_bind"));
                iv_bind_email_state.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_bind"));
                iv_bind_tiktok_state.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_binding"));
            }

            // Applied after the type branch so a passport ID marks email as linked whatever the
            // account type; e.g. type 3 with a passport ID shows both Google and email bound.
            if (user.getPassportID().length() > 0){
                tv_bind_email_state.setVisibility(View.VISIBLE);
                tv_bind_email_state.setText(ResourceUtils.getString(activity, "R.string.ug_user_center_bound"));
                iv_bind_email_state.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_binding"));
            }
        }
    }

    /**
     * Fills the header with uid, display name and avatar. Missing names fall back to the visitor
     * string, and any name over 16 characters is cut to its first 16 plus "..".
     */
    private void initUserCenterTitle(){
        //获取登录的账号
        UGUser user = SDKManager.getInstance().getLoginedUser();
        if (user != null){
            tv_user_id.setText(user.getUid());
            String name = user.getLoginName();
            if (TextUtils.isEmpty(name)){
                name = ResourceUtils.getString(activity, "R.string.ug_visitor_account");
            }

            // Example: a 20-character name "abcdefghijklmnopqrst" is shown as
            // "abcdefghijklmnop..".
            if (name.length() > 16){
                tv_display_name.setText(name.substring(0, 16) + "..");
            }
            else{
                tv_display_name.setText(name);
            }


            if(user.getAccountType() == 1){//游客
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity,"R.drawable.ug_icon_guest"));
            }
            else if(user.getAccountType() == 3){//google
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity,"R.drawable.ug_icon_google"));
            }
            else if(user.getAccountType() == 4){//FB
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity,"R.drawable.ug_icon_fb"));
            }
            else if(user.getAccountType() == 6){//tiktok
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity,"R.drawable.ug_icon_tt"));
            }
            else if(user.getAccountType() == 2){//邮箱
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity,"R.drawable.ug_icon_email_user"));
            }

            // Checked last so a non-empty passport ID overrides both the avatar and the name
            // chosen above, with the same 16-character cut.
            String loginEmail = user.getPassportID();
            if (loginEmail.length() > 0){
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity,"R.drawable.ug_icon_email_user"));
                if (loginEmail.length() > 16){
                    tv_display_name.setText(loginEmail.substring(0, 16) + "..");
                }
                else{
                    tv_display_name.setText(loginEmail);
                }
            }

        }
    }

    /**
     * Gates a third-party bind. With no user it reports failure to the host with an empty message;
     * with an account type above 2 it shows the already-bound tip and stops. Only types 2 or below
     * reach bindUser, which reports back through onBindSuccess or onBindFailed.
     */
    private void onBindAction(int platformCode){
        UGUser loginUser = SDKManager.getInstance().getLoginedUser();
        if (loginUser == null){
            Log.e("UGSDK","bindUser failed. user not login");

            if (this.bindFlowCallback != null) {
                this.bindFlowCallback.onThirdBindFailed("");
            }
            return;
        }
        else if (loginUser.getAccountType() > 2){
            ResourceUtils.showTip(activity, ResourceUtils.getString(activity, "R.string.ug_user_binded"));
            return;
        }

        UGLoginManager.getInstance().bindUser(activity,platformCode,this);
    }

    /**
     * Both refreshes reread SDKManager's logged-in user, so they reflect the newly linked account
     * only if that user has already been updated when this is called.
     */
    @Override
    public void onBindSuccess(UGUser ugUser) {
        initUserCenterTitle();
        initBindState();
        if (this.bindFlowCallback != null) {
            this.bindFlowCallback.onThirdBindSuccess(ugUser);
        }
    }

    @Override
    public void onBindFailed(int errorCode, String errorMsg) {
        // The screen is refreshed on failure as well, so it always matches SDKManager's current
        // user state; only the message text is passed to the host, not the error code.
        initUserCenterTitle();
        initBindState();
        if (this.bindFlowCallback != null) {
            this.bindFlowCallback.onThirdBindFailed(errorMsg);
        }
    }

    /**
     * Hooks the host implements: leaving the screen, switching to the email bind form, and
     * receiving the outcome of a third-party bind.
     */
    public interface IUserBindFlowCallback{
        void onBindUserBack();
        void onBindGotoEmail();
        void onThirdBindSuccess(UGUser user);
        void onThirdBindFailed(String errorMsg);
    }
}
