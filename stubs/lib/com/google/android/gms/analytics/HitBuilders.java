/*
 * Stand-in for com.google.android.gms.analytics.HitBuilders. Its package lives in
 * com.google.android.gms:play-services-analytics-impl, which no registry reachable here serves.
 * Written from the app's callers (GoogleAnalyticsHelper): the builders make the
 * parameter maps that Tracker.send records.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /**
     * Plain keys in this stub; Google Analytics' HitBuilders build maps keyed by Measurement
     * Protocol parameter names instead.
     */
    static final String HIT_TYPE = "type";
    static final String SCREEN_NAME = "screen";

    public static class EventBuilder {
        private final Map<String, String> params = new HashMap<>();

        public EventBuilder() {
            params.put(HIT_TYPE, "event");
        }

        public EventBuilder setCategory(String category) {
            params.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            params.put("value", String.valueOf(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> params = new HashMap<>();
            params.put(HIT_TYPE, "screenview");
            return params;
        }
    }
}
