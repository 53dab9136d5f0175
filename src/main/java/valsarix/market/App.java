/*
 * Sets up application-wide services when the process starts and holds them in static fields that
 * the rest of the app reads through static getters. The constructor stores the instance first, so
 * getContext works before onCreate. onCreate then runs its steps in a fixed order: security
 * provider, device ID, tablet flag, REST layer, Firebase and analytics, display size, image
 * loader, date library, debug bridge, and finally the version-upgrade bookkeeping.
 * startCheckNetworkConnectedJob is a static entry point that other code calls separately to watch
 * for network changes.
 */
package valsarix.market;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import com.facebook.stetho.Stetho;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import net.danlew.android.joda.JodaTimeAndroid;

import valsarix.market.analytics.GoogleAnalyticsHelper;
import valsarix.market.components.broadcast_receivers.NetworkStatusReceiver;
import valsarix.market.components.services.NetworkStatusService;
import valsarix.market.components.services.OnlineKeeperService;
import valsarix.market.decorators.TourGuideDecorator;
import valsarix.market.rest.AppRest;
import valsarix.market.utils.ExtendedImageDownloader;
import valsarix.market.utils.SharedPreferencesHelper;

public class App extends MultiDexApplication {

    /**
     * The static instance is set during construction, before onCreate, so getContext can return it
     * early.
     */
    public App() {
        instance = this;
    }

    public static boolean isActive() {
        return active;
    }

    public static boolean isDeviceTablet() {
        return deviceTablet;
    }

    public static void setActive(boolean active) {
        App.active = active;
    }

    public static void setOnlineKeeperService(OnlineKeeperService onlineKeeperService) {
        App.onlineKeeperService = onlineKeeperService;
    }



    /**
     * Job id passed to JobScheduler; scheduling again with the same id replaces the pending job
     * instead of adding a second one.
     */
    public static final int CHECK_NETWORK_CONNECTED_BACKGROUND_JOB = 0;



    public static App instance;

    /**
     * Falls back to the registered OnlineKeeperService only while no App instance exists;
     * otherwise it always returns the application.
     */
    public static Context getContext(){
        if(instance != null) return instance;
        return onlineKeeperService;
    }

    /**
     * Foreground flag that other code sets through setActive; nothing in this class changes it.
     */
    public static boolean active;
    public static boolean deviceTablet;
    /**
     * Kept static so other code can take the same defaults used to configure the image loader and
     * adjust them.
     */
    public static DisplayImageOptions.Builder displayImageOptionsBuilder;
    public static OnlineKeeperService onlineKeeperService;
    /**
     * Filled in place by initDisplaySize; callers of getDisplaySize receive this same mutable
     * Point, not a copy.
     */
    public static Point displaySize = new Point();

    public static Point getDisplaySize() {
        return displaySize;
    }

    public static DisplayImageOptions.Builder getDisplayImageOptionsBuilder() {
        return displayImageOptionsBuilder;
    }



    /**
     * Null until initDeviceId runs during onCreate.
     */
    public static String deviceID;

    public static String getDeviceID(){
        return deviceID;
    }

    public FirebaseAnalytics firebaseAnalytics;




    public static GoogleAnalytics googleAnalytics;

