/*
 * Connects the SDK's payment plugin interface to Google Play Billing. A game order goes through a
 * product-details lookup, then a check for an unconsumed earlier purchase of the same product,
 * then the billing flow, server-side completion and consumption, and the outcome is reported to
 * UGPay. The same completion path recovers unfinished purchases, found either by checkFailedOrder
 * or reported by Google outside a game payment. Shared state tells the cases apart:
 * processingOrder marks a game payment in progress and orderChecking marks a recovery run. The
 * flags payAfterInit and queryAfterInit defer a payment or a product query until the billing
 * client reports its connection.
 */
package com.zentenix.sdk.pay.google;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.OrderApi;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGOrder;
import com.zentenix.sdk.data.UGOrderCompleteResult;
import com.zentenix.sdk.data.UGParams;
import com.zentenix.sdk.data.UGProduct;
import com.zentenix.sdk.pay.google.api.GBApi;
import com.zentenix.sdk.pay.google.api.GBClient;
import com.zentenix.sdk.plugin.pay.IPay;
import com.zentenix.sdk.plugin.pay.UGPay;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.ui.widgets.ConfirmDialog;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as both the purchase listener and the connection listener, so every billing
 * result and connection event comes back into this object.
 */
public class GooglePay implements IPay, PurchasesUpdatedListener, GBClient.GBClientListener {

    private GBClient client;
    /**
     * IDs of SDK orders whose server completion is in flight; the list is created in init, so init
     * must run before any purchase is completed.
     */
    private ArrayList<String> orderIds;
    /**
     * Order of the game payment in progress; non-null means paying, and the success and failure
     * paths reset it to null.
     */
    private UGOrder processingOrder;
    /**
     * True while a checkFailedOrder recovery run is outstanding; pay refuses to start meanwhile,
     * and onPayFailed(int) or onPaySuccess clear it.
     */
    private volatile boolean orderChecking;
    /**
     * Set when pay had to connect first; onConnectSuccess replays that payment and onConnectFailed
     * fails it.
     */
    private volatile boolean payAfterInit;
    private volatile boolean queryAfterInit;
    /**
     * Held weakly so a finished activity can be collected; once the reference is cleared,
     * isNormalPay treats later results as recovery rather than a game payment.
     */
    private WeakReference<Activity> payActivity;
    /**
     * Product IDs saved by getProductList while it waits for a connection; onConnectSuccess
     * replays the query with them.
     */
    private ArrayList<String> queryProductIds;

    public GooglePay() {
        try {
            // If construction throws, the error is only logged and client stays null.
            client = new GBClient();
        } catch (Exception ex) {
            Log.e("UGSDK", "init GooglePay failed with exception:" + ex.getMessage(), ex);
        }
    }

    @Override
    public void init(Context context, UGParams params) {
        orderIds = new ArrayList<>();
        // Passes this object both as the purchase-update listener and as the connection listener,
        // so onPurchasesUpdated, onConnectSuccess and onConnectFailed all arrive here.
        client.connectBillingClient(context, this, this);
    }

    @Override
    public boolean isPaying() {
        return processingOrder != null;
    }

