/*
 * Account-switch screen: shows the logged-in user's id, a name and an avatar at the top, and lists
 * every stored user in a RecyclerView to pick from. onCreateView reads the header from SDKManager,
 * builds one unchecked SwitchUserBean per user from UserStore, and passes the list to
 * SwitchUserAdapter with this fragment as its callback. Confirm scans the beans for a checked one
 * and forwards that user. Back, new-account and switch events all go to an ISwitchUserFlowCallback
 * set through setFlowCallback, and are dropped while it is null.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.store.UserStore;
import com.zentenix.sdk.ui.activities.adapter.SwitchUserAdapter;
import com.zentenix.sdk.ui.activities.bean.SwitchUserBean;
import com.zentenix.sdk.ui.base.BaseFragment;

import java.util.ArrayList;

public class SwitchUserFragment extends BaseFragment implements  SwitchUserAdapter.ISwitchUserAdapterCallBack{

    private TextView tv_user_id,tv_display_name;
    private ImageView iv_login_avatar;
    private ISwitchUserFlowCallback flowCallback;
    /**
     * Holds one entry per stored user, in UserStore order; the confirm handler reads the check
     * flags from this list.
     */
    private ArrayList<SwitchUserBean> userBeans;
    private RecyclerView recyclerView;
    private boolean fromUserCenter;
    private ArrayList<UGUser> ugUsers;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



        Intent intent = getActivity().getIntent();
        fromUserCenter = intent.getBooleanExtra("fromUserCenter",false);

        View switchView = inflater.inflate(ResourceUtils.getResourceID( activity, "R.layout.ug_layout_switch_user"), container, false);

        tv_user_id = switchView.findViewById(ResourceUtils.getResourceID(  activity, "R.id.ug_switch_id"));
        tv_display_name = switchView.findViewById(ResourceUtils.getResourceID(  activity, "R.id.ug_switch_display_name"));
        iv_login_avatar = switchView.findViewById(ResourceUtils.getResourceID(  activity, "R.id.ug_switch_login_avatar"));

        // Must run after the three header views above are looked up, since it writes into them.
        initUserCenterTitle();

        ImageView  copy = ResourceUtils.getViewByParent(switchView,  "R.id.ug_switch_copy");
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the id as currently shown in the header, which is the layout's text if no
                // user is logged in.
                ClipboardManager clipboard = (ClipboardManager)activity. getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("Label", tv_user_id.getText()));
                ResourceUtils.showTip(activity, "R.string.ug_common_copy_success");
            }
        });

        ImageView back = switchView.findViewById(ResourceUtils.getResourceID(  activity, "R.id.ug_layout_switch_back"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowCallback != null){
                    flowCallback.onSwitchUserClose();
                }
            }
        });


        recyclerView = switchView.findViewById(ResourceUtils.getResourceID( activity, "R.id.ug_switch_users"));

        // Needs recyclerView assigned first; it also creates userBeans, which the confirm handler
        // depends on.
        initRecyclerView();

        RelativeLayout comfirm = switchView.findViewById(ResourceUtils.getResourceID( activity, "R.id.ug_user_switch_confirm"));
        comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                UGUser ugUser =null;
                // There is no break, so if more than one bean is checked the last checked one
                // wins; with none checked, ugUser stays null and nothing is sent.
                for (int i=0; i< userBeans.size(); i++){
                    if (userBeans.get(i).isCheck()){
                        ugUser = userBeans.get(i).getUgUser();
                    }
                }
                if (ugUser!=null){
                    onSwitchAccount(ugUser);
                }

            }
        });
        return switchView;
    }
    public void setFlowCallback(ISwitchUserFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    public interface ISwitchUserFlowCallback {

        void onSwitchAccount(UGUser ugUser);

        void onNewAccount();

        void onSwitchUserClose();//用于从切换用户关闭

    }
    private void initUserCenterTitle() {

        // With no logged-in user, the header keeps the layout's defaults.
        UGUser user = SDKManager.getInstance().getLoginedUser();
        if (user != null) {
            tv_user_id.setText(user.getUid());

            String loginName ="";

            loginName = user.getLoginName();
            if (TextUtils.isEmpty(loginName))
                loginName =ResourceUtils.getString(activity,"R.string.ug_visitor_account");

            // Names over 16 characters are cut to the first 16 plus "..", so a 20-character name
            // shows as 18 characters; names of 16 or fewer show whole.
            if (loginName.length()>16)
                tv_display_name.setText(loginName.substring(0,16)+"..");
            else
                tv_display_name.setText(loginName);


            // Each listed account type code picks its own icon; any other code leaves the avatar
            // as the layout set it.
            if (user.getAccountType() == 1) {
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(  activity, "R.drawable.ug_icon_guest"));
            } else if (user.getAccountType() == 3) {
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(  activity, "R.drawable.ug_icon_google"));
            } else if (user.getAccountType() == 4) {
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(  activity, "R.drawable.ug_icon_fb"));
            } else if (user.getAccountType() == 6) {
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(  activity, "R.drawable.ug_icon_tt"));
            }else if (user.getAccountType() == 2) {
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(  activity, "R.drawable.ug_icon_email_user"));
            }

            String passportID = user.getPassportID();
            // A non-empty passport ID overrides both the icon chosen above and the display name,
            // using the same 16-character truncation.
            if (passportID.length()>0){
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(  activity, "R.drawable.ug_icon_email_user"));
                if (passportID.length()>16)
                    tv_display_name.setText(passportID.substring(0,16)+"..");
                else
                    tv_display_name.setText(passportID);
            }


        }
    }

    private void initRecyclerView(){
        userBeans = new ArrayList<>();
        ugUsers = UserStore.getInstance().getAllUser();
        for (int i=0; i< ugUsers.size(); i++){
            UGUser ugUser = ugUsers.get(i);
            SwitchUserBean userBean = new SwitchUserBean();
            userBean.setUgUser(ugUser);
            // Every entry starts unchecked, so confirm does nothing until one is checked.
            userBean.setCheck(false);
            userBeans.add(userBean);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        SwitchUserAdapter switchUserAdapter = new SwitchUserAdapter(activity, recyclerView,userBeans);
        switchUserAdapter.setAdapterCallBack(this);
        recyclerView.setAdapter(switchUserAdapter);


    }

    /**
     * Called by SwitchUserAdapter through ISwitchUserAdapterCallBack and forwarded to the flow
     * callback.
     */
    @Override
    public void onNewAccount() {
        if (flowCallback != null){

            flowCallback.onNewAccount();
        }
    }
    /**
     * Reached only from the confirm handler, and only with a non-null user.
     */
    private void onSwitchAccount(UGUser ugUser) {
        if (flowCallback != null){

            flowCallback.onSwitchAccount(ugUser);
        }
    }
}