    /**
     * On Lollipop and later, this schedules a job that runs NetworkStatusService once an unmetered
     * network is available. Older versions instead register a broadcast receiver for connectivity
     * changes, and each call registers a new receiver on the given context.
     */
    public static void startCheckNetworkConnectedJob(@NonNull Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            ComponentName serviceName = new ComponentName(context, NetworkStatusService.class);
            JobInfo jobInfo = new JobInfo.Builder(CHECK_NETWORK_CONNECTED_BACKGROUND_JOB, serviceName)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                    .build();
            jobScheduler.schedule(jobInfo);
        } else {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(new NetworkStatusReceiver(), intentFilter);
        }
    }

    /**
     * The key is the Wi-Fi MAC, or the Android ID when there is no connection info or only the
     * placeholder MAC, followed by the device name. If reading them throws, the key is left empty
     * and the ID depends on the device name alone. Only its 32-bit hashCode survives, placed in
     * the high half of a UUID.
     * Example: hash 1 gives "FF00000000-0000-0001-0000-000000000000". A negative hash sign-extends
     * to ffffffff in the first eight digits.
     */
    @SuppressLint("MissingPermission")
    public final void initDeviceId(){
        String deviceKey = "";
        String androidID = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        try{
            WifiManager wManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo wInfo;
            // Prefer the Wi-Fi MAC address, fall back to the Android ID. Android 6 and later report
            // the same placeholder MAC on every device, so it counts as none.
            if(wManager != null && (wInfo = wManager.getConnectionInfo()) != null
                    && !"02:00:00:00:00:00".equals(wInfo.getMacAddress())){
                deviceKey = "" + wInfo.getMacAddress();
            } else {
                deviceKey = "" + androidID;
            }
        }
        catch (Exception ignored) {

        }
        String idSource = deviceKey+getDeviceName();
        // The result is 38 characters long: the two-character prefix followed by the 36-character
        // UUID text.
        App.deviceID = "FF"+new UUID(idSource.hashCode(), 0L).toString();
    }

    /**
     * FirebaseApp must already be initialized, and the signed-in user, if there is one, is loaded
     * by then, which is why onCreate calls this after AppRest.initialize.
     */
    public final void initAnalytics(){
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        if(AppDataManager.getMyUser() != null){
            firebaseAnalytics.setUserId(AppDataManager.getMyUser().getId());
        }

        googleAnalytics = GoogleAnalytics.getInstance(this);
        // Queued hits are dispatched every 1800 seconds, which is 30 minutes.
        googleAnalytics.setLocalDispatchPeriod(1800);
        googleAnalytics.setDryRun(false);
        Tracker tracker = googleAnalytics.newTracker(R.xml.analytics_global_config);
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        // Automatic screen tracking is off, so screen views appear only if the app reports them
        // itself.
        tracker.enableAutoActivityTracking(false);
        // The configured tracker is stored in GoogleAnalyticsHelper for later use.
        GoogleAnalyticsHelper.setTracker(tracker);
    }

    public final void initDisplaySize(){
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // getRealSize includes system bars and gives the full screen size in pixels for the
        // orientation at startup.
        wm.getDefaultDisplay().getRealSize(App.displaySize);
    }

    public final void initImageLoader(){
        // Images are decoded at full size in 32-bit color and cached on both disk and memory, so
        // large images cost more memory.
        App.displayImageOptionsBuilder = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .decodingOptions(new BitmapFactory.Options())
                .imageScaleType(ImageScaleType.NONE);
        // The loader must be initialized once before any image request; the built options become
        // its defaults.
        ImageLoader.getInstance().init(
                new ImageLoaderConfiguration.Builder(getApplicationContext())
                        .imageDownloader(new ExtendedImageDownloader(this))
                        .defaultDisplayImageOptions(App.displayImageOptionsBuilder.build())
                        .build()
        );
    }

    /**
     * Any failure is printed and ignored, so startup continues with the device's default security
     * provider.
     */
    public final void initTls(Context context){
        try {
            ProviderInstaller.installIfNeeded(context);
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException | NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onCreate() {


        super.onCreate();
        // TLS setup runs first so the security provider is updated before AppRest and Firebase
        // open connections.
        initTls(this);
        initDeviceId();
        // Masks the screen-size bits of the layout and treats large and extra-large as tablets.
        App.deviceTablet = (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        AppRest.initialize(this);
        FirebaseApp.initializeApp(this);
        initAnalytics();
        initDisplaySize();
        initImageLoader();
        JodaTimeAndroid.init(this);
        Stetho.initializeWithDefaults(this);

        // Runs last so it can rely on the preferences and the tour guide being usable.
        handleVersionUpgrade();


    }

    /**
     * Must match the version code in ActionHelper.showReleaseNotesDialog; on a new release, both
     * numbers change together.
     */
    private static final int VERSION_CODE_CURRENT = 1008009;

    /**
     * Does nothing when the stored code equals the current one. Otherwise it records the new code
     * and resets some per-version preferences, once per version change.
     */
    public final void handleVersionUpgrade() {
        int lastVersionCode = SharedPreferencesHelper.getDefault(getContext()).getInt(SharedPreferencesHelper.VERSION_CODE_KEY);
        if (lastVersionCode == VERSION_CODE_CURRENT) {
            // No upgrade
            return;
        }
        // -1 is treated as no stored code, meaning a fresh install, so the main screen's tour
        // stays on there and is switched off only for upgrades.
        if (lastVersionCode != -1) {
            TourGuideDecorator.off("TOURGUIDE_MAIN_ACTIVITY");
        }
        SharedPreferences.Editor editor = SharedPreferencesHelper.getDefault(getContext())
                .edit()
                .putInt(SharedPreferencesHelper.VERSION_CODE_KEY, VERSION_CODE_CURRENT);

        // Deletes "sync_items_updated" and writes the current time under two keys that share the
        // "INTERSTITIAL_LAST_SHOWED_TIME" prefix.
        editor.remove("sync_items_updated");
        editor.putLong("INTERSTITIAL_LAST_SHOWED_TIME" + "ca-app-pub-0000000000000000/0000000001", System.currentTimeMillis());
        editor.putLong("INTERSTITIAL_LAST_SHOWED_TIME" + "ca-app-pub-0000000000000000/0000000002", System.currentTimeMillis());
        // commit writes synchronously, so the new version code is saved before onCreate continues.
        editor.commit();
    }

    /**
     * Null or empty input gives "", and only the first character changes. Example: "acme" becomes
     * "Acme", while "Acme" comes back unchanged.
     */
    public final String capitalizeFirst(String str) {
        if(str == null || str.length() == 0) return "";
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    public final String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix check is case-sensitive. Example: manufacturer "acme" with model "acme X1"
        // gives "Acme X1", while the same manufacturer with model "Z9" gives "Acme Z9".
        if (model.startsWith(manufacturer)) {
            return capitalizeFirst(model);
        } else {
            return capitalizeFirst(manufacturer) + " " + model;
        }
    }

}
