/*
 * A broadcast receiver whose onReceive ignores its context and intent; REFERRER is a public
 * key-name constant.
 */
package valsarix.market.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallTracker extends BroadcastReceiver {
    public static final String REFERRER = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
