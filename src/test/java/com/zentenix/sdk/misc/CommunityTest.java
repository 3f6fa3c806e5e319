/*
 * Follows the community page across launches: opening it through SDKManager, the URL its WebView
 * loads, the JSON actions its script sends as alert messages, and the new-community notice counted
 * at login. noticesAfterRequests waits until no thread named ug-api is alive, then reads
 * communityNotices from SdkTestBase. loginAtNextLaunch resets singletons but keeps stored
 * preferences, so the newest-post id saved by openCommunity carries over to the next login.
 */
package com.zentenix.sdk.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zentenix.sdk.SdkTestBase;
import com.zentenix.sdk.common.utils.Base64;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGShare;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.ui.activities.ShareActivity;
import com.zentenix.sdk.ui.activities.UGCommunityActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 23: the community page, the actions its script calls, and the new-community notice. */
public class CommunityTest extends SdkTestBase {

    /** Waits for the SDK's requests and their callbacks to end; returns the notices so far. */
    private int noticesAfterRequests() {
        // getAllStackTraces covers live threads only, so this returns once every ug-api thread has
        // ended.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("ug-api")));
        return communityNotices.get();
    }

    /** The next launch of the game: fresh SDK singletons, the same stored preferences, a guest login. */
    private void loginAtNextLaunch() throws Exception {
        resetSingletons();
        events.clear();
        loginGuest();
    }

    @Test
    public void communityPageLoadsAndHandlesItsScriptActions() throws Exception {
        UGUser user = loginGuest();
        // A first login counts one notice, because no post id has been saved yet.
        assertEquals(1, noticesAfterRequests());
        // The role from RoleEventsTest has roleID r9, which the URL check below expects.
        SDKManager.getInstance().openCommunity(game, RoleEventsTest.role(2), null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(UGCommunityActivity.class.getName(), intent.getComponent().getClassName());
        UGCommunityActivity page = Robolectric.buildActivity(UGCommunityActivity.class, intent).setup().get();

        FrameLayout box = page.findViewById(ResourceUtils.getResourceID(page, "R.id.web_view_main"));
        // The page adds its WebView as the first child of this container.
        WebView web = (WebView) box.getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:18787/community?params="));
        // The params query value is a Base64 query string that must hold the user's uid followed
        // by the role id.
        assertTrue(Base64.decode(Uri.parse(url).getQueryParameter("params"))
                .contains("uid=" + user.getUid() + "&roleid=r9"));

        // A one-element array is used so the lambda can record that the dialog result was
        // confirmed.
        boolean[] confirmed = {false};
        JsResult result = new JsResult(r -> confirmed[0] = true);
        String[] actions = {"{\"action\":\"toast\",\"toastMsg\":\"Saved\"}",
                "{\"action\":\"share\",\"shareMsg\":\"Look\",\"linkUrl\":\"https://game.example/post/3\"}"};
        for (String action : actions) {
            // onJsAlert returns true when the page handles the action.
            assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, url, action, result));
        }
        assertTrue(confirmed[0]);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share payload travels as a Serializable extra named UGShare.
        UGShare shared = (UGShare) share.getSerializableExtra("UGShare");
        assertEquals("https://game.example/post/3", shared.getShareUrl());
        assertEquals("Look", shared.getShareContent());
        // Toast and share actions leave the page open.
        assertFalse(page.isFinishing());
        // a page on another host can't call the page's actions
        shadowOf(web).getWebChromeClient().onJsAlert(web, "https://elsewhere.example/", "{\"action\":\"close\"}", result);
        assertFalse(page.isFinishing());

        shadowOf(web).getWebChromeClient().onJsAlert(web, url, "{\"action\":\"goBack\"}", result);
        // goBack closes the page.
        assertTrue(page.isFinishing());

        // openCommunity saved the newest post's id: no notice at the next login until a newer post
        loginAtNextLaunch();
        // The saved post id is still newest, so the count stays at 1.
        assertEquals(1, noticesAfterRequests());
        server.addCommunityPost();
        loginAtNextLaunch();
        // A newer post on the server produces a second notice at the next login.
        assertEquals(2, noticesAfterRequests());
    }
}
