package valsarix.market;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.*;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import stubserver.StartApp;
import valsarix.market.bus.*;
import valsarix.market.compat.*;
import valsarix.market.components.ChatFragment;
import valsarix.market.components.auth.AuthorizeActivity;
import valsarix.market.utils.SharedPreferencesHelper;

import static android.content.Context.WIFI_SERVICE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AppTest extends MarketTestCase {

    ChatFragment launch(String type) {
        Intent push = new Intent(app, LaunchActivity.class).putExtra("type", type).putExtra("id", "ch-01");
        return (ChatFragment) StartApp.launch(push).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void launchOpensMainAndAChatPushOpensThatChat() {
        assertNull(launch("order"));
        signIn("kestrel@mail.example", "kestrel-pass");
        ChatFragment chat = launch("chat");
        assertEquals("ch-01", chat.chatId);
        assertTrue(settle(() -> StartApp.screenText(chat.getView(), "").contains("Yes, 60 each.")));
    }

    @Test
    public void versionUpgradeTurnsOffTheMainTourAfterAnOlderVersion() {
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getDefault(app);
        assertEquals(1008009, prefs.getInt("VERSION_CODE"));
        assertFalse(prefs.getBoolean("TOURGUIDE_MAIN_ACTIVITY"));
        prefs.edit().putLong("sync_items_updated", 5).commit();
        app.handleVersionUpgrade();
        assertEquals(5, prefs.getLong("sync_items_updated"));
        prefs.edit().putInt("VERSION_CODE", 1007000).commit();
        app.handleVersionUpgrade();
        assertTrue(prefs.getBoolean("TOURGUIDE_MAIN_ACTIVITY"));
        assertFalse(prefs.contains("sync_items_updated"));
        assertEquals(1008009, prefs.getInt("VERSION_CODE"));
    }

    @Test
    public void deviceIdHashesTheWifiMacElseTheAndroidId() {
        ShadowBuild.setManufacturer("");
        ShadowBuild.setModel("");
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("polygenelubricants");
        WifiManager wifi = (WifiManager) app.getSystemService(WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        app.initDeviceId();
        assertEquals("FFffffffff-8000-0000-0000-000000000000", App.getDeviceID());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "\u0001");
        shadowOf(info).setMacAddress("02:00:00:00:00:00");
        shadowOf(wifi).setConnectionInfo(info);
        app.initDeviceId();
        assertEquals("FF00000000-0000-0001-0000-000000000000", App.getDeviceID());
        shadowOf(wifi).setAccessWifiStatePermission(false);
        app.initDeviceId();
        assertEquals("FF00000000-0000-0000-0000-000000000000", App.getDeviceID());
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).removeSystemService(WIFI_SERVICE);
        app.initDeviceId();
        assertEquals("FF00000000-0000-0001-0000-000000000000", App.getDeviceID());
    }

    public static class Screen extends AppCompatActivity {
        int[] results;

        @Override
        public void onRequestPermissionsResult(int code, String[] permissions, int[] results) {
            this.results = results;
        }
    }

    @Test
    public void permissionAskedOnlyWhenNotGrantedAndNoPlayServices() {
        Screen screen = Robolectric.setupActivity(Screen.class);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.CAMERA", true);
        PermissionsHelper.requestPermissionIfNeed(screen, "android.permission.CAMERA", 6);
        assertNull(screen.results);
        assertEquals(6, shadowOf(screen).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        PermissionsHelper.requestPermissionIfNeed(screen, "android.permission.CAMERA", 6);
        assertEquals(PackageManager.PERMISSION_GRANTED, screen.results[0]);
        assertFalse(Helper.checkPlayServices(screen));
    }

    public String got;

    @Subscribe
    public void onFav(OnFavOrdersUpdateEvent event) {
        got = Thread.currentThread().getName() + event.getEventObj();
    }

    @Test
    public void busLoadsAndDeliversOnTheMainThread() {
        BusProvider.register(this);
        BusProvider.loadAndPost(new OnFavOrdersUpdateEvent());
        settle(() -> got != null);
        BusProvider.unregister(this);
        assertEquals(Looper.getMainLooper().getThread().getName() + "[]", got);
    }

    @Test
    public void privacyAndTermsOpenTheirPages() {
        AuthorizeActivity screen = Robolectric.setupActivity(AuthorizeActivity.class);
        screen.findViewById(R.id.pp).performClick();
        assertEquals("https://shop.example/privacy", shadowOf(app).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.tos).performClick();
        assertEquals("https://shop.example/tos", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
