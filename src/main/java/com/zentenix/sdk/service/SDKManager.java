/*
 * Coordinates the SDK's session lifecycle for a host game: initialization against the server,
 * login and account-state handling, payment, role data reporting, sharing, notifications, language
 * and network diagnostics. Every entry point goes through the single shared instance, which keeps
 * the listener, the initialization flags and the current user. Nothing but the help-listener
 * setup, the stored server-backup flag and resource lookups works before init; login waits for a
 * running init or restarts a missing one. A successful login stores the user, starts a five-minute
 * online-time timer and then hands deep links and stored unread-message flags to the listener.
 * Result callbacks from the pay, share and product-query flows come back through the public on*
 * methods, which forward them to the listener or callback stored earlier.
 */
package com.zentenix.sdk.service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.zentenix.sdk.UGSDKListener;
import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.RoleApi;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.app.ApplicationHolder;
import com.zentenix.sdk.app.GlobalConfig;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.network.LDNetDiagnoListener;
import com.zentenix.sdk.common.network.LDNetDiagnoService;
import com.zentenix.sdk.common.utils.ApkHelper;
import com.zentenix.sdk.common.utils.Base64;
import com.zentenix.sdk.common.utils.DeviceUtils;
import com.zentenix.sdk.common.utils.GUtils;
import com.zentenix.sdk.common.utils.JsonUtils;
import com.zentenix.sdk.common.utils.LDNetUtil;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.common.utils.StoreUtils;
import com.zentenix.sdk.config.UGConfig;
import com.zentenix.sdk.data.UGDevice;
import com.zentenix.sdk.data.UGDeviceRatingData;
import com.zentenix.sdk.data.UGInitParams;
import com.zentenix.sdk.data.UGOrder;
import com.zentenix.sdk.data.UGProduct;
import com.zentenix.sdk.data.UGRoleData;
import com.zentenix.sdk.data.UGShare;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.plugin.UGPlugins;
import com.zentenix.sdk.plugin.analytics.UGAnalytics;
import com.zentenix.sdk.plugin.pay.UGPay;
import com.zentenix.sdk.service.help.IHelpResultListener;
import com.zentenix.sdk.service.help.UGHelperManager;
import com.zentenix.sdk.service.login.ILoginResultListener;
import com.zentenix.sdk.service.login.UGLoginManager;
import com.zentenix.sdk.service.push.UGPushAlarmManager;
import com.zentenix.sdk.store.UserStore;
import com.zentenix.sdk.ui.activities.LoginActivity;
import com.zentenix.sdk.ui.activities.MoreLoginUserActivity;
import com.zentenix.sdk.ui.activities.ShareActivity;
import com.zentenix.sdk.ui.activities.UGCommunityActivity;
import com.zentenix.sdk.ui.activities.UGPermissionActivity;
import com.zentenix.sdk.ui.activities.UserCenterActivity;
import com.zentenix.sdk.ui.activities.VisitorUpgradeActivity;
import com.zentenix.sdk.ui.base.UGWebView;
import com.zentenix.sdk.ui.utils.UGLoadingUtils;
import com.zentenix.sdk.ui.widgets.ConfirmDialog;
import com.zentenix.sdk.ui.widgets.ProtocolDialog;
import com.zentenix.sdk.ui.widgets.UpdateDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.aihelp.init.AIHelpSupport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the session state shared by the SDK's public methods and forwards results from the login,
 * pay, share and query flows to the host listener or stored callbacks. The initing and inited
 * flags, currLoginedUser, ugRoleData and loginActivity are read and written across those flows, so
 * the order of calls (init, then login, then submitGameData) decides what each method can do.
 */
public class SDKManager {

    private static final int UG_BACKGROUND_JOB = 10000;
    /**
     * Request code passed to startActivityForResult when the visitor-upgrade screen opens after an
     * anonymous login.
     */
    private static final int RC_UPGRADE = 9003;
    private static SDKManager instance = null;

    private UGSDKListener listener;
    private boolean inited = false;
    private boolean initing = false;
    private boolean loginAfterInit = false;
    private UGUser currLoginedUser;
    private UGRoleData ugRoleData;
    private UGSDKListener.ProductQueryListener productQueryListener;
    private UGSDKListener.ShareResultListener shareResultListener;
    private UGInitParams ugInitParams;


    /**
     * Replaced by startOnlineClock on each successful login and set to null by
     * stopOnlineTimeClock, so it can be null between those calls.
     */
    private volatile Timer timer = new Timer();
    /**
     * Time of the last accepted login or guest login, in epoch milliseconds, used to drop repeat
     * calls made within two seconds.
     */
    private long lastLoginTime = 0;

    private long lastOpenUserCenterTime = 0;
    private long lastShareTime = 0;
    /**
     * Consecutive init failures; it is only ever incremented, so after the third failure every
     * later failure shows the retry dialog instead of retrying silently.
     */
    private int initErrorNum = 0;
    /**
     * Accumulates every diagnostic update of the current traceroute run; cleared when a new run
     * starts.
     */
    public String tracerouteLog = "";
    private String currentLanguage;

    /**
     * True while a diagnostic run is active, so a new traceroute call cancels the previous service
     * first.
     */
    public Boolean traceroute = false;

    private LDNetDiagnoService netDiagnoService;

    /**
     * Activity from the latest login or guest login call; onLoginSuccess uses it for dialogs, tips
     * and starting screens.
     */
    private Activity loginActivity = null;

    /**
     * When false, the next state-1 login success skips the visitor-upgrade screen; auto and guest
     * logins clear it and every state-1 login success sets it back to true.
     */
    private Boolean showUpgradeTip = true;

    private SDKManager() {
    }

