/*
 * Checks what SDKManager.submitGameData does with role data. It covers the analytics event logged
 * per role type, the extra level-up event, the community page preloaded in UGWebView, the role
 * passed to customer service, and a later online report. It also covers the inputs that are
 * ignored. Analytics are read back from UGSDK log lines that begin with the analytics prefix. role
 * is public and static so that CommunityTest uses the same role.
 */
package com.zentenix.sdk.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.zentenix.sdk.SdkTestBase;
import com.zentenix.sdk.common.utils.Base64;
import com.zentenix.sdk.data.UGRoleData;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.ui.base.UGWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** Job 21: submitGameData, and the inputs it refuses. */
public class RoleEventsTest extends SdkTestBase {

    /**
     * The type is boxed so that a test can pass null.
     */
    public static UGRoleData role(Integer type) {
        UGRoleData r = new UGRoleData();
        r.setType(type);
        r.setServerID("s1");
        r.setServerName("North");
        r.setRoleID("r9");
        r.setRoleName("Hero");
        r.setRoleLevel("3");
        r.setVip("2");
        return r;
    }

    private static List<String> analytics() {
        return ShadowLog.getLogsForTag("UGSDK").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("analytics event: ")).map(m -> m.substring(17)).collect(Collectors.toList());
    }

    private static boolean logged(String prefix) {
        return analytics().stream().anyMatch(e -> e.startsWith(prefix));
    }

    @Test
    public void roleEventsGoToAnalyticsHelpOnlineReportAndCommunityPrefetch() throws Exception {
        UGUser user = loginGuest();
        SDKManager sdk = SDKManager.getInstance();
        // Types 1 to 4 together must produce the four events checked below.
        for (int type = 1; type <= 4; type++) {
            sdk.submitGameData(game, role(type));
        }
        // The expected tail is the Map toString form of the event's parameters.
        String tail = "{uid=" + user.getUid() + ", serverID=s1, roleID=r9, roleName=Hero, roleLevel=3}";
        List<String> events = analytics();
        for (String name : new String[]{"create_role ", "enter_game ", "level_up ", "logout "}) {
            assertTrue(name + events, events.contains(name + tail));
        }
        // Besides level_up, a separate user_level_up event carries the level and role id.
        assertTrue(events.toString(), events.stream()
                .anyMatch(e -> e.startsWith("user_level_up") && e.contains("level=3") && e.contains("roleid=r9")));

        WebView prefetched = UGWebView.getInstance().getWebView(game);
        String url = shadowOf(prefetched).getLastLoadedUrl();
        // The preloaded page is the server config's communityUrl with Base64 params.
        assertTrue(url, url.startsWith(server.config().getString("communityUrl") + "?params="));
        String params = Base64.decode(Uri.parse(url).getQueryParameter("params"));
        assertTrue(params, params.contains("uid=" + user.getUid() + "&roleid=r9&roleName=Hero&serverid=s1"));

        sdk.openCustomerService(game);
        Intent help = shadowOf(game).getNextStartedActivity();
        assertEquals("r9", help.getStringExtra("roleId"));
        assertEquals("s1", help.getStringExtra("serverId"));

        Thread.sleep(2000);
        sdk.login(game);
        // The online report arrives asynchronously after this login call, so the test waits for
        // it.
        waitFor(() -> !server.reports("/role/online").isEmpty());
        JSONObject online = server.reports("/role/online").get(0);
        assertEquals(user.getUid(), online.getString("uid"));
        assertEquals("r9", online.getString("roleId"));
        assertEquals("s1", online.getString("serverId"));
    }

    @Test
    public void submitGameDataIgnoresMissingUserAndInvalidRoles() {
        initSdk();
        SDKManager sdk = SDKManager.getInstance();
        // This submission comes before any login, so there is no user and it is ignored.
        sdk.submitGameData(game, role(2));
        SDKManager.getInstance().guestLogin(game);
        waitForEvent("onLoginSuccess");
        // The four inputs that must be refused: a null type, type 0, an empty server id and a null
        // role id.
        UGRoleData noType = role(null), zero = role(0), noServer = role(2), noRole = role(2);
        noServer.setServerID("");
        noRole.setRoleID(null);
        for (UGRoleData bad : new UGRoleData[]{noType, zero, noServer, noRole}) {
            sdk.submitGameData(game, bad);
        }
        assertFalse(analytics().toString(), logged("enter_game") || logged("create_role"));
        // Nothing was accepted, so no community page was preloaded.
        assertNull(UGWebView.getInstance().getWebView(game));
        sdk.openCustomerService(game);
        // With no accepted role, customer service receives an empty role id.
        assertEquals("", shadowOf(game).getNextStartedActivity().getStringExtra("roleId"));
    }
}
