/*
 * Keeps up to count interstitial ads of one ad unit loading and shows at most one per
 * showInterstitial call. A minimum interval gates the shows, measured from the last show time
 * stored in shared preferences, so it also holds across restarts. loadInterstitial sets
 * minInterval, so until it has run minInterval is 0 and no waiting applies. Premium users skip
 * both loading and showing.
 */
package valsarix.market.components.ads;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import valsarix.market.BillingManager;
import valsarix.market.utils.SharedPreferencesHelper;

/**
 * Interstitials of one ad unit. One is shown only when the interval given at load has passed since the last
 * show of the unit, kept under INTERSTITIAL_LAST_SHOWED_TIME followed by the unit id, and never to a user who
 * paid for removing ads.
 */
public class AdsEngineHolder {

    /**
     * Only a prefix: the stored key appends unitId, so each unit keeps its own last-show time.
     */
    public static final String INTERSTITIAL_LAST_SHOWED_TIME = "INTERSTITIAL_LAST_SHOWED_TIME";

    public final int count;
    public final String unitId;
    public final List<InterstitialAd> interstitials = new ArrayList<>();
    public long minInterval;

    public AdsEngineHolder(int count, String unitId) {
        this.count = count;
        this.unitId = unitId;
    }

    /**
     * Tops the list up to count and keeps the ads it already holds, so calling it after a show
     * replaces only the ad that was removed. minInterval is stored even when the premium check
     * returns early.
     */
    public void loadInterstitial(Activity activity, long minInterval) {
        this.minInterval = minInterval;
        if (BillingManager.getInstance(activity).isPremiumUpgraded()) {
            return;
        }
        while (interstitials.size() < count) {
            InterstitialAd interstitial = new InterstitialAd(activity);
            interstitial.setAdUnitId(unitId);
            interstitial.loadAd(new AdRequest.Builder().build());
            interstitials.add(interstitial);
        }
    }

    public void showInterstitial(Activity activity) {
        if (BillingManager.getInstance(activity).isPremiumUpgraded()) {
            return;
        }
        SharedPreferences preferences = SharedPreferencesHelper.getDefault(activity);
        long now = System.currentTimeMillis();
        // With no stored time the default 0 makes the difference the whole current time, so the
        // first show passes. Example: minInterval 60000 with the last show 30000 ms ago gives
        // 30000 < 60000, and nothing is shown.
        if (now - preferences.getLong(INTERSTITIAL_LAST_SHOWED_TIME + unitId, 0) < minInterval) {
            return;
        }
        for (InterstitialAd interstitial : interstitials) {
            if (interstitial.isLoaded()) {
                // The return follows the removal at once, so the for-each iterator never advances
                // over the changed list. The shown ad is not reloaded here; the next
                // loadInterstitial replaces it.
                interstitials.remove(interstitial);
                interstitial.show();
                preferences.edit().putLong(INTERSTITIAL_LAST_SHOWED_TIME + unitId, now).apply();
                return;
            }
        }
    }

    /**
     * Drops only the held ads; minInterval and the stored last-show time are left as they are.
     */
    public void destroy() {
        interstitials.clear();
    }
}
