// Stands in for Google Play Billing (com.android.billingclient:billing 5-7), which cannot be had
// here. Only what the SDK calls; see BillingClient for how it answers.
package com.android.billingclient.api;

public final class AccountIdentifiers {

    private final String obfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    /** The id the app gave to the purchase flow (BillingFlowParams.setObfuscatedAccountId). */
    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }
}
