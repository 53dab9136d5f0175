/*
 * Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms:play-services-ads), the members
 * AdsEngineHolder calls. The real SDK fetches its ads from the ad network through Play services, neither of which
 * is here. This one makes its ad locally: loading finishes on the main thread, and show() puts up a plain dialog
 * that the user closes. A shown ad is used up.
 */
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    public final Context context;
    public String adUnitId;
    public boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * The request is ignored and loading always succeeds in this stub; the real SDK fetches an ad
     * over the network and may fail.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> loaded = true);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new AlertDialog.Builder(context)
                .setTitle("Advertisement")
                .setMessage(adUnitId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
