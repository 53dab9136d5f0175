/*
 * Stand-in for the Play billing client's Purchase (see BillingClient here for why): the product and its state,
 * and the result of a purchases query.
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    public interface PurchaseState {
        /**
         * Only PURCHASED is defined in this stub; the Play billing library's PurchaseState also
         * has UNSPECIFIED_STATE and PENDING.
         */
        int PURCHASED = 1;
    }

    public final String sku;
    public final int purchaseState;

    public Purchase(String sku, int purchaseState) {
        this.sku = sku;
        this.purchaseState = purchaseState;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public static class PurchasesResult {
        public final BillingResult billingResult;
        public final List<Purchase> purchases;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