    /**
     * Lazily creates the shared instance on first call; every later call returns that same object.
     */
    public static SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManager();
        }
        return instance;
    }

    /**
     * Stores the listener and params before validating, then starts the device registration
     * request; results arrive through the listener asynchronously.
     */
    public void init(final Activity context, UGInitParams params,
                     UGSDKListener callback) {
        this.listener = callback;
        this.ugInitParams = params;
        // A missing listener, missing params, or empty app ID or key throws instead of reporting
        // through the listener, since there may be no listener to report to.
        if (listener == null || params == null
                || TextUtils.isEmpty(params.getAppID())
                || TextUtils.isEmpty(params.getAppKey())) {
            throw new RuntimeException("init params not valid.");
        }
        // Marks init in progress so login calls made before the server answers are deferred
        // instead of failing.
        initing = true;

        UGAnalytics.getInstance().onInitBegin();

        GlobalConfig.getInstance().setInitParams(params);

        // Help-system events are forwarded to the host listener; the variant that also opens
        // customer service uses the activity passed to init.
        UGHelperManager.getInstance().setHelpResultListener(new IHelpResultListener() {
            @Override
            public void unReadMessageArrived() {
                listener.unreadMsgArrived();
            }

            @Override
            public void unReadMessageArrivedAndShowCS() {
                listener.unreadMsgArrived();
                openCustomerService(context);
            }

            @Override
            public void onMsgResolved() {
                listener.onMsgResolved();
            }
        });
        // Reads the persisted server-backup choice so a switch made in the failure dialog of an
        // earlier run stays in effect.
        GlobalConfig.getInstance().setServerBackup(StoreUtils.getBoolean(context, "ug.serverBackup.type",false));
        doSDKInit(context);
    }


    /**
     * Sends the device description to the server and, on success, stores the returned config and
     * continues to a deferred login or to the protocol and update checks. Failures retry
     * immediately; from the third failure on, a dialog lets the user flip the server-backup flag
     * and retry.
     */
    private void doSDKInit(final Activity context) {
        try {
            // The channel ID and OS fields are fixed here; the remaining fields come from the
            // device.
            UGDevice ugDevice = new UGDevice();
            ugDevice.setChannelID(0);
            ugDevice.setDeviceOS(1);

            ugDevice.setDeviceDpi(DeviceUtils.getScreenDpi(context));
            ugDevice.setDeviceID(DeviceUtils.getDeviceID(context));
            ugDevice.setDeviceType(DeviceUtils.getModel(context));
            ugDevice.setMac(DeviceUtils.getMacAddress(context));

            UserApi.init(ugDevice, new IApiListener<UGConfig>() {
                @Override
                public void onSuccess(UGConfig data) {
                    // Clearing initing before setting inited lets login calls made from
                    // onInitSuccess pass the init checks.
                    initing = false;
                    inited = true;
                    GlobalConfig.getInstance().setConfig(data);

                    // The device rating and maximum score returned in the config are kept in
                    // GlobalConfig for later use.
                    UGDeviceRatingData ugDeviceRatingData = new UGDeviceRatingData();
                    ugDeviceRatingData.setRating(data.getRating());
                    ugDeviceRatingData.setScore(data.getMaxScore());
                    GlobalConfig.getInstance().setDeviceRatingData(ugDeviceRatingData);

                    Log.d("UGSDK", "ug sdk init success.");
                    listener.onInitSuccess();

                    UGAnalytics.getInstance().onInitSuc();


                    // A login or guest login made during init resumes here through login; the
                    // protocol and update checks are then left to the path that login takes.
                    if (loginAfterInit) {
                        //init后如果有登录调用,则调用登录
                        loginAfterInit = false;
                        login(context);
                    } else {
                        //没有登录调用，直接调用协议检查
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkProtocol(context);
                            }
                        });
                    }
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    Log.e("UGSDK", "ug sdk init failed. code:" + errorCode + ";msg:" + errorMsg);

                    initErrorNum++;
                    // For example, the first and second failures call doSDKInit again at once; the
                    // third shows the dialog.
                    if (initErrorNum >= 3) {
                        Log.e("UGSDK", "提示再次初始化！");
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final ConfirmDialog confirmDialog = new ConfirmDialog(context, ResourceUtils.getString(context, "R.string.ug_init_network_error"));
                                confirmDialog.setListener(new ConfirmDialog.IConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // Flips the stored flag, then rereads it into GlobalConfig
                                        // so the retry uses the other server setting.
                                        boolean isBackup = StoreUtils.getBoolean(context, "ug.serverBackup.type", false);
                                        StoreUtils.putBoolean(context, "ug.serverBackup.type", !isBackup);
                                        GlobalConfig.getInstance().setServerBackup(StoreUtils.getBoolean(context, "ug.serverBackup.type", false));
                                        doSDKInit(context);
                                        confirmDialog.dismiss();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                                // Showing a dialog on a finishing activity is skipped; the retry
                                // then waits for another init call.
                                if (!context.isFinishing()) {
                                    confirmDialog.show(false, false);
                                }
                            }
                        });
                    } else {
                        doSDKInit(context);
                    }
                }
            });
        } catch (Exception ex) {
            // Only a synchronous exception while building or sending the request reaches here;
            // server failures go through onFailed.
            listener.onInitFailed(1, "sdk init failed with exception:" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    public UGInitParams getUgInitParams() {
        return ugInitParams;
    }

    /**
     * Decides whether the consent dialog is shown before the update check. Non-European users and
     * users whose stored show flag is not 0 skip straight to checkUpdate; otherwise the dialog
     * records the choice and reports consent to analytics.
     */
    private void checkProtocol(final Activity context) {

        if (!GlobalConfig.getInstance().isEuropeState()) {
            //非欧区用户
            Log.d("UGSDK", "this is not a europe user, just ignore privacy check");
            checkUpdate(context);
            return;
        }

        // The stored flag defaults to 0, meaning the dialog is shown.
        int showPolicy = StoreUtils.getInt(context, "ug.isShowProtocol", 0);//展示协议窗口标志位 0默认显示
        if (showPolicy != 0) {
            checkUpdate(context);
            return;
        }
        ProtocolDialog.showDialog(context, new ProtocolDialog.IProtocolListener() {
            @Override
            public void onAgreed() {
                // Both answers store the choice and continue to the update check, so the dialog
                // never blocks it.
                StoreUtils.putBoolean(context, "ug.protocolState", true);
                checkUpdate(context);

                UGAnalytics.getInstance().onSetConsent(true);
            }

            @Override
            public void onCancel() {
                StoreUtils.putBoolean(context, "ug.protocolState", false);
                checkUpdate(context);

                UGAnalytics.getInstance().onSetConsent(false);
            }
        });

    }


    /**
     * Shows the update dialog only when the server config carries a version whose code is greater
     * than the installed version code; with no version in the config nothing happens.
     */
    private void checkUpdate(Activity activity) {
        //版本更新检测
        if (GlobalConfig.getInstance().getVersion() != null) {
            long serverVersion = GlobalConfig.getInstance().getVersion().getVersionCode().intValue();
            if (ApkHelper.getVersionCode(activity, activity.getPackageName()) < serverVersion) {
                UpdateDialog.show(activity, GlobalConfig.getInstance().getVersion());
            }
        }
    }

    /**
     *此方法是单向网络诊断
     */
    public void traceroute(final Context context,String host) {
        // Runs one asynchronous network diagnosis against host, replacing any run in progress.
        // Updates are appended to tracerouteLog; on finish the log is sent to the server for the
        // current role, and for the server-list host it is also reported as an analytics event.
        try {
            // Cancelling the previous service keeps two runs from appending to the same shared
            // log.
            if (traceroute) {
                netDiagnoService.cancel(true);
                netDiagnoService = null;
            }
            traceroute = true;
            tracerouteLog = "";
            // Apart from context, host and the listener, the constructor arguments are fixed
            // strings.
            netDiagnoService = new LDNetDiagnoService(
                    context,
                    "sampleapp",
                    "sampleapp",
                    "1.0.0",
                    "sampleapp", // 应用名称
                    "deviceID(option)",// 用户ID，可选
                    host, // 目标域名
                    "carriname", // 运营商名称
                    "ISOCountyCode",// ISO国家代码
                    "MobilCountryCode", // 手机国家代码
                    "MobileNetCode", // 手机网络代码
                    new LDNetDiagnoListener() {

                        @Override
                        public void OnNetDiagnoFinished(String log) {
                            // Null when this run was already cancelled and replaced, so a late
                            // finish of an old run does nothing.
                            if (netDiagnoService != null) {
                                String  domain = netDiagnoService.get_dormain();
                                traceroute = false;
                                netDiagnoService.cancel(true);
                                netDiagnoService = null;
                                // The network delay report needs role data, which exists only
                                // after submitGameData; before that only the analytics branch
                                // below can fire.
                                if (ugRoleData != null) {
                                    RoleApi.sendSDKNetworkDelay(ugRoleData.getUid(),
                                        ugRoleData.getRoleID(),
                                        LDNetUtil.getNetWorkType(context),tracerouteLog,
                                        DeviceUtils.getModel(context),
                                        UGPlugins.getInstance().getOmniGameID(context));
                                }
                                //只统计serverlist1
                                if(domain.equals("serverlist1.sample-host.example")){
                                    // Reached only when the diagnosed domain is the server-list
                                    // host, as requested by onCustomEvent on a server-list error.
                                    Map<String, Object> params = new HashMap<String, Object>();
                                    params.put("traceroute_log", tracerouteLog);
                                    UGAnalytics.getInstance().onCustomEvent("network_traceroute_info",params);
                                }
                            }
                            // 诊断结束，返回日志
                        }

                        @Override
                        public void OnNetDiagnoUpdated(String log) {
                            // 域名解析，LocalDNS和ExternalDNS解析结果，以及Ping操作结果
                            Log.d("UGSDK", "tracerouteLog:"+ log);
                            // Each update is appended, so the final log holds the whole run in
                            // order.
                            tracerouteLog = tracerouteLog + log;
                        }

                        @Override
                        public void OnNetDealyUpdated(String delay) {
                            // ping的网络延时
                        }

                        @Override
                        public void OnRouterDealyUpdated(String log) {
                            // Traceroute的路由跳转信息
                        }
                    });
            // Disables the JNI-based trace so the diagnosis uses its non-JNI path, as the flag
            // name states.
            netDiagnoService.setIfUseJNICTrace(false);
            // 开始诊断,非阻塞线程
            netDiagnoService.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same gating as login (init state, login switch, two-second debounce) but goes straight to
     * the anonymous login without consulting stored users.
     */
    public void guestLogin(Activity activity){
        this.loginActivity = activity;
        // The deferred call set here is replayed by doSDKInit through login, not through
        // guestLogin.
        if (initing) {
            this.loginAfterInit = true;
            Log.w("UGSDK", "sdk now is initing. login will be called after init");
            return;
        }

        // Reports failure to the listener even when init was just restarted, since that init
        // completes asynchronously.
        if (!inited) {
            ResourceUtils.showTip(activity, "R.string.ug_not_init");
            if (listener != null && ugInitParams != null) {
                init(activity, ugInitParams, listener);
            }
            if (listener != null) {
                listener.onLoginFailed(1, "sdk init not called");
            }
            return;
        }

        if (!GlobalConfig.getInstance().isLoginOpen()) {
            ResourceUtils.showTip(activity, "R.string.ug_login_closed");
            listener.onLoginFailed(1, "sdk login is closed");
            return;
        }

        // Repeat calls within 2000 ms are dropped without any listener callback; for example, a
        // second tap 1500 ms after the first does nothing.
        if (System.currentTimeMillis() - lastLoginTime < 2000) {
            Log.w("UGSDK", "sdk now is login. please don't login repeat. just ignore.");
            return;
        }
        UGAnalytics.getInstance().onLoginBegin();

        lastLoginTime = System.currentTimeMillis();

        // Prevents the visitor-upgrade screen from opening after this login.
        showUpgradeTip = false;
        visitorLogin(activity);
    }

    /**
     * Entry point for normal login. After the init, switch and debounce checks it picks one of
     * three routes: token login with the stored user, the saved-accounts screen when the user
     * logged out earlier, or the full login screen.
     */
    public void login(Activity activity) {
        this.loginActivity = activity;
        if (initing) {
            this.loginAfterInit = true;
            Log.w("UGSDK", "sdk now is initing. login will be called after init");
            return;
        }

        if (!inited) {
            ResourceUtils.showTip(activity, "R.string.ug_not_init");
            if (listener != null && ugInitParams != null) {
                init(activity, ugInitParams, listener);
            }
            if (listener != null) {
                listener.onLoginFailed(1, "sdk init not called");
            }
            return;
        }

        if (!GlobalConfig.getInstance().isLoginOpen()) {
            ResourceUtils.showTip(activity, "R.string.ug_login_closed");
            listener.onLoginFailed(1, "sdk login is closed");
            return;
        }

        if (System.currentTimeMillis() - lastLoginTime < 2000) {
            Log.w("UGSDK", "sdk now is login. please don't login repeat. just ignore.");
            return;
        }
        UGAnalytics.getInstance().onLoginBegin();

        lastLoginTime = System.currentTimeMillis();

        // A stored user takes precedence; only when none exists does the logout flag choose
        // between the saved-accounts screen and the login screen.
        UGUser loginedUser = UserStore.getInstance().getLoginedUser();
        if (loginedUser != null) {
            showUpgradeTip = false;
            autoLogin(activity, loginedUser);
        } else if (UserStore.getInstance().isUserLogout()) {
            activity.startActivity(new Intent(activity, MoreLoginUserActivity.class));
        } else {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }


    /**
     * On success goes through onLoginSuccess like every other login; on failure shows a tip and
     * opens the full login screen instead of reporting failure to the listener.
     */
    private void visitorLogin(final Activity activity) {
        //没有显示游客登录的弹窗
        UGLoginManager.getInstance().visitorLogin(activity, new ILoginResultListener() {
            @Override
            public void onLoginSuccess(UGUser result) {
                SDKManager.getInstance().onLoginSuccess(result.getAccountType(), result);
            }

            @Override
            public void onLoginFailed(int errorCode, String errorMsg) {
                ResourceUtils.showTip(activity, "R.string.ug_login_failed");
                activity.startActivity(new Intent(activity, LoginActivity.class));
            }
        });
    }

    /**
     * Logs in again with the stored token while a loading indicator is shown. The login type sent
     * is the stored login type when positive, otherwise the account type.
     */
    private void autoLogin(final Activity activity, final UGUser user) {
        ResourceUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                UGLoadingUtils.showLoading(activity);
            }
        });
        UserApi.tokenLogin(user.getLoginType() > 0 ? user.getLoginType() : user.getAccountType(), user.getUid(), user.getToken(), DeviceUtils.getDeviceID(activity), DeviceUtils.getFirebaseToken(activity, user.getUid()), new IApiListener<UGUser>() {
            @Override
            public void onSuccess(final UGUser data) {

                ResourceUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        UGLoadingUtils.hideLoading();
                        // The account type of the stored user, not of the returned data, is passed
                        // as the login type.
                        SDKManager.getInstance().onLoginSuccess(user.getAccountType(), data);
                    }
                });
            }

            @Override
            public void onFailed(int errorCode, final String errorMsg) {
                Log.d("UGSDK", "email code send failed. code:" + errorCode + "; msg:" + errorMsg);
                ResourceUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        UGLoadingUtils.hideLoading();

                        // Only this exact server message picks the banned tip; any other failure
                        // shows the generic auto-login tip.
                        if(errorMsg.equals("the user now is banned")){
                            ResourceUtils.showTip(activity, "R.string.ug_login_banned");
                        }else {
                            ResourceUtils.showTip(activity, "R.string.ug_autologin_failed");
                        }


                        // Dropping the stored user and setting the logout flag makes the next
                        // login open the saved-accounts screen instead of retrying the token.
                        UserStore.getInstance().deleteLoginedUser();
                        UserStore.getInstance().saveLogout(true);
                        activity.startActivity(new Intent(activity, MoreLoginUserActivity.class));
                    }
                });
            }
        });
    }

    /**
     * The logout flag is stored on every call; login manager logout, clearing the user and the
     * listener callback happen only when a user is currently logged in.
     */
    public void logout(final Activity activity) {
        Log.d("UGSDK", "sdk logout called");
        UserStore.getInstance().saveLogout(true);
        if (currLoginedUser != null) {
            UGLoginManager.getInstance().logout(activity);
            currLoginedUser = null;
            UserStore.getInstance().deleteLoginedUser();

            if (listener != null) {
                //退出登录
                listener.onLogout();

            }
        }
    }

    /**
     * Same steps as logout, but notifies the listener of account deletion instead of logout.
     */
    public void accountDeleteSuccess(final Activity activity) {
        Log.d("UGSDK", "sdk logout called");
        UserStore.getInstance().saveLogout(true);
        if (currLoginedUser != null) {
            UGLoginManager.getInstance().logout(activity);
            currLoginedUser = null;
            UserStore.getInstance().deleteLoginedUser();

            if (listener != null) {
                //退出登录
                listener.onUGAccountDeleteSuccess();

            }
        }
    }

    /**
     * Requires a logged-in user and the server pay switch; either failure is reported through
     * onPayFailed, which always reports code 1.
     */
    public void pay(Activity activity, UGOrder order) {
        if (currLoginedUser == null) {
            Log.e("UGSDK", "pay failed. user not login");
            onPayFailed(1, "sdk pay failed. user not login");
            return;
        }

        if (!GlobalConfig.getInstance().isPayOpen()) {
            ResourceUtils.showTip(activity, "R.string.ug_pay_closed");
            onPayFailed(1, "sdk pay is closed");
            return;
        }

        UGPay.getInstance().pay(activity, order, currLoginedUser);
    }

    /**
     * Validates and stores the role data, sends any stored network report, then runs type-specific
     * actions: 1 create role, 2 enter game, 3 level up, 4 exit. Other positive types skip the
     * switch but still update the help system.
     */
    public void submitGameData(final Activity activity, UGRoleData data) {
        try {
            if (currLoginedUser == null || TextUtils.isEmpty(currLoginedUser.getUid())) {
                Log.e("UGSDK", "submitGameData failed. currLoginedUser is null.");
                return;
            }
            // The type must be present and positive, and server ID and role ID must be non-empty.
            if (data.getType() == null || data.getType() <= 0 || TextUtils.isEmpty(data.getServerID()) || TextUtils.isEmpty(data.getRoleID())) {
                Log.e("UGSDK", "submitGameData failed. invalid params.");
                return;
            }
            // The uid is taken from the logged-in user, overriding anything the caller set.
            data.setUid(currLoginedUser.getUid());

            // Stored for the online-time timer, the traceroute report and other later role-based
            // calls.
            ugRoleData = data;

            sdkNetworkEvent();

            switch (data.getType().intValue()) {
                case 2: // 进入游戏
                    UGPay.getInstance().onEnterGame(activity);
                    UGAnalytics.getInstance().onEnterGame(data);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("UGSDK", "traceroute star");
                            // Each enter-game starts a diagnosis against this host; its result is
                            // sent with the role data stored above.
                            SDKManager.getInstance().traceroute(activity,"www.sample-host.example");
                            try {
                                String language  ;
                                // Falls back to "en" when setLanguage has not stored a supported
                                // language.
                                if(SDKManager.getInstance().getCurrentLanguage() != null && !TextUtils.isEmpty(SDKManager.getInstance().getCurrentLanguage())){
                                    language = SDKManager.getInstance().getCurrentLanguage();
                                }else{
                                    language = "en";
                                }
                                // An empty community URL in the config skips preloading.
                                if(GlobalConfig.getInstance().getConfigCommunityUrl().length() > 0){
                                    String communityParams = String.format("appid=%s&deviceOS=%s&ip=%s&uid=%s&roleid=%s&roleName=%s&serverid=%s&serverName=%s&vipLevel=%s&language=%s&version=%s",
                                            GlobalConfig.getInstance().getAppID(),"android","ip",
                                            SDKManager.getInstance().getLoginedUser().getUid(),data.getRoleID(),
                                            data.getRoleName(),data.getServerID(),data.getServerName(),
                                            data.getVip(),language, ""+ GlobalConfig.getInstance().getLocalSDKVersionName());
                                    String params = Base64.encode(communityParams);
                                    String communityUrl =  (GlobalConfig.getInstance().getConfigCommunityUrl().contains("?"))?GlobalConfig.getInstance().getConfigCommunityUrl() + String.format("&params=%s",params):GlobalConfig.getInstance().getConfigCommunityUrl() + String.format("?params=%s",params);
                                    // The WebView is built on a MutableContextWrapper around the
                                    // application context and handed to UGWebView to load ahead of
                                    // time.
                                    WebView cachedWebView = new WebView(
                                            new MutableContextWrapper(ApplicationHolder.getCurrApplication().getApplicationContext()));
                                    UGWebView.getInstance().setmCachedWebView(cachedWebView);
                                    UGWebView.getInstance().loadUrl(communityUrl);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });

                    break;
                case 1: // 创建角色
                    UGAnalytics.getInstance().onCreateRole(data);
                    break;
                case 3: // 角色升级
                    UGAnalytics.getInstance().onLevelup(data);

                    // Besides the analytics level-up call, a custom event carries role, level,
                    // server and user IDs.
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("roleid", data.getRoleID());
                    params.put("level", data.getRoleLevel());
                    params.put("serverid", data.getServerID());
                    params.put("uid", currLoginedUser.getUid());
                    UGAnalytics.getInstance().onCustomEvent("user_level_up",params);

                    break;
                case 4: // 退出
                    UGAnalytics.getInstance().onLogout(data);
                    break;
            }
            // Runs for every valid submission, whatever the type.
            UGHelperManager.getInstance().updateUserInfo(data);
        } catch (Exception ex) {
            Log.e("UGSDK", "submitGameData failed with exception. msg:" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Cancels and purges the timer and sets it to null; calling it again with no timer does
     * nothing.
     */
    public void stopOnlineTimeClock(){
        Log.d("UGSDK", "begin stop local timer.");
        if(timer != null){
            try {
                timer.cancel();
                timer.purge();
                timer = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces any running timer with one that reports online time every five minutes, starting
     * immediately: delay 0*60*1000 = 0 ms, period 5*60*1000 = 300000 ms.
     */
    private void startOnlineClock(){
        stopOnlineTimeClock();
        Log.d("UGSDK", "begin start local timer to check online time.");
        try {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    //发送在线时长
                    if(ugRoleData != null) {
                        // Ticks before submitGameData has stored role data send nothing.
                        RoleApi.sendRoleOnline(ugRoleData, new IApiListener() {
                            @Override
                            public void onSuccess(Object data) {
                                Log.d("UGSDK", "sendRoleOnline onSuccess.");
                            }

                            @Override
                            public void onFailed(int errorCode, String errorMsg) {

                            }
                        });
                        sdkNetworkEvent();
                    }
                }
            }, 0*60*1000, 5*60*1000);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends a traceroute report stored in UserStore as JSON. A missing key throws JSONException,
     * which is caught, so a partial record is skipped.
     */
    private void sdkNetworkEvent() {
        String tracertLog = UserStore.getInstance().hasTracerouteLog();
        try {

            if (!TextUtils.isEmpty(tracertLog)) {
                JSONObject jsonNetwork = new JSONObject(tracertLog);
                String uid = jsonNetwork.getString("uid");
                String roleId = jsonNetwork.getString("roleId");
                String tracerouteLog = jsonNetwork.getString("tracerouteLog");
                String networkType = jsonNetwork.getString("networkType");
                String deviceType = jsonNetwork.getString("deviceType");

                // Only a non-empty stored log is sent.
                if (!TextUtils.isEmpty(tracerouteLog) && tracerouteLog.length() > 0)
                    RoleApi.sendSDKNetworkDelay(uid,
                        roleId,
                        networkType, tracerouteLog,
                        deviceType, UGPlugins.getInstance().getOmniGameID(ApplicationHolder.getCurrApplication()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Latest community ID from the server; openCommunity stores it as seen.
     */
    private int latestCommunityId=0;
    private void getIsHaveNewCommunity(){
        UserApi.getLastCommunity(UGPlugins.getInstance().getOmniGameID(ApplicationHolder.getCurrApplication()), new IApiListener<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                // Notifies only when the stored last-seen ID is lower than the server's, so
                // opening the community stops the callback until a newer ID arrives.
                if(UserStore.getInstance().getLastCommunityId() < data && listener != null)
                    listener.onUGNewCommunityCallBack();
                latestCommunityId = data;
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Requires a logged-in user and drops calls within two seconds of the last accepted one; the
     * not-logged-in failure goes to onOpenUserCenterFailed.
     */
    public void openUserCenter(Activity activity) {
        if (currLoginedUser == null) {
            Log.e("UGSDK", "openUserCenter failed. user not login");
            onOpenUserCenterFailed(1, "sdk openUserCenter failed. user not login");
            return;
        }
        if (System.currentTimeMillis() - lastOpenUserCenterTime < 2000) {
            Log.e("UGSDK", "openUserCenter failed. please don't login repeat. just ignore.");
            return;
        }
        lastOpenUserCenterTime = System.currentTimeMillis();
        activity.startActivity(new Intent(activity, UserCenterActivity.class));
    }

    /**
     * Opens the visitor-upgrade screen in bind mode; does nothing without a logged-in user.
     */
    public void bindUser(Activity activity) {
        if (currLoginedUser == null) {
            Log.e("UGSDK", "bindUser failed. user not login");
            return;
        }
        Intent intent = new Intent(activity, VisitorUpgradeActivity.class);
        intent.putExtra("enterBind", true);
        activity.startActivity(intent);
    }

    /**
     * Reads the language of the context's current configuration locale, independent of
     * currentLanguage.
     */
    public String getCurrentLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage();
    }

    /**
     * Requests review info first and launches the review flow only when that request succeeds.
     * Success means the flow completed, which the review API reports whether or not the user
     * actually rated.
     */
    public void setAppGrade(Activity activity, UGSDKListener.AppGradeListener appGradeListener) {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                // A failed request reports failure without launching anything.
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                if (appGradeListener != null) {
                                    appGradeListener.onSetAppGradeSuccess();
                                }
                            } else {
                                if (appGradeListener != null) {
                                    appGradeListener.onSetAppGradeFailed();
                                }
                            }
                        }
                    });
                } else {
                    if (appGradeListener != null) {
                        appGradeListener.onSetAppGradeFailed();
                    }
                }
            }
        });
    }

    /**
     * Parses the JSON string into a map for analytics; invalid JSON is caught and the event is not
     * sent.
     */
    public void onCustomEvent(String name, String params) {
        try {
            Map<String, Object> paramsMap = JsonUtils.jsonToMap(params);
            UGAnalytics.getInstance().onCustomEvent(name, paramsMap);

            // A server-list error starts a diagnosis of the server-list host; its finish callback
            // then reports the log as an analytics event.
            if (name.equals("game_get_server_list_error"))
                traceroute(ApplicationHolder.getCurrApplication().getApplicationContext(),"serverlist1.sample-host.example");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops calls within two seconds of the last accepted share; otherwise stores the callback
     * that onShareSuccess and onShareFailed use and opens the share screen.
     */
    public void share(final Activity activity, UGShare shareData, UGSDKListener.ShareResultListener callback) {
        if (System.currentTimeMillis() - lastShareTime < 2000) {
            Log.e("UGSDK", "openUserCenter failed. please don't login repeat. just ignore.");
            return;
        }
        lastShareTime = System.currentTimeMillis();
        this.shareResultListener = callback;

        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("UGShare", shareData);
        activity.startActivity(intent);
    }

    /**
     * Builds a new list on each call; setLanguage checks membership by language code only.
     */
    public ArrayList<Locale> getSupportLanguage(final Activity activity) {
        ArrayList<Locale> languageList = new ArrayList<Locale>();
        languageList.add(Locale.SIMPLIFIED_CHINESE);
        languageList.add(Locale.ENGLISH);
        languageList.add(Locale.FRANCE);
        languageList.add(Locale.GERMANY);
        languageList.add(Locale.ITALY);
        languageList.add(new Locale("pt"));//葡萄牙语
        languageList.add(new Locale("cv"));//楚瓦什语
        languageList.add(new Locale("an", "ES"));
        languageList.add(new Locale("ru"));//俄语
        languageList.add(new Locale("th"));//泰语
        return languageList;
    }

    /**
     * Applies the locale to the activity's resources when its language code is in the supported
     * list, and tells the help SDK which language to use.
     */
    public void setLanguage(final Activity activity, Locale language) {
        Resources resources = activity.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();

        // 遍历语言
        ArrayList<Locale> languageList = getSupportLanguage(activity);
        boolean hasLanguage = false;
        for (int i = 0; i < languageList.size(); i++) {
            // Only language codes are compared, so for example new Locale("pt", "BR") matches the
            // "pt" entry.
            if (languageList.get(i).getLanguage().equals(language.getLanguage())) {
                hasLanguage = true;
                break;
            }
        }
        Log.e("UGSDK", "hasLanguage == " + hasLanguage);
        // On a match the locale and currentLanguage are updated; otherwise both are left unchanged
        // and the help SDK gets "en".
        if (hasLanguage) {
            config.locale = language;
            currentLanguage = language.getLanguage();
            AIHelpSupport.updateSDKLanguage(language.getLanguage());
        }else {
            AIHelpSupport.updateSDKLanguage("en");
        }
        // Runs in both cases, so an unsupported language still reapplies the unchanged
        // configuration.
        resources.updateConfiguration(config, dm);
    }

    public String getDeviceID(Activity activity) {
        return DeviceUtils.getDeviceID(activity);
    }

    public String getThinkingID() {
        return UGAnalytics.getInstance().getThinkingId();
    }

    public void openCustomerService(final Activity activity) {
        UGHelperManager.getInstance().showCustomerService(activity);
    }

    public void getProductList(Activity activity, ArrayList<String> productIds, UGSDKListener.ProductQueryListener queryListener) {
        this.productQueryListener = queryListener;
        UGPay.getInstance().getProductList(activity, productIds);
    }

    /**
     * Limits the permission screen to one launch per instance, even if the permission is still
     * missing later.
     */
    private boolean permissionScreenShown = false;
    public void addNotify(Activity activity,String title, String text, int triggerOffset, int id,int intervalAtMillis) {

        // The notification is scheduled below whether or not the permission is granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED && !permissionScreenShown) {
            permissionScreenShown = true;
            activity.startActivity(new Intent(activity, UGPermissionActivity.class));
        }

        JSONObject jo = new JSONObject();
        try {

            jo.put("ticker",text);
            jo.put("title",title);
            jo.put("text", text);
            // A non-positive interval marks the notification as one-shot; a positive one stores
            // the repeat interval instead of the tag.
            if(intervalAtMillis <= 0) {
                jo.put("tag", "once");
            }else{
                jo.put("intervalAtMillis",intervalAtMillis);
            }
            jo.put("triggerOffset",triggerOffset);
            jo.put("id",id);
            jo.put("activityName",activity.getLocalClassName());

            // The activity's class name is included so the alarm side can target that activity.
            UGPushAlarmManager.alarmNotify(activity,jo.toString());

        }catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Cancels the scheduled notification with the given id.
     */
    public void removeNotify(Activity activity, int id) {
        UGPushAlarmManager.cancelNotify(activity,id);
    }

    /**
     * Requires a logged-in user and role data; opening the community records the latest known
     * community ID as seen.
     */
    public void openCommunity(Activity activity, UGRoleData roleData, String url) {

        if (currLoginedUser == null || roleData == null) {
            Log.e("UGSDK", "openCommunity failed. user not login or not enter game");
            return;
        }
        UGCommunityActivity.showCommunity(activity, roleData, url);
        UserStore.getInstance().saveLastCommunityId(latestCommunityId);
    }

    /**
     * Swaps the first and last four characters of strings longer than 8; shorter strings and null
     * come back unchanged. For example "ABCDEFGHIJ" becomes "GHIJEFGHIJ" after the first replace
     * and "GHIJEFABCD" after the second.
     */
    private static String anonymizeString(String input) {
        if (input == null || input.length() <= 8) {
            return input;
        }
        StringBuilder sb = new StringBuilder(input);
        // 提取前四个字符
        String firstFour = sb.substring(0, 4);
        // 将后四个字符移到前面
        sb.replace(0, 4, sb.substring(sb.length() - 4));
        // 将前四个字符移到后面
        sb.replace(sb.length() - 4, sb.length(), firstFour);
        return sb.toString();
    }

    /**
     * Fetches a token for the stored user and opens a web page in an external viewer with the
     * token, app ID, uid, language and version encoded in one parameter.
     */
    public void openOfficeView(final Activity activity) {
        // Uses the user persisted in UserStore rather than currLoginedUser.
        final UGUser user = UserStore.getInstance().getLoginedUser();
        if (user == null) {
            Log.e("UGSDK", "openOfficeView failed. user not login");
            return;
        }

        ResourceUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                UGLoadingUtils.showLoading(activity);
            }
        });
        UserApi.getOfficeToken(user.getUid(), user.getToken(), DeviceUtils.getDeviceID(activity), DeviceUtils.getFirebaseToken(activity, user.getUid()), new IApiListener<String>() {
            @Override
            public void onSuccess(final String data) {
                Log.d("UGSDK", "get office token success.");

                ResourceUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        UGLoadingUtils.hideLoading();


                        String language ;
                        if(SDKManager.getInstance().getCurrentLanguage() != null && !TextUtils.isEmpty(SDKManager.getInstance().getCurrentLanguage())){
                            language = SDKManager.getInstance().getCurrentLanguage();
                        }else{
                            language = "en";
                        }

                        // The token goes into the URL with its first and last four characters
                        // swapped.
                        String token = anonymizeString(data);

                        String officeParams = Base64.encode(String.format("token=%s&appid=%s&deviceOS=%s&uid=%s&language=%s&version=%s",
                                token, GlobalConfig.getInstance().getAppID(),"android",user.getUid(),
                                language, ""+ GlobalConfig.getInstance().getLocalSDKVersionName()));
                        String url = String.format("https://www.sample-host.example/#/?officeParams=%s", officeParams);

                        UGInitParams initParams = SDKManager.getInstance().getUgInitParams();
                        // Sandbox init params add the gotouat=1 flag to the same URL.
                        if(initParams != null && initParams.isSandBox())
                            url = String.format("https://www.sample-host.example/#/?officeParams=%s&gotouat=1",officeParams);
                        Log.d("UGSDK", "openOfficeView url:" + url);
                        // ACTION_VIEW with an https URI lets the system pick an app that can open
                        // the link.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        activity.startActivity(intent);
                    }
                });
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                Log.d("UGSDK", "get office token failed. code:" + errorCode + "; msg:" + errorMsg);
                ResourceUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        UGLoadingUtils.hideLoading();
                    }
                });
            }
        });
    }

    public void showGooglePlayStore(Activity context,String markURL){
        UGCommunityActivity.showGooglePlayStore(context,markURL);
    }

    /**
     * Checks the platform power-save mode first, then, for two specific manufacturers, reads their
     * own settings; any exception while reading them results in false.
     */
    public boolean isPowerSaveModeCompat(Activity activity) {
        int extraSystem = 0;
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            //小米
            extraSystem = 2;
        } else if (Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
            //华为
            extraSystem = 1;
        }
        final PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (powerManager.isPowerSaveMode()) {
            return true;
        }
        // Other manufacturers rely on the platform check alone.
        if (extraSystem == 0) {
            return false;
        }
        try {
            if (extraSystem == 1) {
                // Settings.System.getInt throws when the setting is absent, which the catch below
                // turns into false.
                int mode = Settings.System.getInt(activity.getContentResolver(), "SmartModeStatus");
                if (mode == 4) {
                    return true;
                } else if (mode == 1) {
                    // A value of 1 defers to a system property; any other value except 4 falls
                    // through to false.
                    String value = getSystemProperty("sys.super_power_save");
                    return "true".equals(value);
                }
            } else if (extraSystem == 2) {
                int powerSaveMode = Settings.System.getInt(activity.getContentResolver(),
                        "POWER_SAVE_MODE_OPEN");

                if (powerSaveMode == 1) {
                    return true;
                }
            }

        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Reads a system property by reflection through android.os.SystemProperties.get; returns null
     * if the class, method or call fails.
     */
    public String getSystemProperty(String key) {

        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("get", String.class);
            return (String) method.invoke(null, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Forwards resume to the pay plugin and removes shown notifications.
     */
    public void onResume(Activity activity) {
        Log.d("UGSDK", "onResume called in SDKManager");
        UGPay.getInstance().onResume(activity);
        UGPushAlarmManager.removeNotification(activity);
    }

    public void onDestroy(Context context) {
        UGPay.getInstance().onDestroy(context);
    }

    /**
     * Clears the current and stored user and notifies the listener; unlike logout it does not set
     * the logout flag or call the login manager.
     */
    public void onLogout() {
        Log.d("UGSDK", "sdk on logout called");
        currLoginedUser = null;
        UserStore.getInstance().deleteLoginedUser();
        if (listener != null) {
            listener.onLogout();
        }
    }

    /**
     * Common end point for every login path. The account state chooses among three outcomes: state
     * 0 shows a dialog and leaves no one logged in, state 1 completes the login, and any other
     * state offers to cancel a pending deletion before logging in.
     */
    public void onLoginSuccess(final int loginType, final UGUser loginResult) {
        Log.d("UGSDK", "sdk login success. login type:" + loginType + ";login result:" + loginResult.getUid());
        final Context context = loginActivity;
        switch (loginResult.getAccountStates()){
            case 0:
                // The deletion_confirm event is sent once per uid; a stored marker keyed by uid
                // stops repeats on later logins.
                if(StoreUtils.getString(context, "deletion_confirm_"+loginResult.getUid()).isEmpty()) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("uid", loginResult.getUid());
                    params.put("accountType", loginResult.getAccountType());
                    SDKManager.getInstance().onCustomEvent("deletion_confirm", (new JSONObject(params)).toString());
                    StoreUtils.putString(context, "deletion_confirm_"+loginResult.getUid(), "confirm");
                }
                String confirmString = ResourceUtils.getString(loginActivity, "R.string.ug_deleteAccount_login_title2");
                String confirmButtonString = ResourceUtils.getString(loginActivity, "R.string.ug_user_center_switch");

                // Account type 1 gets a different message and button text.
                if(loginResult.getAccountType() == 1) {
                    confirmString = ResourceUtils.getString(loginActivity, "R.string.ug_deleteAccount_login_title3");
                    confirmButtonString = ResourceUtils.getString(loginActivity, "R.string.ug_confirm_ok");
                }
                final String finalConfirmString = confirmString;
                final String finalConfirmButtonString = confirmButtonString;
                loginActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final ConfirmDialog confirmDialog = new ConfirmDialog(loginActivity, finalConfirmString);
                        confirmDialog.setTitle(" ", "", finalConfirmButtonString);
                        confirmDialog.setListener(new ConfirmDialog.IConfirmListener() {
                            @Override
                            public void onConfirm() {
                                confirmDialog.dismiss();
                                //匿名用户，点击切换，调用switchID生成新的ID
                                if(loginResult.getAccountType() == 1){
                                    // For an account of type 1, a new UID is generated before the
                                    // login screen opens.
                                    GUtils.genNewUID(context);
                                }
                                context.startActivity(new Intent(context, LoginActivity.class));
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        confirmDialog.show(false, false);
                    }
                });
                break;
            case 1:
                // Persists the user, adds it to the saved accounts and clears the logout and
                // first-open flags before any callbacks run.
                currLoginedUser = loginResult;
                UserStore.getInstance().saveLoginedUser(currLoginedUser);
                UserStore.getInstance().saveAllUser(currLoginedUser);
                UserStore.getInstance().saveLogout(false);
                UserStore.getInstance().saveFirstOpen(false);

                // Opens the upgrade screen only for account type 1 when showUpgradeTip is still
                // set, which auto and guest logins clear first.
                if (loginResult.getAccountType() == 1 && showUpgradeTip && loginActivity != null)/**匿名登录**/ {
                    Intent intent = new Intent(loginActivity, VisitorUpgradeActivity.class);
                    intent.putExtra("fromLogin", true);
                    loginActivity.startActivityForResult(intent, RC_UPGRADE);
                }
                // Wrapped so that failing to show the success tip does not stop the remaining
                // login steps.
                try {
                    if(loginActivity == null){
                        loginActivity =  (Activity) ApplicationHolder.getCurrApplication().getApplicationContext();
                    }
                    ResourceUtils.showTip(loginActivity, "R.string.ug_login_success");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                showUpgradeTip = true;
                if (loginResult.isNewAccount()) {
                    UGAnalytics.getInstance().onRegister(loginResult);
                }
                Log.d("UGSDK", "sdk UGHelperManager updateUserInfo");
                UGHelperManager.getInstance().updateUserInfo(null);
                UGAnalytics.getInstance().onLogin(loginResult);

                // The community check and the five-minute online clock start on every state-1
                // login.
                getIsHaveNewCommunity();
                startOnlineClock();

                if (listener != null) {
                    //登录成功
                    listener.onLoginSuccess(currLoginedUser);

                    // A deep link received before a listener existed is delivered here once and
                    // then cleared.
                    String deepLinkString = this.deepLinkString;
                    if(deepLinkString != null && deepLinkString.length() > 0){
                        listener.onDeepLinkCallBack(this.deepLinkString);

                        this.deepLinkString = "";
                    }
                // A stored unread-message record is acted on only when its uid matches the
                // logged-in user and its flag is true; then the listener is told and customer
                // service opens.
                String  unreadMsg = UserStore.getInstance().hasUnreadMsg();
                    try {
                        if (!TextUtils.isEmpty(unreadMsg)) {
                            JSONObject unreadJson = new JSONObject(unreadMsg);
                            String uid = unreadJson.getString("uid");
                            boolean hasMsg = unreadJson.getBoolean("hasUnReadMsg");

                            if(currLoginedUser.getUid().equals(uid) && hasMsg){
                                listener.unreadMsgArrived();
                                openCustomerService(loginActivity);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Confirming sends a request with value "2" for this uid and a deletion_cancel event,
            // sets the state to 1 and calls onLoginSuccess again, which then takes the state-1
            // path.
            default:
                // 账号处于删除流程中，可选择取消删除并继续登录
                loginActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final ConfirmDialog confirmDialog = new ConfirmDialog(loginActivity,
                                ResourceUtils.getString(loginActivity, "R.string.ug_deleteAccount_login_title"));
                        confirmDialog.setTitle(" ",
                                ResourceUtils.getString(loginActivity, "R.string.ug_user_center_switch"),
                                ResourceUtils.getString(loginActivity, "R.string.ug_login_title"));
                        confirmDialog.setListener(new ConfirmDialog.IConfirmListener() {
                            @Override
                            public void onConfirm() {
                                confirmDialog.dismiss();
                                UserApi.userAccountDelete(loginResult.getUid(), "2", new IApiListener() {
                                    @Override
                                    public void onSuccess(Object data) {
                                    }

                                    @Override
                                    public void onFailed(int errorCode, String errorMsg) {
                                    }
                                });
                                Map<String, Object> params = new HashMap<String, Object>();
                                params.put("uid", loginResult.getUid());
                                params.put("accountType", loginResult.getAccountType());
                                SDKManager.this.onCustomEvent("deletion_cancel", (new JSONObject(params)).toString());
                                loginResult.setAccountStates(1);
                                SDKManager.this.onLoginSuccess(loginType, loginResult);
                            }

                            @Override
                            public void onCancel() {
                                // Declining returns to the full login screen without storing the
                                // user.
                                context.startActivity(new Intent(context, LoginActivity.class));
                            }
                        });
                        confirmDialog.show(true, false);
                    }
                });
                break;
        }
    }

    /**
     * Drops the stored user and reports code 1 to the listener whatever error code was passed.
     */
    public void onLoginFailed(int loginType, int errorCode, String errorMsg) {
        Log.e("UGSDK", "sdk login failed. login type:" + loginType + ";error msg:" + errorMsg);
        UserStore.getInstance().deleteLoginedUser();
        if (listener != null) {
            listener.onLoginFailed(1, errorMsg);
        }
    }

    public void onLoginCancel() {
        if (listener != null) {
            listener.onLoginCancel();
        }
    }

    public void onOpenUserCenterFailed(int errorCode, String errorMsg) {
    }

    /**
     * Replaces the current user with the upgraded one and saves it, without repeating the other
     * login steps.
     */
    public void onUpgradeSuccess(int loginType, UGUser loginResult) {
        Log.d("UGSDK", "sdk visitor upgrade success. login type:" + loginType + ";login result:" + loginResult.getUid());
        currLoginedUser = loginResult;
        UserStore.getInstance().saveLoginedUser(currLoginedUser);
        UserStore.getInstance().saveAllUser(currLoginedUser);
        if (listener != null) {
            listener.onUpgradeSuccess(currLoginedUser);
        }
    }

    /**
     * Runs the seven-day purchase check before notifying the listener and analytics.
     */
    public void onPaySuccess(UGOrder order) {
        Log.d("UGSDK", "sdk pay success");

        //检查购买事件
        on7DayPurchase();

        if (listener != null) {
            listener.onPaySuccess(order);
        }
        UGAnalytics.getInstance().onPurchase(order);
    }

    /**
     * Sends tiered purchase events (5, 10, 20, 30) at most once each per user. The last stored
     * tier trims already-sent events from the list; the server total then trims tiers not reached
     * and stores the new highest tier.
     */
    public void on7DayPurchase(){
        Log.d("UGSDK", "sdk on7DayPurchase begin");
        // Reads the last tier stored for this uid.
        String event7DayPurchaseName = UserStore.getInstance().getStringToStoreUtils("PurchaseEventName"+currLoginedUser.getUid());

        Log.d("UGSDK", "sdk on7DayPurchase event7DayPurchaseName"+event7DayPurchaseName);

        // The top tier has already been recorded, so nothing is left to send.
        if(event7DayPurchaseName.equals("purchase_30")){
            Log.d("UGSDK", "sdk on7DayPurchase end1");

            //最大级别事件已经触发，则忽略后续流程
            return;
        }

        ArrayList<String> eventNames = new ArrayList<>();
        eventNames.add("purchase_5");
        eventNames.add("purchase_10");
        eventNames.add("purchase_20");
        eventNames.add("purchase_30");

        // Removes tiers already sent, highest index first so earlier removals don't shift later
        // positions; for "purchase_10", removing index 1 then 0 leaves purchase_20 and
        // purchase_30.
        if (eventNames.contains(event7DayPurchaseName)) {
            if(event7DayPurchaseName.equals("purchase_5"))
                eventNames.remove(0);
            else if (event7DayPurchaseName.equals("purchase_10")){
                eventNames.remove(1);
                eventNames.remove(0);
            }else if(event7DayPurchaseName.equals("purchase_20")){
                eventNames.remove(2);
                eventNames.remove(1);
                eventNames.remove(0);
            }
        }
        Log.d("UGSDK", "sdk on7DayPurchase all eventNames"+eventNames.toString());

        UserApi.getTotalRecharge(currLoginedUser.getUid(), new IApiListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject dataObj = response.optJSONObject("data");
                    Double totalRecharge = null;
                    int is7days = 0;
                    // Without a data object is7days stays 0, so the check below skips the block
                    // and totalRecharge is never read.
                    if (null != dataObj) {
                        totalRecharge = dataObj.optDouble("totalRecharge", 0);
                        is7days = dataObj.optInt("is7days",0);
                    }
                    Log.e("UGSDK", ""+is7days);
                    Log.e("UGSDK", ""+totalRecharge);
                    if(is7days == 1) {
                        String eventName = "purchase_30";
                        // A total of at least 29.99 keeps every remaining tier; lower totals
                        // remove the tiers above the one reached, and totals under 4.99 return
                        // without storing anything.
                        if (totalRecharge >= 29.99) {

                        } else {
                            if (totalRecharge >= 19.99) {
                                eventName = "purchase_20";
                                eventNames.remove("purchase_30");
                            } else if (totalRecharge >= 9.99) {
                                eventName = "purchase_10";
                                eventNames.remove("purchase_20");
                                eventNames.remove("purchase_30");
                            } else if (totalRecharge >= 4.99) {
                                eventName = "purchase_5";
                                eventNames.remove("purchase_10");
                                eventNames.remove("purchase_20");
                                eventNames.remove("purchase_30");
                            } else {
                                Log.d("UGSDK", "sdk on7DayPurchase end2");
                                return;
                            }
                        }

                        Log.d("UGSDK", "sdk on7DayPurchase now eventName "+eventName);
                        Log.d("UGSDK", "sdk on7DayPurchase last all eventNames"+eventNames.toString());


                        // For example, stored "purchase_10" and a total of 25.0: the list was
                        // trimmed to purchase_20 and purchase_30, the 19.99 branch removes
                        // purchase_30, so purchase_20 is stored and sent once.
                        UserStore.getInstance().saveStringToStoreUtils("PurchaseEventName"+currLoginedUser.getUid(), eventName);
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("uid", currLoginedUser.getUid());
                        params.put("totalRecharge", totalRecharge);

                        // Can send several events at once; with nothing stored and a total of 35.0
                        // all four are sent.
                        for (String name: eventNames) {
                            Log.d("UGSDK", "sdk on7DayPurchase this eventName "+name);
                            UGAnalytics.getInstance().onCustomEvent(name,params);
                        }
                        Log.d("UGSDK", "sdk on7DayPurchase end3");
                    }
                } catch (Exception e) {
                    Log.e("UGSDK", "response parse failed with exception.", e);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
            }
        });
    }


    /**
     * Reports code 1 to the listener whatever error code was passed.
     */
    public void onPayFailed(int errorCode, String errorMsg) {
        Log.d("UGSDK", "sdk pay failed. code:" + errorCode + ";msg:" + errorMsg);
        if (listener != null) {
            listener.onPayFailed(1, errorMsg);
        }
    }

    /**
     * Uses the callback stored by the latest share call.
     */
    public void onShareSuccess(int thirdParty) {
        if (shareResultListener != null) {
            shareResultListener.onShareSuccess(thirdParty);
        }
    }

    public void onShareFailed(int errorCode, int thirdParty, String errorMsg) {
        if (shareResultListener != null) {
            shareResultListener.onShareFailed(errorCode, thirdParty, errorMsg);
        }
    }

    public UGUser getLoginedUser() {
        return currLoginedUser;
    }

    /**
     * Returns "" when no supported language was set, which callers turn into "en".
     */
    public String getCurrentLanguage() {

        return (this.currentLanguage == null)?"":this.currentLanguage;
    }

    private String deepLinkString;
    private String pushMessageID;
    /**
     * Delivers the deep link at once when a listener exists, otherwise keeps it for
     * onLoginSuccess, and reports the push message ID with the stored user's uid and push token.
     * Null arguments become empty strings.
     */
    public void setDeepLinkString(String deepLinkString,String pushMessageID) {
        this.deepLinkString = (deepLinkString == null)?"":deepLinkString;

        this.pushMessageID = (pushMessageID == null)?"":pushMessageID;

        if (listener != null) {
            //有DeepLink回调
            listener.onDeepLinkCallBack(this.deepLinkString);
            this.deepLinkString = "";
        }

        Log.d("UGSDK", "sendPushEvent pushMessageID = " + pushMessageID);

        // With no stored user the push event is sent with an empty uid.
        String uid = "";
        if (UserStore.getInstance().getLoginedUser() != null)
            uid = UserStore.getInstance().getLoginedUser().getUid();
        // The token lookup runs twice; a null result is replaced by an empty string.
        String  firebaseToken = DeviceUtils.getFirebaseToken(ApplicationHolder.getCurrApplication().getApplicationContext(), uid) != null ? DeviceUtils.getFirebaseToken(ApplicationHolder.getCurrApplication().getApplicationContext(), uid) : "";
        UserApi.sendPushEvent(this.pushMessageID,uid , firebaseToken,new IApiListener() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * An "elva" extra equal to "yes" passes the bundle's uid to the help manager as an
     * unread-message arrival; a UGDeepLink extra is only logged.
     */
    public void onNewIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("elva") && "yes".equals(bundle.getString("elva"))) {
            UGHelperManager.getInstance().onUnReadMessageArrived(bundle.getString("uid"));
        }
        if (intent.hasExtra("UGDeepLink")) {
            Log.d("UGSDK", "bundle UGDeepLink data: " + intent.getStringExtra("UGDeepLink"));
        }
    }

    /**
     * Creation handles the launch intent the same way as a new intent; savedInstanceState is not
     * used.
     */
    public void onCreate(Intent intent, Bundle savedInstanceState) {
        onNewIntent(intent);
    }


    /**
     * Forwards to the listener stored by the latest getProductList call; results without one are
     * dropped.
     */
    public void onQuerySuccess(ArrayList<UGProduct> productList) {
        if (productQueryListener != null) {
            productQueryListener.onQuerySuccess(productList);
        }
    }

    public void onQueryFailed(int errorCode, String errorMessage) {
        if (productQueryListener != null) {
            productQueryListener.onQueryFailed(errorCode, errorMessage);
        }
    }

}
