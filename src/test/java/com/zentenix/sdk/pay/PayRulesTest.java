/*
 * Tests the pay rules through BillingClient's static hooks. ownedPurchases sets what Play reports
 * as owned. purchaseFlow either answers each flow at once (answerWith) or keeps its listener in
 * flows (holdFlows), so a test can answer later or prove no flow began. pay stores the order in
 * current, so an answering flow can build a purchase with the server order id. Assertions read SDK
 * events, the fake server's order state, dialog text, toasts and "UGSDK" log lines.
 */
package com.zentenix.sdk.pay;

import static com.zentenix.sdk.pay.PayTest.purchase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.zentenix.sdk.SdkTestBase;
import com.zentenix.sdk.UGSDKListener;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGOrder;
import com.zentenix.sdk.data.UGProduct;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.store.UserStore;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** Rules of GooglePay's order states, GBApi's purchase filtering and the 7-day purchase bands. */
public class PayRulesTest extends SdkTestBase {

    /**
     * Listeners of held flows. They are added on the main thread, where BillingClient runs
     * purchaseFlow, and read by the test through waitFor, hence the concurrent list.
     */
    private final List<PurchasesUpdatedListener> flows = new CopyOnWriteArrayList<>();
    /**
     * Read on the main thread inside answerWith's flow, so it is volatile.
     */
    private volatile UGOrder current;

    @After
    public void resetBilling() {
        // Both hooks are static and would otherwise leak into the next test.
        BillingClient.purchaseFlow = null;
        BillingClient.ownedPurchases.clear();
    }

    private UGOrder pay(String productId) {
        UGOrder order = new UGOrder();
        order.setProductID(productId);
        current = order;
        SDKManager.getInstance().pay(game, order);
        return order;
    }

    private String id(UGOrder order) {
        return order.getOrderResult().getOrderID();
    }

    private int state(String orderId) {
        // The tests use 0 for an order left open and 1 for a completed one.
        return server.order(orderId).optInt("state");
    }

