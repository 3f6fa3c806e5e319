// Stands in for Google Play Billing (com.android.billingclient:billing 5-7), which cannot be had
// here. Only what the SDK calls. It shows no purchase screen and takes no money: every purchase
// flow ends unpaid (USER_CANCELED). Answers come on the main thread, as Play's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connects at once; knows the products of a small catalogue; owns no purchases. Two hooks for
 * tests only: {@link #ownedPurchases} and {@link #purchaseFlow}.
 */
public class BillingClient {

    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /**
     * Test hook: purchases the user owns and has not consumed. Empty unless a test adds some;
     * queryPurchasesAsync answers from it, consumeAsync removes from it, and a token that none of
     * them has is not owned (consumeAsync and acknowledgePurchase answer ITEM_NOT_OWNED).
     */
    public static final List<Purchase> ownedPurchases = new CopyOnWriteArrayList<>();

    /**
     * Test hook: null (the default) makes every purchase flow end with USER_CANCELED. A test may
     * set it to answer the flow itself, e.g. with OK and a Purchase it made; it is called on the
     * main thread after launchBillingFlow returns.
     */
    public static volatile PurchaseFlow purchaseFlow;

    public interface PurchaseFlow {
        void answer(PurchasesUpdatedListener listener);
    }

    private static final Map<String, ProductDetails> CATALOGUE = new HashMap<>();

    static {
        add(new ProductDetails("coins_099", ProductType.INAPP, "Coins S", "A small pack of coins", 990000L));
        add(new ProductDetails("coins_499", ProductType.INAPP, "Coins M", "A pack of coins", 4990000L));
        add(new ProductDetails("coins_999", ProductType.INAPP, "Coins L", "A large pack of coins", 9990000L));
        add(new ProductDetails("coins_1999", ProductType.INAPP, "Coins XL", "A huge pack of coins", 19990000L));
        add(new ProductDetails("coins_2999", ProductType.INAPP, "Coins XXL", "A chest of coins", 29990000L));
        add(new ProductDetails("vip_dingyue", ProductType.SUBS, "VIP", "Monthly VIP subscription", 4990000L));
    }

    private static void add(ProductDetails details) {
        CATALOGUE.put(details.getProductId(), details);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Pending purchases (state PENDING) are always reported here. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code, String msg) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(msg).build();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    private static String typeOf(Purchase purchase) {
        for (String id : purchase.getProducts()) {
            ProductDetails details = CATALOGUE.get(id);
            if (details != null && ProductType.SUBS.equals(details.productType)) {
                return ProductType.SUBS;
            }
        }
        return ProductType.INAPP;
    }

    public void queryPurchasesAsync(final QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                List<Purchase> list = new ArrayList<>();
                for (Purchase purchase : ownedPurchases) {
                    if (typeOf(purchase).equals(params.productType)) {
                        list.add(purchase);
                    }
                }
                responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), list);
            }
        });
    }

    /** Answers OK with the catalogue's products of the asked ids and types; others are left out. */
    public void queryProductDetailsAsync(final QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                List<ProductDetails> list = new ArrayList<>();
                for (QueryProductDetailsParams.Product product : params.productList) {
                    ProductDetails details = CATALOGUE.get(product.productId);
                    if (details != null && details.productType.equals(product.productType)) {
                        list.add(details);
                    }
                }
                responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), list);
            }
        });
    }

    /** Opens nothing. Returns OK; the flow then ends unpaid, unless a test set purchaseFlow. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (params.productDetailsParamsList.isEmpty()) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "no product to buy");
        }
        for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList) {
            if (ProductType.SUBS.equals(p.productDetails.productType) && p.offerToken == null) {
                return result(BillingResponseCode.DEVELOPER_ERROR, "a subscription needs an offer token");
            }
        }
        Log.d("BillingStandIn", "purchase flow for " + params.productDetailsParamsList.get(0).productDetails.getProductId()
                + ", account id " + params.obfuscatedAccountId + ": no purchase screen here");
        main.post(new Runnable() {
            @Override
            public void run() {
                PurchaseFlow flow = purchaseFlow;
                if (flow != null) {
                    flow.answer(listener);
                } else {
                    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "no payment: stand-in for Play Billing"), null);
                }
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    private static Purchase owned(String purchaseToken) {
        for (Purchase purchase : ownedPurchases) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static BillingResult ownedResult(Purchase purchase) {
        return purchase != null ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "no owned purchase has this token");
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(ownedResult(owned(params.purchaseToken)));
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Purchase purchase = owned(params.purchaseToken);
                ownedPurchases.remove(purchase);
                responseListener.onConsumeResponse(ownedResult(purchase), params.purchaseToken);
            }
        });
    }
}
