/*
 * Offers the accounts in UserStore after a logout and logs the picked one in again with its stored
 * token. Each stored user is wrapped in an unchecked SwitchUserBean, and the adapter reports a
 * picked list position back to onSelectAccount. The screen is a plain Activity, so it uses
 * UGLoadingUtils for its loading view. Leaving by back or the close button finishes it and reports
 * a cancel; "new account" hands over to LoginActivity without a cancel report.
 */
package com.zentenix.sdk.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.DeviceUtils;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.store.UserStore;
import com.zentenix.sdk.ui.activities.adapter.MoreLoginUserAdapter;
import com.zentenix.sdk.ui.activities.bean.SwitchUserBean;
import com.zentenix.sdk.ui.utils.UGLoadingUtils;

import java.util.ArrayList;

/**
 * The stored accounts after a logout: picking one logs it in by token, "new account" opens the
 * login screen. Closing it without a login reports SDKManager.onLoginCancel().
 */
public class MoreLoginUserActivity extends Activity implements MoreLoginUserAdapter.IMoreLoginUserAdapterCallBack {

    /**
     * Holds the beans in UserStore order; positions from the adapter index straight into this
     * list.
     */
    private final ArrayList<SwitchUserBean> userBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceID(this, "R.layout.ug_layout_login_more_user"));

        // Every bean starts unchecked, so no account is preselected.
        for (UGUser user : UserStore.getInstance().getAllUser()) {
            SwitchUserBean bean = new SwitchUserBean();
            bean.setUgUser(user);
            bean.setCheck(false);
            userBeans.add(bean);
        }
        RecyclerView recyclerView = findViewById(ResourceUtils.getResourceID(this, "R.id.ug_login_more_list"));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        MoreLoginUserAdapter adapter = new MoreLoginUserAdapter(this, recyclerView, userBeans);
        adapter.setAdapterCallBack(this);
        recyclerView.setAdapter(adapter);

        findViewById(ResourceUtils.getResourceID(this, "R.id.ug_login_more_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button takes the same path as the back key, so both report the cancel.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        // Finishing comes before the cancel report, so the screen is already closing when a
        // listener sees it.
        SDKManager.getInstance().onLoginCancel();
    }

    @Override
    public void onSelectAccount(int position) {
        // Positions outside the list are ignored, so a stale or out-of-range position starts no
        // login.
        if (position < 0 || position >= userBeans.size()) {
            return;
        }
        final UGUser user = userBeans.get(position).getUgUser();
        UGLoadingUtils.showLoading(this);
        // as SDKManager.autoLogin: a positive login type first, else the account type
        UserApi.tokenLogin(user.getLoginType() > 0 ? user.getLoginType() : user.getAccountType(), user.getUid(),
                user.getToken(), DeviceUtils.getDeviceID(this), DeviceUtils.getFirebaseToken(this, user.getUid()),
                new IApiListener<UGUser>() {
                    @Override
                    public void onSuccess(final UGUser data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UGLoadingUtils.hideLoading();
                                finish();
                                // Success is reported with the stored account type, not with the
                                // type used for the token login.
                                SDKManager.getInstance().onLoginSuccess(user.getAccountType(), data);
                            }
                        });
                    }

                    @Override
                    public void onFailed(int errorCode, final String errorMsg) {
                        Log.e("UGSDK", "token login failed. code:" + errorCode + "; msg:" + errorMsg);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UGLoadingUtils.hideLoading();
                                // Only the exact banned message gets its own tip; every other
                                // failure shows the generic auto-login failure, and the list stays
                                // open to pick again.
                                if ("the user now is banned".equals(errorMsg)) {
                                    ResourceUtils.showTip(MoreLoginUserActivity.this, "R.string.ug_login_banned");
                                } else {
                                    ResourceUtils.showTip(MoreLoginUserActivity.this, "R.string.ug_autologin_failed");
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void onNewAccount() {
        // Finishing without onLoginCancel leaves it to the login screen to report how the login
        // ends.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
