/* Stand-in for Google Play Billing's SkuDetails (see BillingClient): a product known by its sku. */
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
