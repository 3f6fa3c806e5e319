/*
 * Every path through this activity ends in finish() and one report to UGLoginManager: a bad
 * redirect, a failed exchange, a failed login or bind, or a success. The loading indicator is
 * shown only once a usable code is present. It is hidden on each result path, since fail() hides
 * it even if it was never shown.
 */
package com.zentenix.sdk.service.login.tiktok;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.DeviceUtils;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.service.login.UGLoginManager;
import com.zentenix.sdk.ui.utils.UGLoadingUtils;

import org.json.JSONObject;

/**
 * Opened by the TikTok app through the redirect URI (R.string.tiktok_redirectUri) with "code" and
 * "state" ("login" or "bind", as TikTokLogin asked) or "error" in its query. The code is exchanged
 * on the server for the TikTok user, who is then logged in (type 6) or bound to the logged-in user.
 * The result goes to UGLoginManager; the activity then finishes.
 */
public class TikTokEntryActivity extends Activity {

    /**
     * Set in onCreate before any early failure, so fail() always knows whether to report a bind or
     * a login.
     */
    private boolean bind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        String code = uri == null ? null : uri.getQueryParameter("code");
        bind = uri != null && "bind".equals(uri.getQueryParameter("state"));
        // With no URI a fixed message makes the check below fail. With a URI but no error
        // parameter, error is null.
        String error = uri == null ? "no auth response" : uri.getQueryParameter("error");
        Log.d("UGSDK", "tiktok auth response. state bind:" + bind + "; error:" + error);

        // Example: "?code=abc&state=login" has no error and a code, so it goes on.
        // "?error=access_denied" fails with -1.
        if (!TextUtils.isEmpty(error) || TextUtils.isEmpty(code)) {
            String desc = uri == null ? null : uri.getQueryParameter("error_description");
            // The error description, when present, is preferred over the bare error value.
            fail(-1, "tiktok auth failed:" + (TextUtils.isEmpty(desc) ? error : desc));
            return;
        }

        UGLoadingUtils.showLoading(this);
        String redirectUri = ResourceUtils.getString(this, "R.string.tiktok_redirectUri");
        // The same redirect URI resource is sent with the code, since OAuth ties a code exchange
        // to the redirect URI it was issued for.
        UserApi.getTikTokUserInfoV2(code, redirectUri, "omniGame", new IApiListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // A missing data object or openId counts as a parse failure with code 4.
                String openId = data == null ? "" : data.optString("openId");
                if (TextUtils.isEmpty(openId)) {
                    fail(4, "tiktok user info response parse failed");
                    return;
                }
                String displayName = data.optString("displayName");
                if (bind) {
                    doBind(openId, displayName);
                } else {
                    doLogin(openId, displayName);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                fail(errorCode, errorMsg);
            }
        });
    }

    private void doLogin(String openId, String displayName) {
        // Logs in as type 6 with the openId as the uid and the display name. The openId also keys
        // the Firebase token.
        UserApi.platformLogin(6, openId, displayName, null, DeviceUtils.getDeviceID(this),
                DeviceUtils.gaId, DeviceUtils.getFirebaseToken(this, openId), new IApiListener<UGUser>() {
                    @Override
                    public void onSuccess(final UGUser data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UGLoadingUtils.hideLoading();
                                // This activity closes first. UGLoginManager then closes the
                                // screen that started the login, if that login is still pending.
                                finish();
                                UGLoginManager.getInstance().onLoginSuccess(6, data);
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        fail(code, msg);
                    }
                });
    }

    private void doBind(String openId, String displayName) {
        UGUser user = SDKManager.getInstance().getLoginedUser();
        // A bind needs a logged-in account. Without one it fails before any server call.
        if (user == null) {
            fail(-1, ResourceUtils.getString(this, "R.string.ug_upgrade_failed_no_login"));
            return;
        }
        UserApi.upgradeThirdParty(user, 6, displayName, openId, new IApiListener<UGUser>() {
            @Override
            public void onSuccess(final UGUser data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UGLoadingUtils.hideLoading();
                        finish();
                        UGLoginManager.getInstance().onBindUserSuccess(6, data);
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                fail(code, msg);
            }
        });
    }

    /** Any thread. A login failure is shown here; a bind failure is shown by the bind screen. */
    private void fail(final int code, final String msg) {
        Log.e("UGSDK", "tiktok " + (bind ? "bind" : "login") + " failed. code:" + code + "; msg:" + msg);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UGLoadingUtils.hideLoading();
                finish();
                // Bind failures are only handed on, with no tip shown here.
                if (bind) {
                    UGLoginManager.getInstance().onBindUserFailed(6, code, msg);
                    return;
                }
                // With code 1 the server's message is shown as is, except the exact banned text,
                // which gets its own string. Any other code shows the generic failure string.
                if (code == 1 && "the user now is banned".equals(msg)) {
                    ResourceUtils.showTip(TikTokEntryActivity.this, "R.string.ug_login_banned");
                } else {
                    ResourceUtils.showTip(TikTokEntryActivity.this, code == 1 ? msg : "R.string.ug_login_failed");
                }
                // Also reached for redirect errors. UGLoginManager drops it unless a type 6 login
                // is pending.
                UGLoginManager.getInstance().onLoginFailed(6, code, msg);
            }
        });
    }
}
