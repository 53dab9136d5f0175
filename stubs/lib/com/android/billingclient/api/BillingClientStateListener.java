/*
 * Stand-in for the Play billing client's BillingClientStateListener (see BillingClient here for why).
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
}
