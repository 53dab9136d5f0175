/*
 * Reports whether Google Play services are usable on this device.
 */
package valsarix.market.compat;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class Helper {
    public static boolean checkPlayServices(Context context) {
        // Only SUCCESS gives true; any other status, such as missing, outdated or disabled, gives
        // false.
        return ConnectionResult.SUCCESS
                ==
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
    }
}
