/*
 * Sends analytics hits through one shared static Tracker. setTracker must run first, since every
 * send method checks the tracker and silently drops the hit while it is null. Events go in the
 * "Action" or "Error" category, and screen views carry a prefixed name.
 */
package valsarix.market.analytics;

import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsHelper {

    public static Tracker tracker;

    public static Tracker getTracker() {
        return tracker;
    }

    public static void setTracker(Tracker tracker) {
        GoogleAnalyticsHelper.tracker = tracker;
    }

    public static void sendAction(String action) {
        // Value 0 means no value is attached, and the null label is skipped.
        sendAction(action, null, 0);
    }

    public static void sendAction(String action, String label, long value) {
        if (tracker != null) {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction(action);
            // Null and empty labels are both left off the hit.
            if (!TextUtils.isEmpty(label)) {
                builder.setLabel(label);
            }
            // Only positive values are sent, so 0 or a negative count is dropped rather than
            // recorded.
            if (value > 0) {
                builder.setValue(value);
            }
            tracker.send(builder.build());
        }
    }

    public static void sendError(String error, String label, long value) {
        if (tracker != null) {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                    .setCategory("Error")
                    .setAction(error);
            if (!TextUtils.isEmpty(label)) {
                builder.setLabel(label);
            }
            if (value > 0) {
                builder.setValue(value);
            }
            tracker.send(builder.build());
        }
    }

    public static void sendScreenView(String screenName) {
        if (tracker != null) {
            // The name stays set on the shared tracker for later hits; for example "Cart" becomes
            // "Image~Cart".
            tracker.setScreenName("Image~" + screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

}
