package valsarix.market.compat;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionsHelper {

    public static final int MY_PERMISSIONS_READ_PHONE_STATE = 6;

    public static boolean isPermissionGranted(Context context, String fineLocation) {
        return ContextCompat.checkSelfPermission(context, fineLocation) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissionIfNeed(AppCompatActivity onRequestPermissionsListener, String fineLocation, int requestCode) {
        // When already granted, the result callback runs directly, so callers handle both paths in
        // onRequestPermissionsResult.
        if (isPermissionGranted(onRequestPermissionsListener, fineLocation)) {
            onRequestPermissionsListener.onRequestPermissionsResult(requestCode, new String[]{fineLocation}, new int[]{PackageManager.PERMISSION_GRANTED});
        } else {
            // When a rationale should be shown, nothing is requested and no callback fires.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(onRequestPermissionsListener, fineLocation)) {
                ActivityCompat.requestPermissions(onRequestPermissionsListener, new String[]{fineLocation}, requestCode);
            }
        }
    }
}
