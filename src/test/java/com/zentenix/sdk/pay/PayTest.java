package com.zentenix.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.zentenix.sdk.SdkTestBase;
import com.zentenix.sdk.UGSDKListener;
import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.OrderApi;
import com.zentenix.sdk.data.UGOrder;
import com.zentenix.sdk.data.UGOrderResult;
import com.zentenix.sdk.data.UGProduct;
import com.zentenix.sdk.misc.RoleEventsTest;
import com.zentenix.sdk.service.SDKManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Jobs 18-20: pay, recovery of unfinished purchases, product list. */
public class PayTest extends SdkTestBase {

    @After
    public void resetBilling() {
        BillingClient.purchaseFlow = null;
        BillingClient.ownedPurchases.clear();
    }

    static Purchase purchase(String orderId, String productId, int state) {
        // JSONException is checked, so it is wrapped and callers need no catch.
        try {
            return new Purchase(new JSONObject().put("orderId", "GPA." + orderId).put("productId", productId)
                    .put("purchaseToken", "tok-" + orderId).put("purchaseState", state)
                    .put("obfuscatedAccountId", orderId).toString(), "sig");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private UGOrder pay(String productId) {
        UGOrder order = new UGOrder();
        order.setProductID(productId);
        SDKManager.getInstance().pay(game, order);
        return order;
    }

    private int state(UGOrder order) {
        return server.order(order.getOrderResult().getOrderID()).optInt("state");
    }

    @Test
    public void payUnpaidFailsAndLeavesTheServerOrderOpen() {
        loginGuest();
        UGOrder order = pay("coins_099");
        // With no flow hook the flow ends cancelled; the server order stays 0 and records the
        // logged-in user's uid.
        assertEquals("onPayFailed 1", waitForEvent("onPayFailed"));
        assertEquals(0, state(order));
        assertEquals(lastUser.getUid(), server.order(order.getOrderResult().getOrderID()).optString("uid"));
    }

    @Test
    public void payPaidCompletesConsumesAndReports() {
        loginGuest();
        // An array, so the flow lambda, run later on the main thread, sees the order assigned
        // after it was built.
        UGOrder[] order = new UGOrder[1];
        BillingClient.purchaseFlow = l -> {
            Purchase p = purchase(order[0].getOrderResult().getOrderID(), "coins_099", 0);
            // Owning the purchase lets consume find its token and remove it; the second half of
            // the test shows the pay failing without it.
            BillingClient.ownedPurchases.add(p);
            l.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), List.of(p));
        };
        order[0] = pay("coins_099");
        String success = waitForEvent("onPaySuccess");
        String id = order[0].getOrderResult().getOrderID();
        // The success event carries the order id. The server marks it 1 and stores "GPA." plus the
        // id as googleOrderId, and the purchase is consumed.
        assertEquals("onPaySuccess " + id, success);
        assertEquals(1, state(order[0]));
        assertEquals("GPA." + id, server.order(id).optString("googleOrderId"));
        assertTrue(BillingClient.ownedPurchases.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("UGSDK").stream().anyMatch(l -> l.msg.equals(
                "analytics event: purchase {productID=coins_099, orderID=" + id + "}")));

        // a purchase Play does not hold as owned cannot be consumed: the pay fails
        BillingClient.purchaseFlow = l -> l.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(),
                List.of(purchase(order[0].getOrderResult().getOrderID(), "coins_099", 0)));
        order[0] = pay("coins_099");
        assertEquals("onPayFailed 1", waitForEvent("onPayFailed"));
    }

    @Test
    public void resumeRecoversAnOwnedPurchase() {
        initSdk();
        SDKManager.getInstance().onResume(game); // a fresh launch: the first resume comes before login
        SDKManager.getInstance().guestLogin(game);
        waitForEvent("onLoginSuccess");
        String[] atLaunch = new String[1];
        // Creates a server order straight through OrderApi, with no pay and no event, to stand for
        // a purchase made earlier.
        OrderApi.createOrder(lastUser.getUid(), "coins_999", new IApiListener<UGOrderResult>() {
            public void onSuccess(UGOrderResult result) { atLaunch[0] = result.getOrderID(); }
            public void onFailed(int code, String msg) { }
        });
        waitFor(() -> atLaunch[0] != null);
        BillingClient.ownedPurchases.add(purchase(atLaunch[0], "coins_999", 0));
        // Here recovery is triggered by submitting role data, not by a resume. The owned purchase
        // is completed and consumed.
        SDKManager.getInstance().submitGameData(game, RoleEventsTest.role(2));
        waitFor(() -> server.order(atLaunch[0]).optInt("state") == 1 && BillingClient.ownedPurchases.isEmpty());
        assertEquals(1, server.order(atLaunch[0]).optInt("state"));
        assertTrue(BillingClient.ownedPurchases.isEmpty());

        UGOrder order = pay("coins_499");
        waitForEvent("onPayFailed");
        // A purchase of an order whose pay failed is recovered on resume. Only one onPay event
        // ever fires, so recovery reports nothing to the game.
        BillingClient.ownedPurchases.add(purchase(order.getOrderResult().getOrderID(), "coins_499", 0));
        SDKManager.getInstance().onResume(game);
        waitFor(() -> state(order) == 1 && BillingClient.ownedPurchases.isEmpty());
        assertEquals(1, state(order));
        assertTrue(BillingClient.ownedPurchases.isEmpty());
        assertEquals(1, events.stream().filter(e -> e.startsWith("onPay")).count());
    }

    @Test
    public void productListFormatsPrices() {
        loginGuest();
        // Resume and idle so the posted billing connection finishes before the query.
        SDKManager.getInstance().onResume(game);
        shadowOf(Looper.getMainLooper()).idle();
        List<UGProduct> got = new ArrayList<>();
        // vip_dingyue is a subscription; the catalogue answers only ids asked with their own type,
        // and all three coming back shows both types were queried.
        SDKManager.getInstance().getProductList(game, new ArrayList<>(List.of("coins_099", "coins_1999", "vip_dingyue")),
                new UGSDKListener.ProductQueryListener() {
                    public void onQuerySuccess(ArrayList<UGProduct> products) { got.addAll(products); }
                    public void onQueryFailed(int code, String msg) { }
                });
        waitFor(() -> !got.isEmpty());
        assertEquals(3, got.size());
        UGProduct p = got.stream().filter(x -> x.getProductId().equals("coins_099")).findFirst().orElse(null);
        assertNotNull(p);
        // The catalogue's 990000 micros becomes 0.99 (divided by 1,000,000), with currency USD and
        // symbol price "$0.99".
        assertEquals("0.99", p.getPrice());
        assertEquals("USD", p.getCurrency());
        assertEquals("$0.99", p.getSymbolPrice());
        assertEquals("Coins S", p.getTitle());
        assertEquals("19.99", got.stream().filter(x -> x.getProductId().equals("coins_1999")).findFirst().get().getPrice());
        UGProduct vip = got.stream().filter(x -> x.getProductId().equals("vip_dingyue")).findFirst().get();
        // 4990000 micros gives 4.99 for the subscription too.
        assertEquals("4.99 USD $4.99", vip.getPrice() + " " + vip.getCurrency() + " " + vip.getSymbolPrice());
    }
}
