/*
 * Stand-in for the Play billing client's BillingFlowParams (see BillingClient here for why): the product a
 * purchase flow is for.
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    public final String sku;

    public BillingFlowParams(String sku) {
        this.sku = sku;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public String sku;

        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(sku);
        }
    }
}
