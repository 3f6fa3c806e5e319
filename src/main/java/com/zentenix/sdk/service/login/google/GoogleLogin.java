/*
 * Drives Google Sign-In both to log in and to bind a Google account to the current SDK user, then
 * sends the result to the SDK backend. init builds a GoogleSignInClient that asks for an ID token
 * for the configured web client ID. login and bindUser init lazily, keep a weak reference to the
 * activity, sign out any cached account, register activityListener and start the sign-in intent
 * with their own request code. The listener uses that code to route the returned intent to
 * handleLoginResult or handleBindResult, which unwrap the account and pass it to verify (backend
 * login) or bind (upgrade of the logged-in user). Results, failures included, go to
 * UGLoginManager.
 */
package com.zentenix.sdk.service.login.google;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.app.GlobalConfig;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.DeviceUtils;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.service.login.ILoginComponent;
import com.zentenix.sdk.service.login.UGLoginManager;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;
import com.zentenix.sdk.ui.base.DefaultActivityListener;
import com.zentenix.sdk.ui.base.IActivityListener;
import com.zentenix.sdk.ui.utils.UGActivityHelper;

import java.lang.ref.WeakReference;

/**
 * google login component
 */
public class GoogleLogin implements ILoginComponent {

    /**
     * Request codes passed to startForActivity; activityListener compares against them to tell a
     * login result from a bind result, so the two values must stay different.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_BIND_USER = 9002;

    /**
     * Set by login and bindUser just before the sign-in intent starts, then read by verify and
     * bind when the result arrives; it is null until one of them has run, and the weak reference
     * lets the activity be collected meanwhile.
     */
    private WeakReference<BaseFragmentActivity> activityRef;

    /**
     * True only after the client has been built, so login and bindUser can detect a failed init
     * and retry it; volatile makes the flag visible across threads.
     */
    private volatile boolean inited = false;

    /**
     * Null until init succeeds; logout before that throws, and the exception is only logged there.
     */
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * resultCode is not checked; cancellation and errors surface through the Task in the handlers
     * instead.
     */
    private IActivityListener activityListener = new DefaultActivityListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Log.d("UGSDK", "onActivityResult called in " +
                    "google login plugin." +
                    "requestCode:" + requestCode);

