/*
 * Tracks whether the ad-removal product is owned, using the Play Billing client. The flag changes
 * on two paths: update queries owned purchases, connecting first when needed, and
 * onPurchasesUpdated reacts to a purchase just made. Until either path succeeds, the flag is
 * false.
 */
package valsarix.market;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import valsarix.market.utils.ToastH;

/**
 * The ad-removal purchase. The user counts as premium only while the store reports that purchase as
 * bought; update asks the store again.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public static final String SKU_DISABLE_ADS = "disable_ads";

    /**
     * Created lazily in getInstance with the application context, so no activity is held.
     */
    public static BillingManager instance;

    public final BillingClient billingClient;
    public volatile boolean premiumUpgraded;

    public BillingManager(Context context) {
        // Purchase results come back to this object through onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
    }

    public static synchronized BillingManager getInstance(Context context) {
        if (instance == null) {
            instance = new BillingManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isPremiumUpgraded() {
        return premiumUpgraded;
    }

    public void update() {
        if (billingClient.isReady()) {
            queryPurchases();
        } else {
            billingClient.startConnection(result -> {
                // Any setup result other than OK leaves the flag as it was.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchases();
                }
            });
        }
    }

    public void launchBillingFlowAds(Activity activity) {
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(SKU_DISABLE_ADS).build());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only sets the flag and never clears it; every other outcome, a user cancel included,
        // shows the not-purchased toast.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && hasAdsPurchase(purchases)) {
            premiumUpgraded = true;
        } else {
            ToastH.show(R.string.not_purchased);
        }
    }

    public final void queryPurchases() {
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // An OK reply without the ad product clears the flag; a failed query keeps the
            // previous value.
            premiumUpgraded = hasAdsPurchase(result.getPurchasesList());
        }
    }

    public static boolean hasAdsPurchase(List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                // A pending purchase does not count until its state becomes PURCHASED.
                if (SKU_DISABLE_ADS.equals(purchase.getSku())
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    return true;
                }
            }
        }
        return false;
    }
}