    @Override
    public void pay(Activity activity, UGOrder order) {
        Log.d("UGSDK", "GooglePay pay start...");
        // Only one payment runs at a time. A second call while processingOrder is set is dropped,
        // and the game gets no callback for it.
        if (this.processingOrder != null) {
            Log.w("UGSDK", "pay canceled. a pay task already in process. productId:" + order.getProductID());
            return;
        } else if (orderChecking) {
            Log.w("UGSDK", "google pay now is checking order, please retry later.");
            Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.ug_pay_checking"), Toast.LENGTH_LONG).show();
            return;
        }
        // The activity and order are stored before the connection check, so a deferred payment can
        // be replayed with them.
        payActivity = new WeakReference<>(activity);
        processingOrder = order;
        if (!client.isClientConnected()) {
            Log.d("UGSDK", "billingClient not ready. connect first, and pay will be called after connected");
            // processingOrder stays set while waiting, which keeps isPaying true and blocks other
            // payments until the connection outcome arrives.
            payAfterInit = true;
            client.connectBillingClient(activity, this, this);
            return ;
        } else {
            payAfterInit = false;
        }
        Log.d("UGSDK", "google pay begin. productID:" + order.getOrderResult().getRealProductID());
        List<String> skuList = new ArrayList<>();
        // Details are looked up by the real product ID from the order result, not by
        // order.getProductID().
        skuList.add(order.getOrderResult().getRealProductID());
        // Only the first returned details entry is used, since exactly one ID was requested.
        GBApi.querySkuDetails(client.getBillingClient(), skuList, new GBApi.GBQuerySkuDetailListener() {
            @Override
            public void onSuccess(List<ProductDetails> productDetails) {
                //查询商品成功后，先检查未消耗商品
                checkBeforePay(activity, productDetails.get(0));
            }

            @Override
            public void onFailed() {
                onPayFailed();
            }
        });
    }

    /**
     * Runs before the billing flow so that an earlier purchase of the same product that was never
     * consumed is handled instead of starting a new one. A failed lookup still starts the billing
     * flow, so the payment is diverted only when a purchase is actually found.
     */
    private void checkBeforePay(Activity activity, ProductDetails finalProductDetails) {
        if (!client.isClientConnected()) {
            Log.e("UGSDK", "checkBeforePay failed: BillingClient is not ready.");
            onPayFailed();
            return;
        }
        Log.d("UGSDK", "checkBeforePay: begin");
        GBApi.queryUnConsumedPurchase(client.getBillingClient(), finalProductDetails.getProductId(),
                new GBApi.GBProductDetailsQueryListener() {
            @Override
            public void onSuccess(List<Purchase> purchases) {
                // Switches to the UI thread because handleUnConsumedPurchase shows dialogs and
                // launchBillingFlow needs the activity. Only the first unconsumed purchase is
                // handled.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (purchases == null || purchases.size() == 0) {
                            //无未处理的订单效验结果，拉起支付
                            Log.d("UGSDK", "checkBeforePay: no history unconsumed purchase order");
                            launchBillingFlow(activity, finalProductDetails);
                        } else {
                            handleUnConsumedPurchase(activity, purchases.get(0));
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
                //查询历史未消耗订单失败，直接拉起支付
                Log.w("UGSDK", "checkBeforePay failed. direct to call launchBillingFlow");
                launchBillingFlow(activity, finalProductDetails);
            }
        });

    }