            // Any other request code, for example from another component on the same activity, is
            // ignored.
            if (requestCode == RC_SIGN_IN) {
                handleLoginResult(data);
            }else if (requestCode == RC_BIND_USER){
                handleBindResult(data);
            }
        }
    };

    @Override
    public void init(Activity activity) {
        try {
            if (inited) {
                Log.w("UGSDK", "GoogleLogin init already. just ignore.");
                return;
            }

            // A null or empty ID returns without setting inited and without reporting; the caller
            // sees the failure through its second inited check.
            String webClientID = GlobalConfig.getInstance().getGoogleWebClientID();
            if (TextUtils.isEmpty(webClientID)) {
                Log.e("UGSDK", "GoogleLogin init failed. google web client id is not set in manager console.");
                return;
            }

            Log.d("UGSDK", "begin to call google login component. curr web client id:" + webClientID);
            // requestIdToken makes the returned account carry an ID token, which verify sends to
            // the backend.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(webClientID)
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);

            inited = true;

        }catch (Exception e){
            Log.e("UGSDK", "GoogleLogin init failed with exception.", e);
            // Any exception leaves inited false, so the next login or bindUser call runs init
            // again.
            inited = false;
            e.printStackTrace();
        }
    }

    @Override
    public void login(BaseFragmentActivity activity) {
        try {
            Log.d("UGSDK", "GoogleLogin login called.");

            if (!inited) {
                Log.d("UGSDK", "google not inited. just call init to retry");
                init(activity);
            }

            // Re-checked because the retry may also fail; then the login is reported failed with
            // code -1 and no intent is started.
            if (!inited) {
                Log.e("UGSDK", "google login init failed.");
                UGLoginManager.getInstance().onLoginFailed(3, -1, "google login init failed.");
                return;
            }

            // Stored before launching so the result handlers can reach this activity; it replaces
            // any earlier reference.
            activityRef = new WeakReference<>(activity);

            //signout first before call login
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
            // The Task from signOut is not awaited, so sign-out and the sign-in intent below run
            // concurrently.
            if (account != null) {
                mGoogleSignInClient.signOut();
            }
            // Must be registered before the intent starts so the result reaches this component; it
            // is added again on every call.
            activity.getListeners().addListener(activityListener);
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            UGActivityHelper.startForActivity(activity, signInIntent, RC_SIGN_IN);

        } catch (Exception e) {
            Log.e("UGSDK", "GoogleLogin login failed with exception.", e);
            e.printStackTrace();
            // Any failure up to and including starting the intent is reported as a login failure
            // with the exception message.
            UGLoginManager.getInstance().onLoginFailed(3, -1, "google login failed with exception:" + e.getMessage());
        }
    }

    @Override
    public void logout(Activity activity) {
        try {
            // The completion listener is tied to the activity and only logs; signOut failures are
            // not reported to the manager.
            mGoogleSignInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Log.d("UGSDK", "google logout complete.");
                }
            });
        } catch (Exception e) {
            Log.e("UGSDK", "GoogleLogin logout failed with exception.", e);
            e.printStackTrace();
        }
    }

    @Override
    public void bindUser(BaseFragmentActivity activity) {
        try {
            Log.d("UGSDK", "GoogleLogin bindUser called.");

            if (!inited) {
                Log.d("UGSDK", "google not inited. just call init to retry");
                init(activity);
            }

            if (!inited) {
                Log.e("UGSDK", "google bindUser init failed.");
                UGLoginManager.getInstance().onBindUserFailed(3, -1, "google bindUser init failed.");
                return;
            }

            activityRef = new WeakReference<>(activity);

            //signout first before call bind
            GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(activity);
            // Unlike login, this signs out through logout, which also logs completion.
            if (acct != null) {
                Log.d("UGSDK", "google login success. google open id:" + acct.getId());
                logout(activity);
            }
            activity.getListeners().addListener(activityListener);
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            // RC_BIND_USER sends the result to handleBindResult instead of handleLoginResult.
            UGActivityHelper.startForActivity(activity, signInIntent, RC_BIND_USER);

        } catch (Exception e) {
            Log.e("UGSDK", "GoogleLogin bind failed with exception.", e);
            e.printStackTrace();
            UGLoginManager.getInstance().onBindUserFailed(3, -1, "google bind failed with exception:" + e.getMessage());
        }
    }

    private void handleLoginResult(Intent data ){
        try {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // getResult throws ApiException when sign-in failed or was cancelled, which is caught
            // below; other exceptions are not caught here.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            Log.d("UGSDK", "google login result. open id: " + account.getId() + "; " +
                    "account:" + account.getAccount() + ";" + account.getDisplayName());

            // verify only proceeds if activityRef still holds a live, non-finishing activity.
            verify(account);

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.e("UGSDK", "signInResult:failed code=" + e.getStatusCode(), e);
            // The status code is only logged; the manager gets -1 and the message.
            UGLoginManager.getInstance().onLoginFailed(3, -1, "google login handle login result failed with exception:" + e.getMessage());
        }
    }

    private void handleBindResult(Intent data ){
        try {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            GoogleSignInAccount account = task.getResult(ApiException.class);
            Log.d("UGSDK", "google bind result. open id: " + account.getId() + "; " +
                    "account:" + account.getAccount() + ";" + account.getDisplayName());

            bind(account);

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.e("UGSDK", "signInResult:failed code=" + e.getStatusCode(), e);
            // A sign-in failure during binding goes to onBindUserFailed with code -1.
            UGLoginManager.getInstance().onBindUserFailed(3, -1, "google login handle login result failed with exception:" + e.getMessage());
        }
    }
    /**
     * Attaches this Google account's display name and id to the logged-in SDK user through
     * UserApi.upgradeThirdParty, with no ID token. A loading indicator is shown and hidden again
     * on every path that follows. If no user is logged in, the bind fails at once with a localized
     * tip. If the activity is gone or finishing, nothing is shown or reported to the manager.
     */
    private void bind(GoogleSignInAccount account){
        final BaseFragmentActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            activity.showLoading();

            Log.d("UGSDK", "begin to call verify in google login component");
            final UGUser user = SDKManager.getInstance().getLoginedUser();
            // Binding needs an existing session; without one no request is sent.
            if(user == null){
                activity.hideLoading();
                ResourceUtils.showTip(activity, "R.string.ug_upgrade_failed_no_login");
                UGLoginManager.getInstance().onBindUserFailed(3, -1, ResourceUtils.getString(activity, "R.string.ug_upgrade_failed_no_login"));
                return;
            }
            
            UserApi.upgradeThirdParty(user, 3, account.getDisplayName(), account.getId(), new IApiListener<UGUser>() {
                @Override
                public void onSuccess(final UGUser data) {
                    // runOnUiThread runs the block on the activity's UI thread, inline if already
                    // there, before touching the loading view and the manager.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideLoading();
                            UGLoginManager.getInstance().onBindUserSuccess(3, data);
                        }
                    });
                }

                @Override
                public void onFailed(final int code, final String msg) {
                    Log.e("UGSDK", "google bind failed. code:" + code + "; msg:" + msg);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideLoading();

                            // Example: code 1 shows and reports the server msg; code 53 shows and
                            // reports the localized text; code 7 shows the generic bind-failed tip
                            // but still reports msg.
                            String showMsg = msg;
                            if(code == 1) {
                                ResourceUtils.showTip(activity, msg);
                            }else if(code == 53){
                                // google account already bound to another user
                                showMsg = ResourceUtils.getString(activity, "R.string.ug_google_has_been_used");
                                ResourceUtils.showTip(activity, showMsg);
                            }else{
                                ResourceUtils.showTip(activity, "R.string.ug_user_bind_failed");
                            }
                            // The manager always receives 1 as the error code here, whatever code
                            // the server returned.
                            UGLoginManager.getInstance().onBindUserFailed(3, 1, showMsg);
                        }
                    });
                }
            });
        }else{
            Log.e("UGSDK", "GoogleLogin verify failed. activity is null");
        }
    }
    /**
     * Logs in to the SDK backend with the Google id, display name and ID token plus device id,
     * advertising id and Firebase token, then reports to UGLoginManager on the UI thread. On
     * failure it also signs out of Google before the next attempt. If the activity is gone or
     * finishing, the outcome is only logged and the manager is not told.
     */
    private void verify(GoogleSignInAccount account){
        final BaseFragmentActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            // Hidden again in both callbacks before the manager is notified.
            activity.showLoading();

            Log.d("UGSDK", "begin to call verify in google login component");
            UserApi.platformLogin(3,
                    account.getId(),
                    account.getDisplayName(),
                    account.getIdToken(),
                    DeviceUtils.getDeviceID(activity),
                    DeviceUtils.gaId,
                    DeviceUtils.getFirebaseToken(activity, account.getId()),
                    new IApiListener<UGUser>() {
                @Override
                public void onSuccess(final UGUser data) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideLoading();
                            UGLoginManager.getInstance().onLoginSuccess(3, data);
                        }
                    });
                }

                @Override
                public void onFailed(final int code, final String msg) {
                    Log.e("UGSDK", "google login failed. code:" + code + "; msg:" + msg);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideLoading();

                            // Example: code 1 with msg "the user now is banned" shows the
                            // localized banned tip; code 1 with any other msg shows msg itself;
                            // any other code shows the generic login-failed tip.
                            if(code == 1) {
                                if(msg.equals("the user now is banned")){
                                    ResourceUtils.showTip(activity, "R.string.ug_login_banned");
                                }else{
                                    ResourceUtils.showTip(activity, msg);
                                }
                            }else{
                                ResourceUtils.showTip(activity, "R.string.ug_login_failed");
                            }
                            Log.w("UGSDK", "google login failed. begin try to logout from google for next login.");
                            // Signs out after a failed backend login; the manager then gets error
                            // code 1 and the raw msg, whatever code the server sent.
                            GoogleLogin.this.logout(activity);
                            UGLoginManager.getInstance().onLoginFailed(3, 1, msg);
                        }
                    });
                }
            });
        }else{
            Log.e("UGSDK", "GoogleLogin verify failed. activity is null");
        }
    }
}
