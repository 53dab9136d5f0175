/*
 * Stand-in for com.google.android.gms.analytics.Tracker. Its package lives in
 * com.google.android.gms:play-services-analytics-impl, which no registry reachable here serves.
 * Written from the app's callers (App, GoogleAnalyticsHelper): send() records each hit,
 * with the current screen name, in memory and in the log; nothing is sent anywhere.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    private final String name;
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;
    private boolean exceptionReporting;
    private boolean advertisingIdCollection;
    private boolean autoActivityTracking;

    Tracker(String name) {
        this.name = name;
    }

    /**
     * Only stored in this stub; the real Tracker installs an uncaught-exception handler that
     * reports crashes.
     */
    public void enableExceptionReporting(boolean enable) {
        this.exceptionReporting = enable;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        this.advertisingIdCollection = enable;
    }

    /**
     * Only stored in this stub; the real Tracker then sends a screen view as each activity starts.
     */
    public void enableAutoActivityTracking(boolean enable) {
        this.autoActivityTracking = enable;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) hit.put(HitBuilders.SCREEN_NAME, screenName);
        synchronized (hits) {
            hits.add(Collections.unmodifiableMap(hit));
        }
        Log.d(TAG, name + " " + hit);
    }

    /**
     * The hits recorded so far, oldest first.
     */
    public List<Map<String, String>> getHits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }
}
