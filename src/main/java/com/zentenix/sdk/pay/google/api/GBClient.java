/*
 * Holds one BillingClient connection for the SDK, with this object set as the billing state
 * listener. connectBillingClient builds a fresh client with pending purchases enabled and starts
 * connecting. Setup results go to the GBClientListener, while purchase updates go directly from
 * the billing library to the PurchasesUpdatedListener given at connect time. After a service
 * disconnect, the stored context and listeners are reused to build and connect a new client a
 * limited number of times. Callers should wait for onConnectSuccess, or check isClientConnected,
 * before using getBillingClient.
 */
package com.zentenix.sdk.pay.google.api;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.zentenix.sdk.common.log.Log;

public class GBClient implements BillingClientStateListener {

    private static final String Tag = "UGSDK";

    /**
     * True only when a client exists and reports that it is ready.
     */
    public boolean isClientConnected() {
        if (billingClient != null) {
            if (billingClient.isReady()) {
                return true;
            }
        }

        return false;
    }

    /**
     * This is null before the first connect, and after a reconnect it is a different instance.
     */
    public BillingClient getBillingClient() {
        return billingClient;
    }

    private BillingClient billingClient;
    private PurchasesUpdatedListener updatedListener;

    public interface GBClientListener {
        void onConnectSuccess(BillingClient billingClient);
        void onConnectFailed();
    }

    public void connectBillingClient(Context context, GBClientListener listener, PurchasesUpdatedListener updateListener) {
        Log.d(Tag, "GoogleBillingClient connectBillingClient called");

        updatedListener = updateListener;
        clientListener = listener;
        this.context = context;

        // Each call builds a new client and replaces this field, so a client reference obtained
        // earlier from getBillingClient is no longer the current one.
        billingClient = BillingClient.newBuilder(context)
                .setListener(updateListener)
                .enablePendingPurchases()
                .build();

        if (!billingClient.isReady()) {
            Log.d(Tag, "GoogleBillingClient: start connection...");
            billingClient.startConnection(this);
        }
    }

    private Context context;
    private GBClientListener clientListener;
    /**
     * Only ever incremented, once for each reconnect triggered by a disconnect.
     */
    private int billingRetryCount = 0;
    private static final int billingRetryMaxCount = 5;


    public void disconnectBillingClient(Context context) {
        Log.d(Tag, "GoogleBillingClient disconnectBillingClient called");
        // The connection is ended only when the client reports ready.
        if (billingClient.isReady()) {
            Log.d(Tag, "GoogleBillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(Tag,"GoogleBillingClient onBillingSetupFinished: " + responseCode + " " + debugMessage);
        // Only an OK response counts as connected; every other code goes to onConnectFailed.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (clientListener != null) {
                clientListener.onConnectSuccess(billingClient);
            }
        }
        else {
            if (clientListener != null) {
                clientListener.onConnectFailed();
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(Tag, "GoogleBillingClient onBillingServiceDisconnected called");
        // Because the test is <=, counts 0 through 5 pass, so six reconnects are attempted; after
        // that, a disconnect is only logged.
        if (billingRetryCount <= billingRetryMaxCount) {
            billingRetryCount ++;

            // Retry connection
            connectBillingClient(context, clientListener, updatedListener);
        }
    }
}