    private void launchBillingFlow(Activity activity, ProductDetails finalProductDetails) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (processingOrder == null) {
                    Log.e("UGSDK", "google pay launchBillingFlow failed.");
                    onPayFailed();
                    return;
                }
                if (!GBApi.launchBillingFlow(client.getBillingClient(), activity,
                        processingOrder.getOrderResult().getOrderID(), finalProductDetails)) {
                    Log.e("UGSDK", "google pay launchBillingFlow failed.");
                    onPayFailed();
                }
            }
        });
    }

    /**
     * In both branches the game's current payment is failed first, which clears processingOrder;
     * completing the old purchase afterwards therefore only shows a tip and never reports pay
     * success to the game. A pending purchase fails with code 2 and shows a notice. Any other
     * state offers, through a confirm dialog, to complete and consume the purchase via
     * completeOrder.
     */
    private void handleUnConsumedPurchase(Activity activity, Purchase lastPurchase) {
        if (lastPurchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            //当前订单状态是PENDING，挂起，提示用户稍后再来查询
            Log.w("UGSDK", "the last paying order state is pending. sku:"
                    + (lastPurchase.getProducts() != null && lastPurchase.getProducts().size() != 0 ?
                    lastPurchase.getProducts().get(0) : "null") + ";state:" + lastPurchase.getPurchaseState()
                    + ";orderID:" + lastPurchase.getOrderId() + ";local OrderID:"
                    + lastPurchase.getAccountIdentifiers().getObfuscatedAccountId());
            //发送用户交易失败
            onPayFailed(2);
            //显示提示
            ConfirmDialog dialog = new ConfirmDialog(activity, ResourceUtils.getString(activity, "R.string.ug_pending_order_checked"));
            dialog.show(false, true);
        } else {
            //处理未消耗订单
            Log.d("UGSDK", "check a last paying order. just call back to game pay failed. and to check last paying order.");
            //回调游戏交易失败
            onPayFailed();
            //弹出处理未消耗商品提示框
            ConfirmDialog dialog = new ConfirmDialog(activity, ResourceUtils.getString(activity, "R.string.ug_owned_order_check"));
            dialog.setListener(new ConfirmDialog.IConfirmListener() {
                @Override
                public void onConfirm() {
                    completeOrder(lastPurchase.getAccountIdentifiers().getObfuscatedAccountId(), lastPurchase,
                            new GBApi.GBConsumeListener() {
                        @Override
                        public void onSuccess(String consumeToken) {
                            Log.d("UGSDK", "checkBeforePay success. last payment complete. orderID:"
                                    + (lastPurchase.getAccountIdentifiers().getObfuscatedAccountId()));
                            ResourceUtils.showTip(activity, "R.string.ug_owned_order_checked");
                        }

                        @Override
                        public void onFailed() {
                            Log.d("UGSDK", "checkBeforePay failed. last payment complete failed. orderID:"
                                    + (lastPurchase.getAccountIdentifiers().getObfuscatedAccountId()));
                            ResourceUtils.showTip(activity, "R.string.ug_owned_order_checked_failed");
                        }
                    });
                }

                @Override
                public void onCancel() {
                    // Cancelling leaves the purchase unconsumed, so the next payment for the same
                    // product finds it again.
                    Log.w("UGSDK", "checkBeforePay canceled");

                }
            });
            dialog.show();
        }
    }

    /**
     * Recovers purchases that Google still reports. The check is skipped while a payment or
     * another check is running. If the client is disconnected it only starts connecting, and
     * unlike pay and getProductList it sets no flag, so the check is not replayed on connect and
     * has to be called again.
     */
    @Override
    public void checkFailedOrder(Activity activity) {
        if (this.processingOrder != null) {
            Log.w("UGSDK", "checkOrders ignored. now is paying.");
            return;
        }
        if (orderChecking) {
            Log.w("UGSDK", "checkOrders ignored. now is checking");
            return;
        }
        if (!client.isClientConnected()) {
            Log.d("UGSDK", "billingClient not ready. connect first. ignore this checking.");
            client.connectBillingClient(activity, this, this);
            return;
        }
        // Set before the async query. It is cleared here on an empty or failed result; otherwise
        // onPaySuccess or onPayFailed clear it once processPurchases reports an outcome.
        orderChecking = true;
        GBApi.queryPurchases(client.getBillingClient(), new GBApi.GBProductDetailsQueryListener() {
            @Override
            public void onSuccess(List<Purchase> purchases) {
                if (purchases != null && purchases.size() > 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // processPurchases runs here with processingOrder null, so isNormalPay
                            // is false and outcomes are logged rather than reported to the game.
                            processPurchases(purchases);
                        }
                    });
                } else {
                    orderChecking = false;
                    Log.d("UGSDK", "checkOrders: no purchases need recover.");
                }
            }

            @Override
            public void onFailed() {
                orderChecking = false;
                Log.d("UGSDK", "checkOrders: no purchases need recover.");
            }
        });
    }

    @Override
    public void getProductList(Activity activity, ArrayList<String> productIds) {
        // The connection is checked before the ID list, so an empty list sent while disconnected
        // is stored and rejected only after the connection succeeds.
        if (!client.isClientConnected()) {
            queryAfterInit = true;
            queryProductIds = productIds;
            Log.d("UGSDK", "billingClient not ready. connect first, and getProductList will be called after connected");
            client.connectBillingClient(activity, this, this);
            return ;
        } else {
            queryAfterInit = false;
        }
        if (productIds == null || productIds.size() <= 0) {
            onQueryFailed("querySkuDetails productIds is null or empty");
            return;
        }
        GBApi.querySkuDetails(client.getBillingClient(), productIds, new GBApi.GBQuerySkuDetailListener() {
            @Override
            public void onSuccess(List<ProductDetails> productDetails) {
                onQuerySuccess(productDetails);
            }

            @Override
            public void onFailed() {
                onQueryFailed("querySkuDetails failed.");
            }
        });
    }

    @Override
    public void destroy(Context context) {
        client.disconnectBillingClient(context);
    }

    /**
     * 处理google查询返回的订单
     * @param purchases 返回的订单数据
     */
    private void processPurchases(List<Purchase> purchases) {
        // Handles each purchase in list order. PURCHASED goes to server completion and
        // consumption. PENDING fails a game payment in progress with code 2 and a notice, and
        // otherwise only logs and resets state. Other states are skipped. An exception fails the
        // payment once and ends the loop.
        Log.d("UGSDK", "processPurchases: " + purchases.size() + " purchase(s)");
        try {
            for (Purchase purchase : purchases) {
                Log.d("UGSDK", "begin to process purchase:" +
                        (purchase.getProducts() != null && purchase.getProducts().size() != 0 ?
                                purchase.getProducts().get(0) : "null") + ";state:" + purchase.getPurchaseState()
                        + ";orderID:" + purchase.getOrderId() + ";local OrderID:"
                        + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                // When the server check and consumption succeed, onPaySuccess reports success: for
                // a game payment that is the game's order success, for recovery only a log.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    //有已完全支付的未消耗的订单
                    //效验有效性
                    completeOrder(purchase.getAccountIdentifiers().getObfuscatedAccountId(), purchase, new GBApi.GBConsumeListener() {
                        @Override
                        public void onSuccess(String consumeToken) {
                            Log.d("UGSDK", "processPurchases completeOrder success. last payment complete. orderID:"
                                    + (purchase.getAccountIdentifiers().getObfuscatedAccountId()));
                            onPaySuccess();
                        }

                        @Override
                        public void onFailed() {
                            Log.d("UGSDK", "processPurchases completeOrder failed. last payment complete. orderID:"
                                    + (purchase.getAccountIdentifiers().getObfuscatedAccountId()));
                            onPayFailed();
                        }
                    });
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    //如果是正常的交易流程，提示支付失败
                    if (isNormalPay()) {
                        //待验证订单
                        onPayFailed(2);
                        //提示用户稍后查询再订单信息
                        ConfirmDialog dialog = new ConfirmDialog(payActivity.get(),
                                ResourceUtils.getString(payActivity.get(), "R.string.ug_pending_order_checked_normal"));
                        dialog.show(false, true);
                    } else {
                        //非正常流程，打印日志即可
                        Log.d("UGSDK", "you have a pending order. google order id:" + purchase.getOrderId());
                        //清理状态后继续处理其余订单
                        onPayFailed();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            onPayFailed();
        }
    }

    // 防止用户连续触发多次各单个购买线程发送补单请求
    private void completeOrder(String orderID, Purchase purchase, GBApi.GBConsumeListener listener) {
        // An ID is held while the server completes it. A repeat ID meanwhile is logged and
        // reported to the listener as a failure.
        if (orderIds.contains(orderID)) {
            Log.e("UGSDK", "completeOrder failed ： orderID:" + orderID + " is completeing");
            if (listener != null) {
                listener.onFailed();
            }
        } else {
            // The ID is added before the asynchronous server call and removed in both server
            // callbacks on the UI thread, so it is blocked exactly while the request is out.
            orderIds.add(orderID);
            // 获取商品ID
            String productId = purchase.getProducts() != null && purchase.getProducts().size() != 0 ?
                    purchase.getProducts().get(0) : "0";
            Log.d("UGSDK", "begin to complete order for purchase:" + productId
                    + ";state:" + purchase.getPurchaseState() + ";orderID:" + purchase.getOrderId()
                    + ";local OrderID:" + purchase.getAccountIdentifiers().getObfuscatedAccountId());
            // The server receives the logged-in user's uid, the SDK order ID, the product ID ("0"
            // when the purchase lists none), Google's order ID and the purchase token.
            OrderApi.completeOrder(SDKManager.getInstance().getLoginedUser().getUid(), orderID, productId,
                    purchase.getOrderId(), purchase.getPurchaseToken(), new IApiListener<UGOrderCompleteResult>() {
                        @Override
                        public void onSuccess(UGOrderCompleteResult data) {
                            ResourceUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    orderIds.remove(orderID);
                                    Log.d("UGSDK", "completeOrder success. checkState:" + data.getCheckState());
                                    // Check state 3 leaves the purchase unconsumed and reports
                                    // failure, so a later check can find it again. Any other state
                                    // counts as verified: the purchase is consumed and the
                                    // listener receives the consume result.
                                    if (data.getCheckState() == 3) {
                                        Log.e("UGSDK", "completeOrder success. but check state is unknown, wait for next check");
                                        //效验未知，发失败，交由订单查询接口处理
                                        if (listener != null) {
                                            listener.onFailed();
                                        }
                                    } else {
                                        //效验通过
                                        GBApi.consumePurchase(client.getBillingClient(), purchase, listener);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            Log.e("UGSDK", "completeOrder failed . code:" + code + "; msg:" + msg);
                            ResourceUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    orderIds.remove(orderID);
                                    if (listener != null) {
                                        listener.onFailed();
                                    }
                                }
                            });
                        }
                    });
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result,
                                   List<Purchase> purchases) {
        if (result == null) {
            Log.e("UGSDK", "onPurchasesUpdated: null BillingResult");
            onPayFailed();
            return;
        }

        int responseCode = result.getResponseCode();;
        Log.d("UGSDK", "onPurchasesUpdated: responseCode:" + responseCode
                + "; msg:" + result.getDebugMessage());
        // Only OK leads to purchase processing; every other code fails the payment. USER_CANCELED
        // bypasses onPayFailed(int): it reports code 1 to UGPay directly, even with no game
        // payment in progress, and leaves orderChecking unchanged.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // An OK result with no purchase list is treated as a failure.
                if (purchases == null) {
                    Log.d("UGSDK", "onPurchasesUpdated: null purchase list");
                    onPayFailed();
                } else {
                    processPurchases(purchases);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i("UGSDK", "onPurchasesUpdated: User canceled the purchase");
                onPayFailed(1, "sdk pay canceled");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.w("UGSDK", "onPurchasesUpdated: The user already owns this item");
                onPayFailed();
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                onPayFailed();
                Log.e("UGSDK", "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
            default:
                Log.e("UGSDK", "onPurchasesUpdated unknown type error.");
                onPayFailed();
        }
    }

    @Override
    public void onConnectSuccess(BillingClient client) {
        //补上初始化等待的支付
        // Only once the client in use is ready: a client it replaced may report its setup first.
        if (payAfterInit && this.client.isClientConnected()) {
            payAfterInit = false;
            // processingOrder is cleared before pay is replayed, because pay's busy check would
            // otherwise reject the same order.
            UGOrder order = processingOrder;
            processingOrder = null;
            this.pay(payActivity.get(), order);
        }
        if (queryAfterInit && this.client.isClientConnected()) {
            queryAfterInit = false;
            // A null activity is passed because getProductList only uses it in its reconnect
            // branch, which the connected check above rules out.
            this.getProductList(null, queryProductIds);
        }
    }

    @Override
    public void onConnectFailed() {
        // Only work deferred by pay or getProductList is failed. A connection started by
        // checkFailedOrder has nothing pending.
        if (payAfterInit) {
            payAfterInit = false;
            onPayFailed();
        }
        if (queryAfterInit) {
            queryAfterInit = false;
            onQueryFailed("billingClient not ready.");
        }
    }

    /**
     * Tells a game payment from recovery: it is true only when an order is in progress and its
     * activity is still alive. onPayFailed(int) and onPaySuccess report to the game only when it
     * holds.
     */
    private boolean isNormalPay() {
        if (payActivity == null || payActivity.get() == null) {
            Log.d("UGSDK", "the pay activity is null. check in isNormalPay");
        }
        if (processingOrder == null) {
            Log.d("UGSDK", "the processingOrder is null. check in isNormalPay");
        }
        return payActivity != null && payActivity.get() != null &&
                processingOrder != null;
    }

    /**
     * Clears the order and reports to UGPay unconditionally; the other overloads route through
     * here only for a game payment.
     */
    private void onPayFailed(int errorCode, String errorMsg) {
        processingOrder = null;
        UGPay.getInstance().onPayFailed(errorCode, errorMsg);
    }

    private void onPayFailed() {
        // -1 is the generic failure code; this class uses 1 for a user cancel and 2 for a pending
        // purchase.
        onPayFailed(-1);
    }

    private void onPayFailed(int errorCode) {
        // Ends any recovery run so that pay is accepted again.
        if (orderChecking) {
            orderChecking = false;
        }
        if (isNormalPay()) {
            onPayFailed(errorCode, "sdk pay failed.");
        } else {
            //补单流程，不回调游戏
            this.processingOrder = null;
            Log.e("UGSDK", "sdk check failed order. pay failed. ");
        }
    }

    private void onPaySuccess() {
        if (orderChecking) {
            orderChecking = false;
        }
        if (isNormalPay()) {
            // The order is taken before processingOrder is cleared, so the success callback still
            // receives it.
            UGOrder order = processingOrder;
            processingOrder = null;
            UGPay.getInstance().onPaySuccess(order);
        } else {
            //补单流程，不回调游戏
            this.processingOrder = null;
            Log.d("UGSDK", "sdk check failed order. pay success. ");
        }
    }

    /**
     * Converts each Google product into a UGProduct, keeping list order, and hands the whole list
     * to UGPay in one callback.
     */
    private void onQuerySuccess(List<ProductDetails> productDetails) {
        //将Google商品数据转换为UGSDK商品数据
        ArrayList<UGProduct> ugProducts;
        ugProducts = new ArrayList<>();
        Log.d("UGSDK", "onQuerySuccess. onQuerySuccess . skuDetailsList.size()" + productDetails.size());
        for(ProductDetails skuDetails:productDetails){
            UGProduct ugProduct = new UGProduct();
            ugProduct.setProductId(skuDetails.getProductId());
            // A one-time product is priced by its one-time offer; a subscription, which has none,
            // by the first pricing phase of its first offer.
            ProductDetails.OneTimePurchaseOfferDetails offer = skuDetails.getOneTimePurchaseOfferDetails();
            ProductDetails.PricingPhase phase = offer != null ? null
                    : skuDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
            ugProduct.setCurrency(offer != null ? offer.getPriceCurrencyCode() : phase.getPriceCurrencyCode());
            ugProduct.setSymbolPrice(offer != null ? offer.getFormattedPrice() : phase.getFormattedPrice());
            ugProduct.setTitle(skuDetails.getTitle());
            ugProduct.setDesc(skuDetails.getDescription());
            // Micros are divided by one million as a float and shown with two decimals; for
            // example, 990000 micros gives "0.99" and 4990000 gives "4.99".
            DecimalFormat df1 = new DecimalFormat( "0.00" );
            String result = df1.format((float)(offer != null ? offer.getPriceAmountMicros() : phase.getPriceAmountMicros())/1000000);
            ugProduct.setPrice(result);
            ugProducts.add(ugProduct);
        }
        //回调查询结果
        UGPay.getInstance().onQuerySuccess(ugProducts);
    }

    /**
     * Forwards the reason to UGPay. It is used for an empty ID list, a failed details lookup and a
     * failed connection.
     */
    private void onQueryFailed(String errorMsg){
        //回调查询失败
        UGPay.getInstance().onQueryFailed(errorMsg);
    }
}
