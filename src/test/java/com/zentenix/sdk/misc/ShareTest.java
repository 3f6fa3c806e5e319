/*
 * Tests the share flow from the game's side. SDKManager.share starts ShareActivity with the
 * UGShare in the "UGShare" extra. Each test opens that intent with Robolectric, clicks views
 * looked up by resource name, and checks the intent the screen launches for Facebook and the
 * callbacks the game's listener receives. A second share inside a two-second window starts nothing
 * and reports nothing. Calling UGShareManager directly with platform 2 fails at once.
 */
package com.zentenix.sdk.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.zentenix.sdk.SdkTestBase;
import com.zentenix.sdk.UGSDKListener;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGShare;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.service.share.IShareResultListener;
import com.zentenix.sdk.service.share.UGShareManager;
import com.zentenix.sdk.ui.activities.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Job 22: sharing through ShareActivity and the Facebook stand-in, its throttle and platforms. */
public class ShareTest extends SdkTestBase {

    @Before
    public void installFacebook() {
        // Registers a package named com.facebook.katana with the shadow package manager before
        // each test; the Facebook share below expects its intent to target that package.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(game.getPackageManager()).installPackage(facebook);
    }

    private static UGShare link(String url) {
        UGShare share = new UGShare();
        // The first test shows where these fields go: the URL becomes EXTRA_TEXT and the content
        // becomes EXTRA_SUBJECT of the send intent.
        share.setShareType(2);
        share.setShareUrl(url);
        share.setShareContent("Join me");
        return share;
    }

    /**
     * Turns each callback into a string such as "success 1" or "failed 0 1 User cancel", so a
     * single list comparison checks both which callbacks arrived and that no extra ones did.
     */
    private static UGSDKListener.ShareResultListener results(List<String> out) {
        return new UGSDKListener.ShareResultListener() {
            public void onShareSuccess(int platform) { out.add("success " + platform); }
            public void onShareFailed(int code, int platform, String msg) { out.add("failed " + code + " " + platform + " " + msg); }
        };
    }

    private static ShareActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // any click.
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    private static void click(Activity activity, String id) {
        // The id is resolved from its name string at run time, and performClick runs the view's
        // listener synchronously, so assertions can follow right away.
        activity.findViewById(ResourceUtils.getResourceID(activity, id)).performClick();
    }

    @Test
    public void facebookShareReportsSuccessToTheGame() {
        List<String> out = new ArrayList<>();
        SDKManager.getInstance().share(game, link("https://game.example/invite"), results(out));
        // Pops the intent that the share call started from the game activity, so the opened screen
        // gets the same extras.
        ShareActivity screen = open(shadowOf(game).getNextStartedActivity());
        click(screen, "R.id.ug_layout_share_fb");
        ShadowActivity.IntentForResult facebook = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.facebook.katana", facebook.intent.getPackage());
        assertEquals(Intent.ACTION_SEND, facebook.intent.getAction());
        assertEquals("https://game.example/invite", facebook.intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Join me", facebook.intent.getStringExtra(Intent.EXTRA_SUBJECT));
        // Returning RESULT_OK for the launched intent triggers the screen's result handling, which
        // reports success on platform 1 and finishes the screen.
        shadowOf(screen).receiveResult(facebook.intent, Activity.RESULT_OK, null);
        assertEquals(List.of("success 1"), out);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sharesWithinTwoSecondsAreDropped() throws Exception {
        List<String> first = new ArrayList<>(), second = new ArrayList<>();
        SDKManager sdk = SDKManager.getInstance();
        sdk.share(game, link("https://game.example/a"), results(first));
        sdk.share(game, link("https://game.example/b"), results(second));
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals("https://game.example/a", ((UGShare) started.getSerializableExtra("UGShare")).getShareUrl());
        // The second share is inside the window: no second activity is started, and the second
        // listener stays empty even after the first screen is closed.
        assertNull(shadowOf(game).getNextStartedActivity());
        // Going back on the first screen reports a cancel (code 0, platform 1) only to the first
        // listener.
        click(open(started), "R.id.ug_share_back");
        assertEquals(List.of("failed 0 1 User cancel"), first);
        assertEquals(List.of(), second);

        // Sleeps the full 2000 ms. The third share afterwards starts ShareActivity again, with URL
        // c in its extra.
        Thread.sleep(2000);
        sdk.share(game, link("https://game.example/c"), results(second));
        assertEquals("https://game.example/c", ((UGShare) shadowOf(game).getNextStartedActivity()
                .getSerializableExtra("UGShare")).getShareUrl());
    }

    @Test
    public void screenOpenedWithoutAShareStillOpensAndCloses() {
        // No "UGShare" extra is given; the screen must still build and close from its back button.
        ShareActivity screen = open(new Intent(game, ShareActivity.class));
        click(screen, "R.id.ug_share_back");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unknownPlatformFailsWithoutOpeningFacebook() {
        UGShare share = link("https://game.example/x");
        ShareActivity screen = open(new Intent(game, ShareActivity.class).putExtra("UGShare", share));
        List<String> out = new ArrayList<>();
        // The failure callback runs before share returns, which is why the assertion needs no
        // idling. It reports status 0, platform 2 and the "not support" message, and nothing is
        // launched for a result.
        UGShareManager.getInstance().share(screen, 2, share, new IShareResultListener() {
            public void onShareSuccess(int platform) { out.add("success " + platform); }
            public void onShareFailed(int status, int platform, String msg) { out.add("failed " + status + " " + platform + " " + msg); }
        });
        assertEquals(List.of("failed 0 2 share platform not support: 2"), out);
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }
}
