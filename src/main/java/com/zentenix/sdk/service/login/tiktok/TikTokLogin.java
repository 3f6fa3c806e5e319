/*
 * Starts TikTok authorization through the TikTok open SDK, either for login or for binding an
 * account. init only sets the inited flag. login and bindUser keep a weak reference to the
 * activity, register activityListener, read the client key and redirect URI from string resources
 * and call authorize through the TikTok app. The listener only hides the loading indicator: this
 * class neither parses an authorization result nor reports success to UGLoginManager.
 * closeActivity presses back on the remembered activity.
 */
package com.zentenix.sdk.service.login.tiktok;

import android.app.Activity;
import android.content.Intent;

import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.service.login.ILoginComponent;
import com.zentenix.sdk.service.login.UGLoginManager;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;
import com.zentenix.sdk.ui.base.DefaultActivityListener;
import com.zentenix.sdk.ui.base.IActivityListener;
import com.zentenix.sdk.ui.utils.UGLoadingUtils;
import com.tiktok.open.sdk.auth.AuthApi;
import com.tiktok.open.sdk.auth.AuthRequest;

import java.lang.ref.WeakReference;

/**
 * tiktok login component
 */
public class TikTokLogin implements ILoginComponent {

    /**
     * Public, and replaced on every login or bindUser call, so they always hold the latest
     * request.
     */
    public AuthApi tiktokOpenApi;
    public AuthRequest tiktokRequest;

    private WeakReference<BaseFragmentActivity> activityRef;

    /**
     * init does no other setup, so after the first call this stays true; it is set false only if
     * init throws.
     */
    private volatile boolean inited = false;

    /**
     * Reacts to any request code and result alike by hiding the loading indicator through
     * UGLoadingUtils.
     */
    private IActivityListener activityListener = new DefaultActivityListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Log.d("UGSDK", "onActivityResult called in " +
                    "google login plugin." +
                    "requestCode:" + requestCode);
            UGLoadingUtils.hideLoading();

        }
    };

    @Override
    public void init(Activity activity) {
        try {
            if (inited) {
                Log.w("UGSDK", "TikTok init already. just ignore.");
                return;
            }
            inited = true;

        }catch (Exception e){
            Log.e("UGSDK", "TikTok init failed with exception.", e);
            inited = false;
            e.printStackTrace();
        }
    }

    @Override
    public void login(BaseFragmentActivity activity) {
        try {
            Log.d("UGSDK", "TikTok login.");

            if (!inited) {
                Log.d("UGSDK", "TikTok not inited. just call init to retry");
                init(activity);
            }

            if (!inited) {
                Log.e("UGSDK", "TikTok login init failed.");
                UGLoginManager.getInstance().onLoginFailed(6, -1, "TikTok login init failed.");
                return;
            }
            activityRef = new WeakReference<>(activity);
            activity.getListeners().addListener(activityListener);

            // A new AuthApi bound to the current activity is built on every call.
            tiktokOpenApi = new AuthApi(activity);
            // Both values come from string resources looked up by name; TikTok authorization uses
            // them to identify the app and the return address.
            String clientKey = ResourceUtils.getString(activity, "R.string.tiktok_clientKey");
            String redirectUri = ResourceUtils.getString(activity, "R.string.tiktok_redirectUri");
            // Asks for the user.info.basic scope; bindUser builds the same request with "bind"
            // instead of "login" as the fifth argument.
            tiktokRequest = new AuthRequest(clientKey, "user.info.basic", redirectUri, "omniGame", "login", "en");

            // AuthMethod.TikTokApp sends authorization through the installed TikTok app; any
            // exception while starting it is reported with code -1.
            tiktokOpenApi.authorize(tiktokRequest, AuthApi.AuthMethod.TikTokApp);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("UGSDK", "TikTok login failed with exception:" + e.getMessage());
            UGLoginManager.getInstance().onLoginFailed(6, -1, "TikTok login init failed with exception:" + e.getMessage());
        }
    }

    @Override
    public void logout(Activity activity) {
        // Nothing is signed out; the call only logs a warning.
        Log.w("UGSDK", "TikTokLogin doesn't support logout");
    }

    @Override
    public void bindUser(BaseFragmentActivity activity) {
        try {
            Log.d("UGSDK", "TikTok bindUser.");

            if (!inited) {
                Log.d("UGSDK", "TikTok not inited. just call init to retry");
                init(activity);
            }

            if (!inited) {
                Log.e("UGSDK", "TikTok bindUser init failed.");
                // Failures in this method are reported through onLoginFailed with code -1.
                UGLoginManager.getInstance().onLoginFailed(6, -1, "TikTok bindUser init failed.");
                return;
            }
            activityRef = new WeakReference<>(activity);
            activity.getListeners().addListener(activityListener);

            tiktokOpenApi = new AuthApi(activity);
            String clientKey = ResourceUtils.getString(activity, "R.string.tiktok_clientKey");
            String redirectUri = ResourceUtils.getString(activity, "R.string.tiktok_redirectUri");
            tiktokRequest = new AuthRequest(clientKey, "user.info.basic", redirectUri, "omniGame", "bind", "en");

            tiktokOpenApi.authorize(tiktokRequest, AuthApi.AuthMethod.TikTokApp);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("UGSDK", "TikTok bindUser failed with exception:" + e.getMessage());
            UGLoginManager.getInstance().onLoginFailed(6, -1, "TikTok bindUser init failed with exception:" + e.getMessage());
        }
    }

    /**
     * activityRef is null until login or bindUser has run, so calling this earlier throws
     * NullPointerException.
     */
    public void closeActivity(){
        final BaseFragmentActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            activity.onBackPressed();
        }else{
            Log.e("UGSDK", "GoogleLogin verify failed. activity is null");
        }
    }
}
