// Stands in for Google Play Billing (com.android.billingclient:billing 5-7), which cannot be had
// here. Only what the SDK calls; see BillingClient for how it answers.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A product of the stand-in's catalogue (BillingClient). A one-time (INAPP) product has a one-time
 * offer and no subscription offers; a subscription (SUBS) has one subscription offer, with one
 * pricing phase at the catalogue's price, and no one-time offer.
 */
public final class ProductDetails {

    final String productType;
    private final String productId;
    private final String title;
    private final String description;
    private final OneTimePurchaseOfferDetails oneTimeOffer;
    private final List<SubscriptionOfferDetails> subscriptionOffers;

    ProductDetails(String productId, String productType, String title, String description, long priceMicros) {
        this.productId = productId;
        this.productType = productType;
        this.title = title;
        this.description = description;
        boolean subs = BillingClient.ProductType.SUBS.equals(productType);
        oneTimeOffer = subs ? null : new OneTimePurchaseOfferDetails(priceMicros);
        subscriptionOffers = subs ? Collections.singletonList(new SubscriptionOfferDetails("offer-" + productId, priceMicros)) : null;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimeOffer;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOffers;
    }

    /** A price in US dollars: what a one-time offer and a pricing phase both tell. */
    abstract static class Price {
        private final long priceMicros;

        Price(long priceMicros) {
            this.priceMicros = priceMicros;
        }

        public long getPriceAmountMicros() {
            return priceMicros;
        }

        public String getPriceCurrencyCode() {
            return "USD";
        }

        public String getFormattedPrice() {
            return String.format(Locale.US, "$%.2f", priceMicros / 1000000.0);
        }
    }

    public static final class OneTimePurchaseOfferDetails extends Price {
        OneTimePurchaseOfferDetails(long priceMicros) {
            super(priceMicros);
        }
    }

    public static final class PricingPhase extends Price {
        PricingPhase(long priceMicros) {
            super(priceMicros);
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> phases;

        PricingPhases(List<PricingPhase> phases) {
            this.phases = phases;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return phases;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, long priceMicros) {
            this.offerToken = offerToken;
            pricingPhases = new PricingPhases(Collections.singletonList(new PricingPhase(priceMicros)));
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }
}
