/*
 * Exercises SDKManager services beyond login: the official site link, customer service and its
 * unread-message push, language switching, app rating, deep links, ids and custom events, power
 * save, the Play Store subscription page and lifecycle hooks. The @Before method stores the
 * SDKManager singleton in sdk for each test. helpScreen opens customer service, checks the
 * intent's action and returns the intent so tests can read the language or user passed to it.
 * Results are read from Robolectric's record of started activities, the recorded listener events,
 * the UGSDK log and the test server's reports.
 */
package com.zentenix.sdk.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.zentenix.sdk.SdkTestBase;
import com.zentenix.sdk.UGSDKListener;
import com.zentenix.sdk.common.utils.Base64;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Jobs 24-27, 29, 31 and 32: official site, help, language, rating, deep links, ids, hooks. */
public class SdkServicesTest extends SdkTestBase {

    private SDKManager sdk;

    @Before
    public void sdk() {
        sdk = SDKManager.getInstance();
    }

    private Intent helpScreen() {
        sdk.openCustomerService(game);
        Intent help = shadowOf(game).getNextStartedActivity();
        // Customer service is opened with this intent action.
        assertEquals("net.aihelp.SHOW", help.getAction());
        return help;
    }

    @Test
    public void officialSiteOpensWithEncodedParams() {
        UGUser user = loginGuest();
        sdk.openOfficeView(game);
        // The site is opened asynchronously, so the test waits until a start has been recorded.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String url = view.getDataString();
        String prefix = "https://www.sample-host.example/#/?officeParams=";
        assertTrue(url, url.startsWith(prefix));
        // The part after the prefix is Base64-decoded into a query string.
        String params = Base64.decode(url.substring(prefix.length()));
        // The token must be at least 9 alphanumeric characters, the language en, and any version
        // is accepted.
        assertTrue(params, params.matches("token=[0-9A-Za-z]{9,}&appid=10001&deviceOS=android&uid="
                + user.getUid() + "&language=en&version=.*"));
    }

    @Test
    public void customerServiceShowsAndUnreadPushIsTold() {
        UGUser user = loginGuest();
        Intent help = helpScreen();
        assertEquals("customerService", help.getStringExtra("screen"));
        assertEquals(user.getUid(), help.getStringExtra("userId"));
        // Opening help reports onMsgResolved to the game.
        assertTrue(events.contains("onMsgResolved"));
        // An intent with elva=yes and the user's uid is reported as unreadMsgArrived.
        sdk.onNewIntent(new Intent().putExtra("elva", "yes").putExtra("uid", user.getUid()));
        assertTrue(events.contains("unreadMsgArrived"));
    }

    @Test
    public void setLanguageSwitchesToASupportedLanguage() {
        initSdk();
        assertTrue(sdk.getSupportLanguage(game).containsAll(List.of(Locale.ENGLISH, Locale.FRANCE, Locale.GERMANY)));
        sdk.setLanguage(game, Locale.FRANCE);
        assertEquals("fr", sdk.getCurrentLanguage());
        assertEquals(Locale.FRANCE, game.getResources().getConfiguration().locale);
        // The chosen language is passed on to customer service.
        assertEquals("fr", helpScreen().getStringExtra("language"));
    }

    @Test
    public void setLanguageKeepsTheLanguageWhenUnsupportedAndMatchesByLanguageOnly() {
        initSdk();
        sdk.setLanguage(game, Locale.FRANCE);
        // Japanese is not supported, so the SDK and the app locale stay French.
        sdk.setLanguage(game, Locale.JAPAN);
        assertEquals("fr", sdk.getCurrentLanguage());
        assertEquals(Locale.FRANCE, game.getResources().getConfiguration().locale);
        // After the unsupported request, customer service receives en.
        assertEquals("en", helpScreen().getStringExtra("language"));
        Locale brazil = new Locale("pt", "BR");
        // pt_BR is accepted by its language alone and becomes the app locale as given.
        sdk.setLanguage(game, brazil);
        assertEquals("pt", sdk.getCurrentLanguage());
        assertEquals(brazil, game.getResources().getConfiguration().locale);
    }

