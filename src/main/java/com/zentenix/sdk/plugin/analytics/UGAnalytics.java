/*
 * A singleton event recorder. Each public on* method maps a game or SDK action to a fixed event
 * name and passes a short text summary to event(), which writes one debug line to the SDK log.
 * role() and user() build these summaries and return null for a null argument, so that line
 * carries only the name. It also hands out an id that is made once and kept through StoreUtils,
 * and an attribution id that is always empty.
 */
package com.zentenix.sdk.plugin.analytics;

import com.zentenix.sdk.app.ApplicationHolder;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.StoreUtils;
import com.zentenix.sdk.data.UGOrder;
import com.zentenix.sdk.data.UGRoleData;
import com.zentenix.sdk.data.UGUser;

import java.util.Map;
import java.util.UUID;

/**
 * SDK events. No analytics SDK is linked, so each event is written with its params to the SDK log.
 */
public class UGAnalytics {

    private static final String KEY_THINKING_ID = "ug.analytics.thinking_id";

    private static UGAnalytics instance;

    private UGAnalytics() {
    }

    /**
     * synchronized makes the lazy creation happen only once, even when several threads ask for the
     * instance at the same time.
     */
    public static synchronized UGAnalytics getInstance() {
        if (instance == null) {
            instance = new UGAnalytics();
        }
        return instance;
    }

    private void event(String name, Object params) {
        // A null params writes just the name; otherwise its toString follows after a space, for
        // example "analytics event: login {uid=42, accountType=2}".
        Log.d("UGSDK", "analytics event: " + name + (params == null ? "" : " " + params));
    }

    private String role(UGRoleData role) {
        // Only uid, server id, role id, name and level go into the summary; type, serverName and
        // vip are left out.
        return role == null ? null : "{uid=" + role.getUid() + ", serverID=" + role.getServerID() + ", roleID=" + role.getRoleID()
                + ", roleName=" + role.getRoleName() + ", roleLevel=" + role.getRoleLevel() + "}";
    }

    private String user(UGUser user) {
        return user == null ? null : "{uid=" + user.getUid() + ", accountType=" + user.getAccountType() + "}";
    }

    public void onInitBegin() {
        event("init_begin", null);
    }

    public void onInitSuc() {
        event("init_success", null);
    }

    public void onSetConsent(boolean agreed) {
        event("set_consent", "{agreed=" + agreed + "}");
    }

    /**
     * The caller's name and map are logged unchanged, with the map printed through its own
     * toString, for example {score=10}.
     */
    public void onCustomEvent(String name, Map<String, Object> params) {
        event(name, params);
    }

    public void onLoginBegin() {
        event("login_begin", null);
    }

    public void onEnterGame(UGRoleData role) {
        event("enter_game", role(role));
    }

    public void onCreateRole(UGRoleData role) {
        event("create_role", role(role));
    }

    public void onLevelup(UGRoleData role) {
        event("level_up", role(role));
    }

    public void onLogout(UGRoleData role) {
        event("logout", role(role));
    }

    public void onRegister(UGUser user) {
        event("register", user(user));
    }

    public void onLogin(UGUser user) {
        event("login", user(user));
    }

    public void onPurchase(UGOrder order) {
        // An order without a server result logs an empty orderID instead of throwing.
        event("purchase", order == null ? null : "{productID=" + order.getProductID() + ", orderID="
                + (order.getOrderResult() == null ? "" : order.getOrderResult().getOrderID()) + "}");
    }

    /** A random id made on first use and kept in the preferences. */
    public synchronized String getThinkingId() {
        // StoreUtils.getString never returns null, so only the empty test matters. A null
        // application would make StoreUtils throw NullPointerException.
        String id = StoreUtils.getString(ApplicationHolder.getCurrApplication(), KEY_THINKING_ID);
        // synchronized on the method keeps two first callers from each making and storing a
        // different id; apply() updates memory at once, so the second caller reads the first
        // caller's id.
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            StoreUtils.putString(ApplicationHolder.getCurrApplication(), KEY_THINKING_ID, id);
        }
        return id;
    }

    /** No attribution SDK is linked. */
    public String getAfId() {
        return "";
    }
}
