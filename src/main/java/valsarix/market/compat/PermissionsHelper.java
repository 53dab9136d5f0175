/*
 * Checks runtime permissions and requests them only when missing. Both paths end in the activity's
 * onRequestPermissionsResult, so callers handle the granted case in one place.
 */
package valsarix.market.compat;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionsHelper {

    public static final int MY_PERMISSIONS_READ_PHONE_STATE = 6;

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissionIfNeed(AppCompatActivity activity, String permission, int requestCode) {
        if (isPermissionGranted(activity, permission)) {
            // Calls the callback at once, on the current thread, with a faked single-entry granted
            // result and no system dialog.
            activity.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        } else {
            // Asked again after a refusal too; the result comes to onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }
}
