/*
 * Sends account, login, email-code, binding and a few related server calls as asynchronous
 * requests, and reports each outcome through an IApiListener. Each public method checks its input
 * where a rule applies, then builds an ApiRequest with string form parameters and sends it. An
 * IResponseCallback maps the JSON reply. Server and transport failures are passed on unchanged,
 * local check failures use code 1, and most parse failures use code 3 or 4. Every call that yields
 * a signed-in user passes the reply through parseLoginResult, which reads the reply's data object
 * into a UGUser. The class holds no state; besides its arguments it reads UGAnalytics,
 * GlobalConfig and an app string resource for extra request values.
 */
package com.zentenix.sdk.api.impl;

import android.text.TextUtils;

import com.zentenix.sdk.api.ApiRequest;
import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.IResponseCallback;
import com.zentenix.sdk.app.ApplicationHolder;
import com.zentenix.sdk.app.GlobalConfig;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.config.UGConfig;
import com.zentenix.sdk.data.UGDevice;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.plugin.analytics.UGAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All public members are static and return nothing, so callers get results only through the
 * listener they pass in.
 */
public class UserApi {

    // /user/init
    public static void init(UGDevice ugDevice, IApiListener<UGConfig> listener) {
        // Device fields are sent as text: deviceOS and channelID are joined with "" to make
        // strings. By the same string concatenation, a null SDK version name would be sent as the
        // word null.
        new ApiRequest.Builder("/user/init")
                .addParam("deviceID", ugDevice.getDeviceID())
                .addParam("mac", ugDevice.getMac())
                .addParam("deviceType", ugDevice.getDeviceType())
                .addParam("deviceOS", ugDevice.getDeviceOS() + "")
                .addParam("deviceDpi", ugDevice.getDeviceDpi())
                .addParam("channelID", ugDevice.getChannelID() + "")
                .addParam("sdkClickVersion", "" + GlobalConfig.getInstance().getLocalSDKVersionName())
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject originResponse) {
                        try {
                            // optJSONObject gives null when data is missing or is not an object.
                            // That case and a JSONException thrown by UGConfig.fromJson both end
                            // in failure code 3 with the same message.
                            JSONObject responseInnerData = originResponse.optJSONObject("data");
                            if (responseInnerData == null) {
                                listener.onFailed(3, "user/init failed. response parse failed");
                                return;
                            }
                            UGConfig ugConfig = new UGConfig();
                            ugConfig.fromJson(responseInnerData);
                            listener.onSuccess(ugConfig);
                        } catch (JSONException e) {
                            Log.e("UGSDK", "user/init failed. response parse failed with exception.", e);
                            listener.onFailed(3, "user/init failed. response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        // Failures reported by ApiRequest keep their own code and message; every
                        // callback in this class forwards them the same way.
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    // /user/emailCode
    public static void sendEmailCodeForRegister(String email, IApiListener listener) {
        // The format check runs before any request, so a malformed address fails at once with code
        // 1. The message is the resource name string itself, not resolved text. A null email
        // throws NullPointerException from String.matches instead.
        if (!isEmailRule(email)) {
            listener.onFailed(1, "R.string.ug_email_format_error");
            return;
        }
        // Same endpoint as sendEmailCodeForReset; only validType differs, 2 here and 1 there.
        new ApiRequest.Builder("/user/emailCode")
                .addParam("email", email)
                .addParam("validType", "2")
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject originResponse) {
                        // The reply body is ignored and success is reported with a null value.
                        listener.onSuccess(null);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    // /user/emailCode
    public static void sendEmailCodeForReset(String email, IApiListener listener) {
        if (!isEmailRule(email)) {
            listener.onFailed(1, "R.string.ug_email_format_error");
            return;
        }
        // Same endpoint as sendEmailCodeForRegister, but with validType 1 instead of 2.
        new ApiRequest.Builder("/user/emailCode")
                .addParam("email", email)
                .addParam("validType", "1")
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject originResponse) {
                        listener.onSuccess(null);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    // /user/verifyEmailCode
    public static void verifyEmailCode(String email, String code, IApiListener listener) {
        // Only the email format is checked; the code is sent as given, and a null success value
        // means the server accepted it.
        if (!isEmailRule(email)) {
            listener.onFailed(1, "R.string.ug_email_format_error");
            return;
        }
        new ApiRequest.Builder("/user/verifyEmailCode")
                .addParam("email", email)
                .addParam("code", code)
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject originResponse) {
                        listener.onSuccess(null);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    // /user/changeEmail
    public static void changeEmail(String oldEmail, String email, String code, IApiListener listener) {
        // Only the new address is validated; oldEmail and code go to the server without any local
        // check.
        if (!isEmailRule(email)) {
            listener.onFailed(1, "R.string.ug_email_format_error");
            return;
        }
        new ApiRequest.Builder("/user/changeEmail")
                .addParam("oldEmail", oldEmail)
                .addParam("email", email)
                .addParam("code", code)
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject originResponse) {
                        listener.onSuccess(null);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    // /user/register
    public static void register(String email, String password, String code,
                                String deviceID, String gaid, String firebaseToken,
                                IApiListener<UGUser> listener) {
        // The password rule runs before the request, while the email is not checked here. Example:
        // abc123 passes, 123456 fails for being all digits, and abc12 fails for being too short,
        // each with code 1.
        if (!isPasswordRule(password)) {
            listener.onFailed(1, "R.string.ug_password_rule_error");
            return;
        }
        // channelID is fixed at "0". gaid, firebaseToken and the afid read from UGAnalytics become
        // "" when null or empty, so these keys are always present in the request.
        new ApiRequest.Builder("/user/register")
                .addParam("email", email)
                .addParam("password", password)
                .addParam("code", code)
                .addParam("deviceID", deviceID)
                .addParam("channelID", "0")
                .addParam("gaid", TextUtils.isEmpty(gaid) ? "" : gaid)
                .addParam("firebaseToken", TextUtils.isEmpty(firebaseToken) ? "" : firebaseToken)
                .addParam("afid", !TextUtils.isEmpty(UGAnalytics.getInstance().getAfId()) ? UGAnalytics.getInstance().getAfId() : "")
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject originResponse) {
                        // Email accounts parse with login type 2. A reply without data, uid or
                        // token gives null, which fails here with code 3, while most other login
                        // paths use 4.
                        UGUser ugUser = parseLoginResult(2, originResponse);
                        if (ugUser != null) {
                            listener.onSuccess(ugUser);
                        } else {
                            listener.onFailed(3, "login response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    // /user/upgrade
    public static void upgrade(UGUser ugUser, String email, String password, String code,
                               IApiListener<UGUser> listener) {
        // Uses the same password rule as register but does not check the email format. The
        // existing user's uid and token identify the account being upgraded.
        if (!isPasswordRule(password)) {
            listener.onFailed(1, "R.string.ug_password_rule_error");
            return;
        }
        new ApiRequest.Builder("/user/upgrade")
                .addParam("email", email)
                .addParam("password", password)
                .addParam("code", code)
                .addParam("uid", ugUser.getUid())
                .addParam("token", ugUser.getToken())
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject originResponse) {
                        // This local ugUser shadows the method parameter, so the listener receives
                        // the newly parsed account and not the one passed in.
                        UGUser ugUser = parseLoginResult(2, originResponse);
                        if (ugUser != null) {
                            listener.onSuccess(ugUser);
                        } else {
                            listener.onFailed(4, "upgrade response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    // /user/binding
    public static void upgradeThirdParty(final UGUser ugUser, final int accountType, String loginName, String accountId,
                                  final IApiListener<UGUser> listener) {
        // accountType is used twice: as the request parameter, and as the login type given to
        // parseLoginResult, which also takes it as the account type when the reply omits one. No
        // local check is done, and a null loginName is sent as "".
        new ApiRequest.Builder("/user/binding")
                .addParam("accountType", accountType + "")
                .addParam("accountId", accountId)
                .addParam("loginName", TextUtils.isEmpty(loginName) ? "" : loginName)
                .addParam("uid", ugUser.getUid())
                .addParam("token", ugUser.getToken())
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject originResponse) {
                        // Example: binding with accountType 5 and a reply that has no accountType
                        // yields a UGUser whose account type and login type are both 5.
                        UGUser ugUser = parseLoginResult(accountType, originResponse);
                        if (ugUser != null) {
                            listener.onSuccess(ugUser);
                        } else {
                            listener.onFailed(4, "upgrade response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    // /user/login
    public static void login(String email, String password,
                             String deviceID, String gaid, String firebaseToken,
                             IApiListener<UGUser> listener) {
        // No password or email check is made before logging in. The fixed channelID and the
        // empty-string fallbacks are the same as in register.
        new ApiRequest.Builder("/user/login")
                .addParam("email", email)
                .addParam("password", password)
                .addParam("deviceID", deviceID)
                .addParam("channelID", "0")
                .addParam("gaid", TextUtils.isEmpty(gaid) ? "" : gaid)
                .addParam("firebaseToken", TextUtils.isEmpty(firebaseToken) ? "" : firebaseToken)
                .addParam("afid", !TextUtils.isEmpty(UGAnalytics.getInstance().getAfId()) ? UGAnalytics.getInstance().getAfId() : "")
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject originResponse) {
                        // A reply without data, uid or token gives null and fails with code 4.
                        UGUser ugUser = parseLoginResult(2, originResponse);
                        if (ugUser != null) {
                            listener.onSuccess(ugUser);
                        } else {
                            listener.onFailed(4, "login response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    // /user/autoLogin
    public static void tokenLogin(final int loginType, String uid, String token,
                                  String deviceID, String firebaseToken,
                                  IApiListener<UGUser> listener) {
        // loginType is not sent to the server; it only labels the parsed user. firebaseToken is
        // passed as given, without the empty-string fallback the other login calls use.
        new ApiRequest.Builder("/user/autoLogin")
                .addParam("deviceID", deviceID)
                .addParam("token", token)
                .addParam("uid", uid)
                .addParam("firebaseToken", firebaseToken)
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject originResponse) {
                        UGUser ugUser = parseLoginResult(loginType, originResponse);
                        if (ugUser != null) {
                            listener.onSuccess(ugUser);
                        } else {
                            listener.onFailed(4, "auto login response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    // /user/platformLogin
    public static void platformLogin(final int accountType, String accountID, String loginName, String extraData,
                                     String deviceID, String gaid, String firebaseToken,
                                     IApiListener<UGUser> listener) {
        // The request is built before the debug line is logged, so the log entry comes before
        // sending. This endpoint uses the key accountID, while /user/binding uses accountId; each
        // is sent as written. Null or empty loginName and extraData become "".
        ApiRequest apiReq = new ApiRequest.Builder("/user/platformLogin")
                .addParam("accountType", accountType + "")
                .addParam("accountID", accountID)
                .addParam("loginName", TextUtils.isEmpty(loginName) ? "" : loginName)
                .addParam("extraData", TextUtils.isEmpty(extraData) ? "" : extraData)
                .addParam("deviceID", deviceID)
                .addParam("channelID", "0")
                .addParam("gaid", TextUtils.isEmpty(gaid) ? "" : gaid)
                .addParam("firebaseToken", TextUtils.isEmpty(firebaseToken) ? "" : firebaseToken)
                .addParam("afid", !TextUtils.isEmpty(UGAnalytics.getInstance().getAfId()) ? UGAnalytics.getInstance().getAfId() : "")
                .build();
        Log.d("UGSDK", "platformLogin called in UserApi...");
        apiReq.execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject originResponse) {
                // The caller's accountType serves as the login type, and as the account type if
                // the reply lacks one.
                UGUser ugUser = parseLoginResult(accountType, originResponse);
                if (ugUser != null) {
                    listener.onSuccess(ugUser);
                } else {
                    listener.onFailed(4, "login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String message) {
                listener.onFailed(errorCode, message);
            }
        });
    }


    // /user/resetPassword
    public static void resetPassword(String email, String oldPassword, String password, String code, String resetType,
                                     IApiListener listener) {
        // Only the new password is checked against the rule. oldPassword, code and resetType are
        // forwarded unchanged.
        if (!isPasswordRule(password)) {
            listener.onFailed(1, "R.string.ug_password_rule_error");
            return;
        }
        new ApiRequest.Builder("/user/resetPassword")
                .addParam("email", email)
                .addParam("password", password)
                .addParam("code", code)
                .addParam("oldPassword", oldPassword)
                .addParam("resetType", resetType)
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject originResponse) {
                        // Success carries no data; the reply body is ignored.
                        listener.onSuccess(null);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    /**
     * 获取累充
     *
     * @param uid
     * @param listener callback 返回累充相关数据
     */
    public static void getTotalRecharge(String uid, final IApiListener<JSONObject> listener) {
        // Unlike the login calls, the whole reply root is passed on rather than its data object,
        // so callers must unwrap it themselves.
        new ApiRequest.Builder("/user/getTotalRecharge")
                .addParam("uid", uid)
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject originResponse) {
                        listener.onSuccess(originResponse);
                    }

                    @Override
                    public void onFailed(int statusCode, String errorMsg) {
                        listener.onFailed(statusCode, errorMsg);
                    }
                });
    }


    /**
     * 获取tiktok授权信息
     *
     * @param code
     * @param listener callback 返回授权相关数据
     */
    public static void getTikTokUserInfo(String code, final IApiListener<JSONObject> listener) {
        // Only the authorization code is sent. As with getTotalRecharge, the listener receives the
        // whole reply root.
        new ApiRequest.Builder("/user/getTiktokUserInfo")
                .addParam("code", code)
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject originResponse) {
                        // The reply carries tokens, so it is passed on whole without being logged.
                        Log.d("UGSDK", "tiktok user info received");
                        listener.onSuccess(originResponse);
                    }

                    @Override
                    public void onFailed(int statusCode, String errorMsg) {
                        listener.onFailed(statusCode, errorMsg);
                    }
                });
    }

    /**
     * 获取tiktok授权信息
     * @param code
     * @param listener callback 返回授权相关数据
     */
    public static void getTikTokUserInfoV2(String code,String redirectUri,String codeVerifier, final IApiListener<JSONObject> listener) {
        // Targets the v2 path and sends redirectUri and codeVerifier along with the code. The
        // reply is passed on whole, and only a fixed message is logged.
        new ApiRequest.Builder("/user/v2/getTiktokUserInfo")
                .addParam("code", code)
                .addParam("redirectUri", redirectUri)
                .addParam("codeVerifier", codeVerifier)
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject originResponse) {
                        Log.d("UGSDK", "tiktok user info received");
                        listener.onSuccess(originResponse);
                    }

                    @Override
                    public void onFailed(int statusCode, String errorMsg) {
                        listener.onFailed(statusCode, errorMsg);
                    }
                });
    }

    /**
     * 绑定邮箱
     *
     * @param ugUser   旧用户
     * @param email    绑定email
     * @param password 邮箱密码
     * @param listener callback 登陆结果，请按照登陆流程操作
     */
    public static void upgradeEmail(final UGUser ugUser, String email, String password, final IApiListener<UGUser> listener) {
        // Unlike upgrade, no password rule or email check runs before the request. The reply is
        // read as an email account with login type 2.
        new ApiRequest.Builder("/user/bindingEmail")
                .addParam("email", email)
                .addParam("password", password)
                .addParam("uid", ugUser.getUid())
                .addParam("token", ugUser.getToken())
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject originResponse) {
                        // The callback's ugUser is the parsed reply and shadows the parameter used
                        // to build the request. A parse failure reports code 4.
                        UGUser ugUser = parseLoginResult(2, originResponse);
                        if (ugUser != null) {
                            listener.onSuccess(ugUser);
                        } else {
                            listener.onFailed(4, "upgrade response parse failed");
                        }

                    }

                    @Override
                    public void onFailed(int statusCode, String errorMsg) {
                        listener.onFailed(statusCode, errorMsg);
                    }
                });
    }

    public static void sendPushEvent(String pushMessageID, String uid, String firebaseToken,
                                     IApiListener listener) {
        // This call goes to a message path rather than a user path. The three values are sent as
        // given, and success carries null.
        new ApiRequest.Builder("/message/updatePullResult")
                .addParam("pushMessageID", pushMessageID)
                .addParam("uid", uid)
                .addParam("firebaseToken", firebaseToken)
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject originResponse) {
                        listener.onSuccess(null);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    public static void userAccountDelete (String uid, String deleteType,
                                          IApiListener listener) {
        // deleteType is forwarded unchanged; the reply body is ignored and success carries null.
        new ApiRequest.Builder("/user/operateAccount2")
                .addParam("uid", uid)
                .addParam("deleteType", deleteType)
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject originResponse) {
                        listener.onSuccess(null);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    public static void getLastCommunity(String gameCode, final IApiListener<Integer> listener) {
        // Unlike the other calls, the path is a full address built from the
        // ug_community_server_url string resource with game_id already in its query. game_id is
        // also added as a parameter, and the request is sent with get instead of execute.
        new ApiRequest.Builder(ResourceUtils.getString(ApplicationHolder.getCurrApplication(), "R.string.ug_community_server_url")
                + "/community/lastest?game_id=" + gameCode)
                .addParam("game_id", gameCode)
                .build()
                .get(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject originResponse) {
                        try {
                            // The id sits two levels down, in data.data. It stays 0 when either
                            // object is absent or has no id.
                            JSONObject responseData = originResponse.optJSONObject("data");
                            JSONObject responseInnerData = responseData == null ? null : responseData.optJSONObject("data");
                            int id = 0;
                            if (responseInnerData != null) {
                                id = responseInnerData.optInt("id", 0);
                            }
                            // Example: a reply of {"data":{"data":{"id":42}}} reports 42, and
                            // {"data":{}} reports 0.
                            listener.onSuccess(id);
                        } catch (Exception e) {
                            // If anything in the try block throws, the error is only logged and
                            // the listener gets neither callback.
                            Log.e("UGSDK", "login failed. response parse failed with exception.", e);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }


    public static void getOfficeToken(String uid, String token,
                                      String deviceID, final String accessToken,
                                      IApiListener<String> listener) {
        // The current session's uid and token, together with deviceID, are sent to obtain a
        // temporary token, which is read from data.token.
        new ApiRequest.Builder("/user/getTempToken")
                .addParam("deviceID", deviceID)
                .addParam("token", token)
                .addParam("uid", uid)
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject originResponse) {
                        // When data or its token is missing, the listener still gets onSuccess,
                        // with an empty string, so callers must treat "" as no token.
                        String officeToken = "";
                        try {
                            JSONObject responseInnerData = originResponse.optJSONObject("data");
                            if (responseInnerData != null) {
                                officeToken = responseInnerData.optString("token", "");
                            }
                            listener.onSuccess(officeToken);
                        } catch (Exception e) {
                            // As in getLastCommunity, an exception here is only logged and no
                            // listener callback follows.
                            Log.e("UGSDK", "login failed. response parse failed with exception.", e);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }


    // JSON to UGUser
    private static UGUser parseLoginResult(int loginType, JSONObject rootJson) {
        try {
            // Returns null in two cases: data is missing or not an object, or getString throws
            // JSONException because uid or token is absent. Every caller turns null into a failure
            // code.
            JSONObject innerJson = rootJson.optJSONObject("data");
            if (innerJson == null) {
                return null;
            }
            UGUser ugUser = new UGUser();
            // uid and token are required and read with getString. The other fields use opt methods
            // with defaults, so their absence never fails the parse.
            ugUser.setUid(innerJson.getString("uid"));
            ugUser.setName(innerJson.optString("name", ""));
            ugUser.setLoginName(innerJson.optString("loginName", ""));
            ugUser.setToken(innerJson.getString("token"));
            ugUser.setNewAccount(innerJson.optInt("newAccount", 0));
            ugUser.setPassportID(innerJson.optString("passportID", ""));
            // accountType falls back to the caller's loginType, while the login type is always the
            // argument. Example: loginType 2 and a reply with accountType 7 give account type 7
            // and login type 2.
            ugUser.setAccountType(innerJson.optInt("accountType", loginType));
            // accountStates defaults to 1 when absent, as newAccount defaults to 0 above.
            ugUser.setAccountStates(innerJson.optInt("accountStates", 1));
            ugUser.setLoginType(loginType);
            ugUser.setCatID(innerJson.optString("catID", ""));
            return ugUser;
        } catch (JSONException e) {
            Log.e("UGSDK", "login failed. response parse failed with exception.", e);
        }
        return null;
    }

    private static boolean isPasswordRule(String password) {
        // The whole string must be 6 to 15 ASCII letters or digits, and the two lookaheads reject
        // all-digit and all-letter strings. Example: abc123 passes; 123456, abcdef, abc_123 and
        // abc12 fail. A null password throws NullPointerException.
        return password.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,15}$");
    }

    private static boolean isEmailRule(String email) {
        return email.matches("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
    }
}
