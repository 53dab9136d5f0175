/*
 * Stand-in for the Play billing client's PurchasesUpdatedListener (see BillingClient here for why).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
