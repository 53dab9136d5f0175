/*
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics. Its package lives in
 * com.google.android.gms:play-services-analytics-impl, which no registry reachable here serves.
 * Written from the app's callers (App.initAnalytics): it hands out Trackers that keep
 * their hits on the device; nothing is ever sent anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context context;
    private int localDispatchPeriod;
    private boolean dryRun;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics(context.getApplicationContext());
        return instance;
    }

    /**
     * Kept for the record only: hits are never dispatched.
     */
    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        this.localDispatchPeriod = dispatchPeriodInSeconds;
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    /**
     * The configuration resource is the app's tracker XML; its name tells the trackers apart.
     */
    public Tracker newTracker(int configResId) {
        // Only the resource's name is used in this stub; Google Analytics reads the tracker's
        // tracking ID and settings from that XML.
        return new Tracker(context.getResources().getResourceEntryName(configResId));
    }
}