    @Test
    public void appGradeSucceeds() {
        List<String> out = new ArrayList<>();
        sdk.setAppGrade(game, new UGSDKListener.AppGradeListener() {
            public void onSetAppGradeSuccess() { out.add("success"); }
            public void onSetAppGradeFailed() { out.add("failed"); }
        });
        // The rating result arrives asynchronously.
        waitFor(() -> !out.isEmpty());
        assertEquals(List.of("success"), out);
    }

    @Test
    public void deepLinkIsDeliveredAfterLoginOrAtOnceAndReported() throws Exception {
        sdk.setDeepLinkString("game://gift/7", "m1");
        // A link set before init is reported to the server at once, with its message id.
        waitFor(() -> server.reports("/message/updatePullResult").size() == 1);
        assertEquals("m1", server.reports("/message/updatePullResult").get(0).getString("pushMessageID"));
        initSdk();
        // The link is not delivered before a user logs in.
        assertFalse(events.toString(), events.stream().anyMatch(e -> e.startsWith("onDeepLinkCallBack")));
        UGUser user = loginGuestAgain();
        // The stored link is delivered as the event right after the login success.
        assertEquals("onDeepLinkCallBack game://gift/7", events.get(events.indexOf("onLoginSuccess " + user.getUid()) + 1));

        sdk.setDeepLinkString("game://shop", "m2");
        // Once a user is logged in, a new link is delivered at once.
        assertEquals("onDeepLinkCallBack game://shop", events.get(events.size() - 1));
        // The first link is delivered only once.
        assertEquals(1, events.stream().filter(e -> e.startsWith("onDeepLinkCallBack game://gift")).count());
        waitFor(() -> server.reports("/message/updatePullResult").size() == 2);
        JSONObject second = server.reports("/message/updatePullResult").get(1);
        assertEquals("m2", second.getString("pushMessageID"));
        // The second report carries the uid, because a user is logged in by then.
        assertEquals(user.getUid(), second.getString("uid"));
    }

    private UGUser loginGuestAgain() {
        sdk.guestLogin(game);
        waitForEvent("onLoginSuccess");
        // Returns the SDK's logged-in user once the success event has arrived.
        return sdk.getLoginedUser();
    }

    @Test
    public void customEventsAreLoggedAndIdsAreStable() {
        sdk.onCustomEvent("tutorial_done", "{\"step\":3}");
        sdk.onCustomEvent("game_get_server_list_error", "{}");
        // The JSON parameters are logged in Map form, so {"step":3} appears as {step=3}.
        assertTrue(ShadowLog.getLogsForTag("UGSDK").stream().anyMatch(l -> l.msg.equals("analytics event: tutorial_done {step=3}")));
        String thinking = sdk.getThinkingID(), device = sdk.getDeviceID(game);
        // Both ids are non-empty and stay the same across repeated calls.
        assertFalse(thinking.isEmpty() || device.isEmpty());
        assertEquals(thinking, sdk.getThinkingID());
        assertEquals(device, sdk.getDeviceID(game));
    }

    @Test
    public void powerSavePlayStoreAndLifecycleHooks() throws Exception {
        assertFalse(sdk.isPowerSaveModeCompat(game));
        shadowOf((PowerManager) game.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        assertTrue(sdk.isPowerSaveModeCompat(game));

        sdk.showGooglePlayStore(game, "vip_dingyue");
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The URL is built from the sku and the app's package name.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=vip_dingyue&package=" + game.getPackageName(),
                store.getDataString());

        UGUser user = loginGuest();
        // onCreate with the same push extras also reports an unread message.
        sdk.onCreate(new Intent().putExtra("elva", "yes").putExtra("uid", user.getUid()), null);
        assertTrue(events.contains("unreadMsgArrived"));
        Thread.sleep(2000);
        events.clear();
        sdk.login(game);
        waitForEvent("onLoginSuccess");
        // A login after the pause reports the unread message again.
        assertTrue(events.toString(), events.contains("unreadMsgArrived"));
        // That login also opens the customer service screen.
        assertEquals("customerService", shadowOf(game).getNextStartedActivity().getStringExtra("screen"));

        sdk.onResume(game);
        shadowOf(Looper.getMainLooper()).idle();
        sdk.onDestroy(game);
        // onDestroy logs that the connection is closing.
        assertTrue(ShadowLog.getLogsForTag("UGSDK").stream().anyMatch(l -> l.msg.contains("closing connection")));
    }
}