    /** The purchase flow answers OK with a purchase of the current order in the given JSON state. */
    private void answerWith(int purchaseState) {
        BillingClient.purchaseFlow = l -> {
            // Built only when the flow is answered, when the order id already exists. Adding it to
            // ownedPurchases lets a later consume find its token.
            Purchase p = purchase(id(current), current.getProductID(), purchaseState);
            BillingClient.ownedPurchases.add(p);
            l.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), List.of(p));
        };
    }

    private void holdFlows() {
        // Each launched flow only records its listener; nothing answers until a test calls it.
        BillingClient.purchaseFlow = flows::add;
    }

    private long count(String prefix) {
        // Matches by prefix, so "onPay" counts both successes and failures.
        return events.stream().filter(e -> e.startsWith(prefix)).count();
    }

    private String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(ResourceUtils.getResourceID(game, "R.id.ug_dialog_message"))).getText().toString();
    }

    private List<String> logs(String prefix) {
        return ShadowLog.getLogsForTag("UGSDK").stream().map(l -> l.msg).filter(m -> m.startsWith(prefix))
                .collect(Collectors.toList());
    }

    private static void idle() {
        // Runs the main-looper tasks already due, such as BillingClient's posted answers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void payIsRefusedWhenNotLoggedInOrClosed() throws Exception {
        // Set before initSdk so the config read at init already has payment closed.
        server.config().put("payOpen", false);
        initSdk();
        holdFlows();
        UGOrder anonymous = pay("coins_099");
        // Before login, pay fails with code 1 right away, directly after init.
        assertEquals(List.of("onInitSuccess", "onPayFailed 1"), events);
        SDKManager.getInstance().guestLogin(game);
        waitForEvent("onLoginSuccess");
        UGOrder closed = pay("coins_099");
        idle();
        // When logged in but closed, pay fails again and shows a toast. Neither order gets a
        // result, and no flow is launched.
        assertEquals(2, count("onPayFailed 1"));
        assertEquals("Payment is closed at the moment", ShadowToast.getTextOfLatestToast());
        assertNull(anonymous.getOrderResult());
        assertNull(closed.getOrderResult());
        assertTrue(flows.isEmpty());
    }

    @Test
    public void secondPayWhileOneIsInProcessIsIgnored() {
        loginGuest();
        holdFlows();
        pay("coins_099");
        waitFor(() -> flows.size() == 1);
        UGOrder second = pay("coins_499");
        // The second pay, made while the first flow is held, never starts creating an order.
        assertTrue(logs("create order begin. productId:coins_499").isEmpty());
        // Answering code 1 with no purchases ends the first flow. A later pay then launches a
        // second flow. Only one onPay event exists in total, so the ignored pay reported nothing.
        flows.get(0).onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(1).build(), null);
        waitForEvent("onPayFailed");
        pay("coins_999");
        waitFor(() -> flows.size() == 2);
        assertNull(second.getOrderResult());
        assertEquals(1, count("onPay"));
    }

    @Test
    public void pendingPurchaseFailsThePayAndLeavesTheOrderOpen() {
        loginGuest();
        // The flow returns the current order's purchase in JSON state 4. The pay fails with code 1
        // and a pending dialog, the server order stays 0, and the purchase stays owned.
        answerWith(4);
        UGOrder order = pay("coins_099");
        assertEquals("onPayFailed 1", waitForEvent("onPayFailed"));
        assertEquals("Your payment is pending. It will be delivered once it is completed.", dialogMessage());
        assertEquals(0, state(id(order)));
        assertEquals(1, BillingClient.ownedPurchases.size());
    }

    @Test
    public void ownedPendingPurchaseOfTheProductStopsThePayBeforeTheFlow() {
        loginGuest();
        // A pending owned purchase of the same product is found before any flow starts, so the pay
        // fails with its dialog and flows stays empty.
        BillingClient.ownedPurchases.add(purchase("UG-earlier", "coins_099", 4));
        holdFlows();
        pay("coins_099");
        assertEquals("onPayFailed 1", waitForEvent("onPayFailed"));
        assertEquals("Your earlier payment is still pending. Please check again later.", dialogMessage());
        assertTrue(flows.isEmpty());
    }

    @Test
    public void ownedPurchaseOfTheProductIsCompletedWhenTheUserConfirms() {
        loginGuest();
        UGOrder first = pay("coins_099");
        waitForEvent("onPayFailed");
        String earlier = id(first);
        // The first pay ended unpaid but left a server order; an owned purchase in state 0 is now
        // tied to that order id.
        BillingClient.ownedPurchases.add(purchase(earlier, "coins_099", 0));
        holdFlows();
        UGOrder now = pay("coins_099");
        waitFor(() -> count("onPayFailed") == 2);
        assertEquals("You have an unfinished purchase. Complete it now?", dialogMessage());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming completes the earlier order (state 1) and consumes it. The new order stays
        // open, and both pays counted as failures.
        dialog.findViewById(ResourceUtils.getResourceID(game, "R.id.ug_dialog_confirm")).performClick();
        waitFor(() -> BillingClient.ownedPurchases.isEmpty());
        assertEquals(1, state(earlier));
        assertEquals(0, state(id(now)));
        assertTrue(BillingClient.ownedPurchases.isEmpty());
        assertEquals("Your earlier purchase has been completed", ShadowToast.getTextOfLatestToast());
        assertTrue(flows.isEmpty());
        assertEquals(2, count("onPay"));
    }

    @Test
    public void payLooksOnlyAtOwnedPurchasesOfTheProductThatArePurchasedOrPending() {
        loginGuest();
        // Only the first purchase is for coins_099, and its state is 2. The others are another
        // product or a subscription, so the pay goes on to a normal flow with no event.
        BillingClient.ownedPurchases.add(purchase("UG-unspecified", "coins_099", 2));
        BillingClient.ownedPurchases.add(purchase("UG-other", "coins_999", 0));
        BillingClient.ownedPurchases.add(purchase("UG-subscription", "vip_dingyue", 0));
        holdFlows();
        pay("coins_099");
        waitFor(() -> flows.size() == 1);
        assertEquals(1, flows.size());
        assertEquals(0, count("onPay"));
    }

    @Test
    public void recoveringAPendingPurchaseTellsTheGameNothingAndEndsTheCheck() {
        loginGuest();
        UGOrder first = pay("coins_499");
        waitForEvent("onPayFailed");
        String pending = id(first);
        // A pending owned purchase of an open order is passed over on resume with no event. A
        // later pay of another product still reaches the flow and fails normally, and the order
        // and purchase are left as they were.
        BillingClient.ownedPurchases.add(purchase(pending, "coins_499", 4));
        SDKManager.getInstance().onResume(game);
        idle();
        assertEquals(1, count("onPay"));
        pay("coins_099");
        waitFor(() -> count("onPayFailed") == 2);
        assertEquals(2, count("onPayFailed 1"));
        assertEquals(0, state(pending));
        assertEquals(1, BillingClient.ownedPurchases.size());
    }

    @Test
    public void purchaseTheServerRefusedIsCheckedAgainAndDoesNotBlockPay() {
        loginGuest();
        // This purchase's id names no server order. As resumes go on, the failure log count
        // reaches one and then two, so the refused purchase is tried again rather than dropped,
        // and a later pay of another product still proceeds.
        BillingClient.ownedPurchases.add(purchase("UG-unknown", "coins_099", 0));
        SDKManager.getInstance().onResume(game);
        idle();
        SDKManager.getInstance().onResume(game);
        waitFor(() -> logs("completeOrder failed . code").size() == 1);
        SDKManager.getInstance().onResume(game);
        waitFor(() -> logs("completeOrder failed . code").size() == 2);
        assertEquals(2, logs("completeOrder failed . code").size());
        pay("coins_499");
        assertEquals("onPayFailed 1", waitForEvent("onPayFailed"));
    }

    @Test
    public void payAfterTheBillingConnectionWasClosedStillAnswers() {
        loginGuest();
        SDKManager.getInstance().onResume(game);
        idle();
        // After the billing connection is closed, a pay still ends with onPayFailed 1 rather than
        // no answer.
        SDKManager.getInstance().onDestroy(game);
        pay("coins_099");
        assertEquals("onPayFailed 1", waitForEvent("onPayFailed"));
    }

    @Test
    public void productListRequestedBeforeBillingIsConnectedIsAnswered() {
        // No login and no resume: the product list is asked right after init and must still come
        // back with both prices.
        initSdk();
        List<String> got = new CopyOnWriteArrayList<>();
        SDKManager.getInstance().getProductList(game, new ArrayList<>(List.of("coins_099", "coins_999")),
                new UGSDKListener.ProductQueryListener() {
                    public void onQuerySuccess(ArrayList<UGProduct> products) {
                        products.forEach(p -> got.add(p.getProductId() + " " + p.getPrice()));
                    }
                    public void onQueryFailed(int code, String msg) { got.add("failed " + code); }
                });
        waitFor(() -> !got.isEmpty());
        assertEquals(List.of("coins_099 0.99", "coins_999 9.99"), got);
    }

    @Test
    public void sevenDayPurchaseBandsFireOnceEach() {
        String uid = loginGuest().getUid();
        answerWith(0);
        // Each row gives the product paid, the purchase_ events that pay must log, and the value
        // stored afterwards. The rows fit running totals of 0.99, 5.98, 25.97, 26.96, 31.95 and
        // 32.94 crossing bands 5, 10, 20 and 30 once each; the third pay crosses two bands at
        // once.
        String[][] steps = {{"coins_099", "", ""}, {"coins_499", "purchase_5", "purchase_5"},
                {"coins_1999", "purchase_10 purchase_20", "purchase_20"}, {"coins_099", "", "purchase_20"},
                {"coins_499", "purchase_30", "purchase_30"}, {"coins_099", "", "purchase_30"}};
        List<String> sent = new ArrayList<>();
        for (int i = 0; i < steps.length; i++) {
            pay(steps[i][0]);
            int done = i + 1;
            // Waits for both the success and this pay's end log of the 7-day check, so all band
            // events of the step are logged before they are read.
            waitFor(() -> count("onPaySuccess") == done && logs("sdk on7DayPurchase end").size() == done);
            // Word 2 of "analytics event: purchase_5 {...}" is the event name. The part beyond
            // what earlier steps saw belongs to this step.
            List<String> all = logs("analytics event: purchase_").stream().map(m -> m.split(" ")[2])
                    .collect(Collectors.toList());
            assertEquals("step " + i, steps[i][1], String.join(" ", all.subList(sent.size(), all.size())));
            sent = all;
            assertEquals("step " + i, steps[i][2], UserStore.getInstance().getStringToStoreUtils("PurchaseEventName" + uid));
        }
        // The trailing space limits the match to the purchase_5 event, whose parameters must carry
        // the uid.
        assertTrue(logs("analytics event: purchase_5 ").get(0).contains("uid=" + uid));
        // Exactly one "end1" log across all six pays.
        assertEquals(List.of("sdk on7DayPurchase end1"), logs("sdk on7DayPurchase end1"));
    }
}
