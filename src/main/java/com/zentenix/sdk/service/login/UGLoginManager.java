/*
 * Keeps at most one pending login and one pending bind, each keyed by its login type, and matches
 * component callbacks against them. Unmatched or repeated results are dropped. Starting a login
 * clears any pending bind, and starting a bind clears any pending login, so only the latest
 * request is answered. Components live in a SparseArray keyed by type, are created once and are
 * initialised together. The visitor login bypasses them and calls the server directly.
 */
package com.zentenix.sdk.service.login;

import android.app.Activity;
import android.util.SparseArray;

import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.DeviceUtils;
import com.zentenix.sdk.common.utils.GUtils;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.service.login.google.GoogleLogin;
import com.zentenix.sdk.service.login.tiktok.TikTokLogin;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;

import java.lang.ref.WeakReference;

/**
 * Owns the third-party login components (3 Google, 6 TikTok) and routes their results.
 * A login result reaches SDKManager only when it answers the pending login started through
 * login(activity, type), and only once. Results of other types (the guest login of
 * NewGuestFragment, which tells SDKManager itself) are not forwarded. A bind result reaches the
 * listener given to bindUser only when it answers that pending bind, and only once.
 */
public class UGLoginManager {

    private static UGLoginManager instance;

    private final SparseArray<ILoginComponent> components = new SparseArray<>();

    /**
     * 0 stands for no pending login and is reset to 0 once a result is forwarded.
     */
    private int pendingLoginType = 0;
    /**
     * Held weakly and used only to finish the login screen after a success.
     */
    private WeakReference<Activity> loginActivityRef;

    private int pendingBindType = 0;
    private IBindResultListener bindListener;

    private UGLoginManager() {
    }

    public static synchronized UGLoginManager getInstance() {
        if (instance == null) {
            instance = new UGLoginManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        // Components are created only on the first call. Later calls re-initialise the same ones
        // with the new activity.
        if (components.size() == 0) {
            components.put(3, new GoogleLogin());
            components.put(6, new TikTokLogin());
        }
        for (int i = 0; i < components.size(); i++) {
            components.valueAt(i).init(activity);
        }
    }

    private ILoginComponent getComponent(Activity activity, int type) {
        if (components.size() == 0) {
            // Lets login or bindUser run before init. An unsupported type still yields null.
            init(activity);
        }
        return components.get(type);
    }

    /**
     * Guest login with this device's guest uid. The listener is called on the UI thread.
     */
    public void visitorLogin(Activity activity, final ILoginResultListener listener) {
        String uid = GUtils.getUID(activity);
        Log.d("UGSDK", "visitor login begin. uid:" + uid);
        // Sent as type 1 with the device's guest uid. The result goes straight to the listener and
        // never passes through the pending-login check.
        UserApi.platformLogin(1, uid, null, null, DeviceUtils.getDeviceID(activity),
                DeviceUtils.gaId, DeviceUtils.getFirebaseToken(activity, uid), new IApiListener<UGUser>() {
                    @Override
                    public void onSuccess(final UGUser data) {
                        // Hops to the UI thread whatever thread the API answers on.
                        ResourceUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onLoginSuccess(data);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        Log.e("UGSDK", "visitor login failed. code:" + code + "; msg:" + msg);
                        ResourceUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onLoginFailed(code, msg);
                            }
                        });
                    }
                });
    }

    /**
     * Starts the third-party login of the given type. The activity is finished once it succeeds.
     */
    public void login(BaseFragmentActivity activity, int type) {
        ILoginComponent component = getComponent(activity, type);
        // Set before the component starts, so a callback made synchronously from component.login
        // already finds its login pending.
        pendingLoginType = type;
        loginActivityRef = new WeakReference<Activity>(activity);
        pendingBindType = 0;
        bindListener = null;
        if (component == null) {
            // Because pendingLoginType was just set, this failure is forwarded. Example: type 5
            // sets pending 5, onLoginFailed(5, -1, ...) matches, resets pending to 0 and reports
            // -1 to SDKManager.
            onLoginFailed(type, -1, ResourceUtils.getString(activity, "R.string.ug_login_type_not_supported"));
            return;
        }
        component.login(activity);
    }

    public void onLoginSuccess(int loginType, UGUser user) {
        // Example: while a Google login (3) is pending, a TikTok success (6) is only logged, and 3
        // stays pending.
        if (loginType != pendingLoginType) {
            Log.d("UGSDK", "login success of type " + loginType + " has no pending login. not forwarded.");
            return;
        }
        // Cleared before forwarding, so a second success of the same type is dropped.
        pendingLoginType = 0;
        Activity activity = loginActivityRef != null ? loginActivityRef.get() : null;
        if (activity != null && !activity.isFinishing()) {
            // The login screen is closed only if it still exists and is not already closing.
            activity.finish();
        }
        SDKManager.getInstance().onLoginSuccess(loginType, user);
    }

    public void onLoginFailed(int loginType, int errorCode, String msg) {
        // The pending login is checked first. A failure is handed to the bind path only when its
        // type matches the pending bind.
        if (loginType == pendingLoginType) {
            pendingLoginType = 0;
            SDKManager.getInstance().onLoginFailed(loginType, errorCode, msg);
        } else if (loginType == pendingBindType) {
            // TikTokLogin.bindUser reports a failed start as a login failure
            onBindUserFailed(loginType, errorCode, msg);
        } else {
            Log.d("UGSDK", "login failure of type " + loginType + " has no pending login. not forwarded.");
        }
    }

    /**
     * Replaces any earlier bind listener, which will then never be called.
     */
    public void bindUser(BaseFragmentActivity activity, int type, IBindResultListener listener) {
        ILoginComponent component = getComponent(activity, type);
        pendingBindType = type;
        bindListener = listener;
        pendingLoginType = 0;
        if (component == null) {
            // Since pendingBindType and bindListener were just set, this failure reaches the
            // listener.
            onBindUserFailed(type, -1, ResourceUtils.getString(activity, "R.string.ug_login_type_not_supported"));
            return;
        }
        component.bindUser(activity);
    }

    public void onBindUserSuccess(int loginType, UGUser user) {
        IBindResultListener listener = takeBindListener(loginType);
        if (listener != null) {
            listener.onBindSuccess(user);
        }
    }

    public void onBindUserFailed(int loginType, int errorCode, String msg) {
        IBindResultListener listener = takeBindListener(loginType);
        if (listener != null) {
            listener.onBindFailed(errorCode, msg);
        }
    }

    private IBindResultListener takeBindListener(int loginType) {
        // Both the type and a listener must be present. If bindUser was given a null listener,
        // every result of that bind is dropped and pendingBindType stays set.
        if (loginType != pendingBindType || bindListener == null) {
            Log.d("UGSDK", "bind result of type " + loginType + " has no pending bind. not forwarded.");
            return null;
        }
        IBindResultListener listener = bindListener;
        // Cleared before returning, so a repeated result for the same bind is dropped.
        bindListener = null;
        pendingBindType = 0;
        return listener;
    }

    public void logout(Activity activity) {
        // Only the pending login is dropped; a pending bind survives logout. No component is
        // logged out if none was ever created.
        pendingLoginType = 0;
        for (int i = 0; i < components.size(); i++) {
            components.valueAt(i).logout(activity);
        }
    }
}
