package com.zentenix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.zentenix.sdk.data.UGInitParams;
import com.zentenix.sdk.data.UGOrder;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.server.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: the account server stand-in, fresh SDK singletons for every test, a game
 * activity with a listener that records every callback, and waiting on the SDK's network threads.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class SdkTestBase {

    protected AccountServer server;
    protected Activity game;
    /** Every callback the game got, as "name arg...". */
    protected final List<String> events = new CopyOnWriteArrayList<>();
    protected UGUser lastUser;
    /** New-community notices: one may come from its own request after any login, so they are counted apart. */
    protected final AtomicInteger communityNotices = new AtomicInteger();

    protected final UGSDKListener listener = new UGSDKListener() {
        public void unreadMsgArrived() { events.add("unreadMsgArrived"); }
        public void onMsgResolved() { events.add("onMsgResolved"); }
        public void onInitSuccess() { events.add("onInitSuccess"); }
        public void onInitFailed(int code, String msg) { events.add("onInitFailed " + code); }
        public void onLoginSuccess(UGUser user) { lastUser = user; events.add("onLoginSuccess " + user.getUid()); }
        public void onLoginFailed(int code, String msg) { events.add("onLoginFailed " + code); }
        public void onLoginCancel() { events.add("onLoginCancel"); }
        public void onLogout() { events.add("onLogout"); }
        public void onUGAccountDeleteSuccess() { events.add("onUGAccountDeleteSuccess"); }
        public void onUGNewCommunityCallBack() { communityNotices.incrementAndGet(); }
        public void onUpgradeSuccess(UGUser user) { lastUser = user; events.add("onUpgradeSuccess " + user.getUid()); }
        public void onPaySuccess(UGOrder order) { events.add("onPaySuccess " + order.getOrderResult().getOrderID()); }
        public void onPayFailed(int code, String msg) { events.add("onPayFailed " + code); }
        public void onDeepLinkCallBack(String deepLink) { events.add("onDeepLinkCallBack " + deepLink); }
    };

    @Before
    public void startServer() throws Exception {
        resetSingletons();
        server = AccountServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        SDKManager.getInstance().stopOnlineTimeClock();
        server.stop();
    }

    /** The SDK keeps its state in singletons; each test starts from new ones. */
    protected static void resetSingletons() throws Exception {
        String[] names = {"com.zentenix.sdk.service.SDKManager", "com.zentenix.sdk.app.GlobalConfig",
                "com.zentenix.sdk.plugin.pay.UGPay", "com.zentenix.sdk.service.login.UGLoginManager",
                "com.zentenix.sdk.service.share.UGShareManager", "com.zentenix.sdk.service.help.UGHelperManager",
                "com.zentenix.sdk.ui.base.UGWebView", "com.zentenix.sdk.store.UserStore",
                "com.zentenix.sdk.store.EmailAccountStore", "com.zentenix.sdk.plugin.analytics.UGAnalytics"};
        for (String name : names) {
            Class<?> c = Class.forName(name);
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    protected UGInitParams params() {
        UGInitParams params = new UGInitParams();
        params.setAppID("10001");
        params.setAppKey("key");
        return params;
    }

    /** Initialises the SDK from the game activity and waits for the init reply. */
    protected void initSdk() {
        SDKManager.getInstance().init(game, params(), listener);
        waitForEvent("onInit");
    }

    /** Initialises, logs a guest in through guestLogin, and returns the logged-in user. */
    protected UGUser loginGuest() {
        initSdk();
        SDKManager.getInstance().guestLogin(game);
        waitForEvent("onLoginSuccess");
        return SDKManager.getInstance().getLoginedUser();
    }

    /** Waits until a callback starting with the prefix has arrived, and returns it. */
    protected String waitForEvent(String prefix) {
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith(prefix)));
        return events.stream().filter(e -> e.startsWith(prefix)).findFirst()
                .orElseThrow(() -> new AssertionError("no " + prefix + " in " + events));
    }

    /** How many seconds a send-code button's countdown ("...59s") drops in three seconds: 3 for one countdown. */
    protected static int countdownDropIn3s(TextView button) {
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() >= settled && button.getText().toString().matches(".*\\d.*"));
        int before = Integer.parseInt(button.getText().toString().replaceAll("\\D", ""));
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() >= end);
        return before - Integer.parseInt(button.getText().toString().replaceAll("\\D", ""));
    }

    /** Runs the main looper until the condition holds or 10 s have passed. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
