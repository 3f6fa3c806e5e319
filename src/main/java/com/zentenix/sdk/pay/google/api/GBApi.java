/*
 * Wraps Google Play Billing Library calls as static helpers that each take an already connected
 * BillingClient and report results through small callback interfaces. queryPurchases lists owned
 * in-app purchases that are purchased or pending, and queryUnConsumedPurchase narrows that list to
 * the first one that contains a given product id. querySkuDetails turns product ids into
 * ProductDetails, which launchBillingFlow needs in order to start a purchase. consumePurchase
 * later finishes a purchase by acknowledging it or consuming it. Product ids containing "dingyue"
 * are treated as subscriptions both in the detail query and in the finishing step, and all other
 * ids as in-app products.
 */
package com.zentenix.sdk.pay.google.api;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zentenix.sdk.app.ApplicationHolder;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GBApi {

    /**
     * The same log tag is used by every log line in this class.
     */
    private static final String Tag = "UGSDK";

    /**
     * Callback for purchase queries; onSuccess can receive null, which means no matching purchase,
     * and not only an empty list.
     */
    public interface GBProductDetailsQueryListener {

        void onSuccess(List<Purchase> list);

        void onFailed();
    }

    /**
     * Only the INAPP product type is queried, so subscriptions never come back from here. The
     * result arrives later on the billing listener, while an exception thrown when the query is
     * built or submitted goes to onFailed at once.
     */
    public static void queryPurchases(BillingClient billingClient, GBProductDetailsQueryListener listener) {
        try {
            Log.d(Tag, "queryPurchases called: begin");
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // The BillingResult response code is not checked, so a failed query that
                        // delivers a null or empty list is reported as onSuccess(null).
                        Log.d(Tag, "google queryPurchases response. result size: " + (list == null ? "null" : list.size()));

                        if (list != null && list.size() > 0) {
                            // PURCHASED, PENDING
                            List<Purchase> completedList = new ArrayList<>();
                            for (Purchase item : list) {
                                // Purchases in any other state are dropped, so the list passed on
                                // can be empty even when the raw list was not.
                                if (item.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    completedList.add(item);
                                } else if (item.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                    completedList.add(item);
                                }
                            }

                            listener.onSuccess(completedList);
                        } else {
                            listener.onSuccess(null);
                        }
                    }
                });
        } catch (Exception e) {
            listener.onFailed();
            Log.e(Tag, "queryPurchases failed with exception", e);
            e.printStackTrace();
        }
    }

    /**
     * Yields at most one purchase: the first purchased or pending one whose product list contains
     * productId, in the order the billing library listed them. Example: purchase A with ["gem10"]
     * and purchase B with ["gem50"], queried with "gem50", gives [B].
     */
    public static void queryUnConsumedPurchase(BillingClient billingClient, String productId, GBProductDetailsQueryListener listener) {
        queryPurchases(billingClient, new GBProductDetailsQueryListener() {
            @Override
            public void onSuccess(List<Purchase> list) {
                if (list == null || list.size() == 0) {
                    listener.onSuccess(null);
                    return;
                }

                for (Purchase item : list) {
                    if (item.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                            || item.getPurchaseState() == Purchase.PurchaseState.PENDING) {

                        List<String> pIds = item.getProducts();
                        // A purchased or pending purchase with no product ids stops the whole
                        // search with onFailed, even if a later purchase would have matched.
                        if (pIds == null || pIds.size() == 0) {
                            Log.e(Tag, "queryUnConsumedPurchase failed. no products in purchase");
                            listener.onFailed();
                            return;
                        }

                        // 只处理productId对应的单件
                        for (String pId : pIds) {
                            // Exact, case-sensitive match; the first match ends the search, so any
                            // later purchase of the same product is ignored.
                            if (pId.equals(productId)) {
                                listener.onSuccess(Collections.singletonList(item));
                                return;
                            }
                        }
                    }
                }
                // Reached when nothing matched, including when a purchase held productId only
                // together with a different state.
                listener.onSuccess(null);
            }

            @Override
            public void onFailed() {
                listener.onFailed();
            }
        });
    }

    /**
     * Callback for product detail lookups; onSuccess is only ever called with a non-empty list.
     */
    public interface GBQuerySkuDetailListener {
        void onSuccess(List<ProductDetails> list);
        void onFailed();
    }

    /**
     * A null or empty id list fails at once, without contacting the billing service.
     */
    public static void querySkuDetails(BillingClient billingClient, List<String> productIds, GBQuerySkuDetailListener listener) {

        if (productIds == null || productIds.size() == 0) {
            listener.onFailed();
            return;
        }

        List<QueryProductDetailsParams.Product> param_list = new ArrayList<>();
        for (String id : productIds) {
            // The product type comes from the id text alone: "vip_dingyue_month" is queried as
            // SUBS and "gem10" as INAPP, and one query can mix both types.
            String type = (id.contains("dingyue")
                    ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP);

            param_list.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(type)
                    .build());
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(param_list)
                .build();
        Log.d(Tag, "querySkuDetailsAsync for product count:" + productIds.size());

        // The response is delivered asynchronously by the billing library; each listener call
        // below is guarded because listener can be null.
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                Log.d(Tag, "querySkuDetails onSkuDetailsResponse called");

                if (billingResult == null) {
                    Log.e(Tag, "querySkuDetails: null BillingResult");
                    if (listener != null) {
                        listener.onFailed();
                    }
                } else {
                    int responseCode = billingResult.getResponseCode();
                    String debugMessage = billingResult.getDebugMessage();
                    switch (responseCode) {
                        case BillingClient.BillingResponseCode.OK:
                            Log.i(Tag, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                            // An OK response with no details still counts as failure, so callers
                            // never receive an empty list.
                            if (list == null || list.size() == 0) {
                                Log.w(Tag, "onSkuDetailsResponse: null SkuDetails list");
                                if (listener != null) {
                                    listener.onFailed();
                                }
                                return;

                            } else {
                                Log.i(Tag, "onSkuDetailsResponse: count " + list.size());
                                if (listener != null) {
                                    listener.onSuccess(list);
                                }
                                return;
                            }

                        // Shows a user-facing tip on the UI thread, then leaves the switch and
                        // falls into the shared failure path below.
                        case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                            ResourceUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    ResourceUtils.showTip(ApplicationHolder.getCurrApplication(), "R.string.ug_pay_google_feature_not_support");
                                }
                            });
                            break;
                    }
                    // Every response code except OK ends here with onFailed, including
                    // FEATURE_NOT_SUPPORTED after its tip.
                    Log.e(Tag, "onSkuDetailsResponse failed result.: " + responseCode + " " + debugMessage);
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            }
        });
    }

    /**
     * Returns only whether the purchase screen was launched; the purchase outcome arrives later at
     * the PurchasesUpdatedListener set when GBClient built the client.
     */
    public static boolean launchBillingFlow(BillingClient billingClient, Activity activity,
                                   String applicationUserName,
                                   ProductDetails productDetails) {
        Log.d(Tag, "launchBillingFlow called. product id: " + productDetails.getProductId());


        BillingFlowParams.ProductDetailsParams productDetailsParam;
        // Subscriptions carry offer details and need an offer token, and the first listed offer is
        // always used; without offers the token is left out.
        if (productDetails.getSubscriptionOfferDetails() != null && productDetails.getSubscriptionOfferDetails().size() > 0) {
            String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();

            productDetailsParam = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(offerToken)
                    .build();
        }
        else {
            productDetailsParam = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build();
        }

        BillingResult result = billingClient.launchBillingFlow(activity, BillingFlowParams
                .newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productDetailsParam))
                .setObfuscatedAccountId(applicationUserName)
                .setIsOfferPersonalized(true)
                .build());

        int responseCode = result.getResponseCode();
        String debugMessage = result.getDebugMessage();
        Log.d(Tag, "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);

        // Any code other than OK, such as a busy service or an unavailable item, gives false.
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Callback for finishing a purchase; onSuccess receives the purchase's token.
     */
    public interface GBConsumeListener {
        void onSuccess(String token);
        void onFailed();
    }

    public static void consumePurchase(BillingClient billingClient, Purchase purchase, GBConsumeListener listener) {
        Log.d(Tag, "consumePurchase called");


        // "0" is the fallback when the purchase has no product ids; it contains no "dingyue", so
        // such purchases take the consume path.
        String productId = "0";
        if (purchase.getProducts() != null && purchase.getProducts().size() != 0) {
            productId = purchase.getProducts().get(0);
        }

        // Only the first product id decides the path. Subscriptions are acknowledged, which keeps
        // them owned, and other products are consumed so they can be bought again.
        if (productId.contains("dingyue")) {

            AcknowledgePurchaseParams param = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            billingClient.acknowledgePurchase(param, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    String debugMessage = billingResult.getDebugMessage();
                    Log.d(Tag, "consumePurchase result: " + responseCode + " " + debugMessage);
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        if (listener != null) {
                            // Success reports the purchase's own token, the same value as the one
                            // it was acknowledged with.
                            listener.onSuccess(purchase.getPurchaseToken());
                        }
                    } else {
                        Log.e(Tag, "consumePurchase failed. order consume failed. responseCode:"
                                + responseCode + ";msg:" + debugMessage + "; purchaseToken:" + purchase.getPurchaseToken());
                        if (listener != null) {
                            listener.onFailed();
                        }
                    }
                }
            });

        }
        else {
            // Consume the purchase async
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            // The callback's token argument is ignored; onSuccess gets the token taken from the
            // purchase itself.
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String token) {
                    int responseCode = billingResult.getResponseCode();
                    String debugMessage = billingResult.getDebugMessage();

                    Log.d(Tag, "consumePurchase result: " + responseCode + " " + debugMessage);
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        if (listener != null) {
                            listener.onSuccess(purchase.getPurchaseToken());
                        }
                    } else {
                        Log.e(Tag, "consumePurchase failed. order consume failed. responseCode:"
                                + responseCode + ";msg:" + debugMessage + "; purchaseToken:" + purchase.getPurchaseToken());
                        if (listener != null) {
                            listener.onFailed();
                        }
                    }
                }
            });
        }
    }

}
