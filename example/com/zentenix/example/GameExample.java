/*
 * Drives the SDK end to end the way a game would, inside a Robolectric JUnit run. GameActivity
 * registers one listener at init, and every callback of that listener goes through print, which
 * writes the line and stores it in the field last. The test starts the account server, builds the
 * activity (which calls init), then calls guestLogin, openUserCenter and pay in that order. After
 * each asynchronous call, waitFor pumps the main looper until last starts with the expected
 * callback prefix. The server is stopped in a finally block, so it stops even when a step throws.
 */
package com.zentenix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.zentenix.sdk.UGSDKListener;
import com.zentenix.sdk.data.UGInitParams;
import com.zentenix.sdk.data.UGOrder;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.server.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * The game's part, and nothing more: a game activity that initialises the SDK, logs a guest in,
 * opens the user centre and pays, printing every callback. Android is Robolectric here, and the
 * account server is the stand-in from stubs/. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /** What a game writes: its activity calls SDKManager, its listener receives the results. */
    public static class GameActivity extends Activity {
        /**
         * Volatile so that a write made by print on another thread is seen by the polling loop in
         * waitFor. It starts empty, so no prefix check matches before the first callback.
         */
        volatile String last = "";

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            UGInitParams params = new UGInitParams();
            params.setAppID("10001");
            params.setAppKey("example-app-key");
            SDKManager.getInstance().init(this, params, new UGSDKListener() {
                public void unreadMsgArrived() { print("unreadMsgArrived"); }
                public void onMsgResolved() { print("onMsgResolved"); }
                public void onInitSuccess() { print("onInitSuccess"); }
                public void onInitFailed(int code, String msg) { print("onInitFailed " + code + " " + msg); }
                public void onLoginSuccess(UGUser user) { print("onLoginSuccess uid=" + user.getUid() + " type=" + user.getAccountType()); }
                public void onLoginFailed(int code, String msg) { print("onLoginFailed " + code + " " + msg); }
                public void onLoginCancel() { print("onLoginCancel"); }
                public void onLogout() { print("onLogout"); }
                public void onUGAccountDeleteSuccess() { print("onUGAccountDeleteSuccess"); }
                public void onUGNewCommunityCallBack() { print("onUGNewCommunityCallBack"); }
                public void onUpgradeSuccess(UGUser user) { print("onUpgradeSuccess uid=" + user.getUid()); }
                public void onPaySuccess(UGOrder order) { print("onPaySuccess " + order.getOrderResult().getOrderID()); }
                public void onPayFailed(int code, String msg) { print("onPayFailed " + code + " " + msg); }
                public void onDeepLinkCallBack(String deepLink) { print("onDeepLinkCallBack " + deepLink); }
            });
        }

        void print(String line) {
            System.out.println("[game] " + line);
            last = line;
        }
    }

    @Test
    public void run() {
        AccountServer server = AccountServer.start();
        try {
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            // The prefix onInit matches both onInitSuccess and onInitFailed, so the test goes on
            // either way; the onLogin and onPay waits below work the same.
            waitFor(() -> game.last.startsWith("onInit"));

            SDKManager.getInstance().guestLogin(game);
            waitFor(() -> game.last.startsWith("onLogin"));

            SDKManager.getInstance().openUserCenter(game);
            Intent started = shadowOf(game).getNextStartedActivity();
            // A null intent means openUserCenter started no activity. The line goes through print,
            // so it also lands in last.
            game.print("started " + (started == null ? "nothing" : started.getComponent().getClassName()));

            UGOrder order = new UGOrder();
            order.setProductID("coins_099");
            SDKManager.getInstance().pay(game, order);
            waitFor(() -> game.last.startsWith("onPay"));
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper until the condition holds: the SDK answers from its network thread. */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is 15000 ms from now. When it passes, or the sleep is interrupted, waitFor
        // returns without checking the condition again and the test moves on to its next step.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs the tasks queued on the main looper so far. The test thread is itself the main
            // thread, so results posted there reach the listener only through this call.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
