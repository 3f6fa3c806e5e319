package com.zentenix.sdk.service.share;

import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.data.UGShare;
import com.zentenix.sdk.service.share.facebook.FacebookShare;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;

/**
 * Hands shares to the platform's component and relays the component's result to the listener
 * given with the share. Platform 1 is Facebook.
 */
public class UGShareManager {

    public static final int PLATFORM_FACEBOOK = 1;

    private static UGShareManager instance;

    private IShareComponent facebookShare;
    private BaseFragmentActivity initedActivity;
    private IShareResultListener listener;

    private UGShareManager() {
    }

    public static synchronized UGShareManager getInstance() {
        if (instance == null) {
            instance = new UGShareManager();
        }
        return instance;
    }

    /**
     * The component is bound to the activity that shows its dialog and gets its result, so a new
     * activity gets a new component.
     */
    public void init(BaseFragmentActivity activity) {
        if (facebookShare == null || initedActivity != activity) {
            facebookShare = new FacebookShare();
            initedActivity = activity;
        }
        facebookShare.init(activity);
    }

    public void share(BaseFragmentActivity activity, int platform, UGShare share, IShareResultListener listener) {
        this.listener = listener;
        if (platform != PLATFORM_FACEBOOK) {
            onShareFailed(platform, "share platform not support: " + platform);
            return;
        }
        if (facebookShare == null || initedActivity != activity) {
            init(activity);
        }
        facebookShare.share(activity, share);
    }

    public void onShareSuccess(int platform) {
        Log.d("UGSDK", "share success. platform:" + platform);
        if (listener != null) {
            listener.onShareSuccess(platform);
        }
    }

    /**
     * Reported to the listener as (0, platform, msg), the form ShareFragment uses for a cancel.
     */
    public void onShareFailed(int platform, String msg) {
        Log.d("UGSDK", "share failed. platform:" + platform + ";msg:" + msg);
        if (listener != null) {
            listener.onShareFailed(0, platform, msg);
        }
    }
}
