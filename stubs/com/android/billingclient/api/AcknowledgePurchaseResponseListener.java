// Stands in for Google Play Billing (com.android.billingclient:billing 5-7), which cannot be had
// here. Only what the SDK calls; see BillingClient for how it answers.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
