/*
 * Reports role state to the server through ApiRequest POSTs. sendRoleOnline signals success with
 * null data or passes the failure on. sendSDKNetworkDelay reports to no listener. Instead it keeps
 * its traceroute log in UserStore when the send fails, and clears the kept log after a successful
 * send when the kept text is the one just sent.
 */
package com.zentenix.sdk.api.impl;

import com.zentenix.sdk.api.ApiRequest;
import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.IResponseCallback;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.data.UGRoleData;
import com.zentenix.sdk.store.UserStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The role endpoints.
 */
public class RoleApi {

    // /role/online
    public static void sendRoleOnline(UGRoleData role, final IApiListener listener) {
        new ApiRequest.Builder("/role/online")
                .addParam("uid", role.getUid())
                .addParam("roleId", role.getRoleID())
                .addParam("serverId", role.getServerID())
                .addParam("roleName", role.getRoleName())
                .addParam("roleLevel", role.getRoleLevel())
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject originResponse) {
                        // The reply body is not read; the listener gets null as its data.
                        listener.onSuccess(null);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    /**
     * /role/networkDelay. A report that cannot be sent is kept in the UserStore, from where
     * SDKManager sends it again; once a report is sent, the kept log is emptied.
     */
    public static void sendSDKNetworkDelay(final String uid, final String roleId, final String networkType,
                                           final String tracerouteLog, final String deviceType, String omniGameId) {
        new ApiRequest.Builder("/role/networkDelay")
                .addParam("uid", uid)
                .addParam("roleId", roleId)
                .addParam("networkType", networkType)
                .addParam("tracerouteLog", tracerouteLog)
                .addParam("deviceType", deviceType)
                .addParam("omniGameId", omniGameId)
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject originResponse) {
                        // The kept log, once delivered, is emptied so that it is not sent again.
                        String kept = UserStore.getInstance().hasTracerouteLog();
                        try {
                            // The kept log is cleared only when it equals the log just sent, so a
                            // different log saved meanwhile by a failed send stays for a later
                            // try. A kept value that is not valid JSON is left alone.
                            if (!kept.isEmpty() && new JSONObject(kept).optString("tracerouteLog").equals(tracerouteLog)) {
                                // Clearing saves an empty log together with the current network
                                // type, device type, uid and role id.
                                UserStore.getInstance().saveTracerouteLog("", networkType, deviceType, uid, roleId);
                            }
                        } catch (JSONException ignored) {
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        Log.w("UGSDK", "sendSDKNetworkDelay failed, log kept for later. code:" + errorCode + ";msg:" + message);
                        // Saved on every failure, from the ug-api thread, together with the values
                        // needed to send it again.
                        UserStore.getInstance().saveTracerouteLog(tracerouteLog, networkType, deviceType, uid, roleId);
                    }
                });
    }
}
