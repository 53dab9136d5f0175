/*
 * Tests the background services: the online-status keeper started from the More tab's spinner, and
 * the job and broadcast that react to connectivity. The test registers itself on the event bus
 * before each test and unregisters after, counting NetworkStateChangedEvent posts. Every test
 * starts signed in as kestrel. Network loss is faked by setting the shadow's active network info
 * to null and later restoring the original.
 */
package valsarix.market.components.services;

import android.app.Notification;
import android.app.job.*;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Spinner;

import com.squareup.otto.Subscribe;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import valsarix.market.App;
import valsarix.market.AppDataManager;
import valsarix.market.DaoHelper;
import valsarix.market.MarketTestCase;
import valsarix.market.R;
import valsarix.market.bus.BusProvider;
import valsarix.market.bus.NetworkStateChangedEvent;
import valsarix.market.components.main.DucatsFragment;
import valsarix.market.components.main.MainActivity;
import valsarix.market.components.main.OrdersFragment;
import valsarix.market.rest.AppRest;
import valsarix.market.rest.BaseErrorListener;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ServicesTest extends MarketTestCase {
    /**
     * Counts network events posted on the bus while this test is registered.
     */
    int networkEvents;
    ConnectivityManager connectivity;
    /**
     * The network info present at setup, put back to simulate the network's return.
     */
    NetworkInfo connected;

    @Subscribe
    public void onNetworkStateChanged(NetworkStateChangedEvent event) {
        networkEvents++;
    }

    @Before
    public void watch() {
        connectivity = app.getSystemService(ConnectivityManager.class);
        connected = connectivity.getActiveNetworkInfo();
        BusProvider.register(this);
        signIn("kestrel@mail.example", "kestrel-pass");
    }

    @After
    public void unwatch() {
        BusProvider.unregister(this);
    }

    /**
     * Reads kestrel's status back from the server. -9 marks a failed request, so settle still
     * ends.
     */
    int statusOnServer() {
        Integer[] status = {null};
        AppRest.requestUser("kestrel", user -> status[0] = user.getStatus(), error -> status[0] = -9);
        settle(() -> status[0] != null);
        return status[0];
    }

    /**
     * True once the profile is loaded and the item database holds rows again.
     */
    boolean refreshed() {
        return AppDataManager.getMyUser() != null && DaoHelper.newSession().getItemDao().count() > 0;
    }

    @Test
    public void statusFromMoreTabReachesServerOverSocket() {
        AppDataManager.loadMyProfile(user -> { });
        settle(() -> AppDataManager.getMyUser() != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Spinner status = main.get().findViewById(R.id.spinner_status);

        // Selecting status 2 starts the keeper service and asks to ignore battery optimizations
        // for this package.
        status.setSelection(2);
        settle(() -> shadowOf(app).peekNextStartedService() != null);
        Intent battery = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS + " package:valsarix.market",
                battery.getAction() + " " + battery.getDataString());
        // Builds the service from the intent actually started and runs its start command by hand.
        // It sends the status, which the test checks on the server, and shows a foreground
        // notification with the user name and "In game".
        ServiceController<OnlineKeeperService> keeper = Robolectric.buildService(OnlineKeeperService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(settle(() -> statusOnServer() == 2));
        Notification shown = shadowOf(keeper.get()).getLastForegroundNotification();
        assertEquals("kestrel", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("In game", shown.extras.getString(Notification.EXTRA_TEXT));

        // Status 0 is sent the same way, and the service then stops itself.
        status.setSelection(0);
        settle(() -> shadowOf(app).peekNextStartedService() != null);
        keeper.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(settle(() -> statusOnServer() == 0));
        assertTrue(shadowOf(keeper.get()).isStoppedBySelf());
        keeper.destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void networkLossSchedulesJobAndNetworkBackRefreshesData() {
        // With no network, a failed request toasts the check-internet text and schedules a job for
        // NetworkStatusService that needs an unmetered network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppRest.requestUser("nobody", user -> { }, new BaseErrorListener());
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(App.CHECK_NETWORK_CONNECTED_BACKGROUND_JOB);
        assertEquals(NetworkStatusService.class.getName(), job.getService().getClassName());
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, job.getNetworkType());

        shadowOf(connectivity).setActiveNetworkInfo(connected);
        // Running the job by hand once the network is back posts one event and reloads the profile
        // and items.
        Robolectric.setupService(NetworkStatusService.class).onStartJob(null);
        assertEquals(1, networkEvents);
        assertTrue(settle(this::refreshed));

        // The loss broadcast posts nothing. Only the return broadcast posts, lifting the count to
        // 2 and reloading the cleared profile.
        AppDataManager.resetMyUser();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, networkEvents);
        shadowOf(connectivity).setActiveNetworkInfo(connected);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(settle(() -> AppDataManager.getMyUser() != null));
        assertEquals(2, networkEvents);
    }

    @Test
    public void mainTabsThatFoundNoNetworkLoadWhenItIsBack() {
        // A chosen platform: the profile loaded on the network's return changes nothing else.
        AppDataManager.changePlatform("pc");
        // Saves the real domain so it can be restored once the tabs have failed.
        String domain = AppRest.behaviorMediator.domain;
        // Nothing listens on port 1: the requests fail as they do with no network.
        AppRest.behaviorMediator.setDomain("127.0.0.1:1");
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(settle(() -> app.getString(R.string.check_internet).equals(ShadowToast.getTextOfLatestToast())));
        OrdersFragment orders = (OrdersFragment) main.get().getSupportFragmentManager().getFragments().get(0);
        DucatsFragment ducats = (DucatsFragment) main.get().getSupportFragmentManager().getFragments().get(2);
        // Both tabs stay empty after their failed loads.
        assertTrue(orders.recentSellOrders.isEmpty());
        assertEquals(0, ducats.adapter.getItemCount());

        AppRest.behaviorMediator.setDomain(domain);
        shadowOf(connectivity).setActiveNetworkInfo(connected);
        // Running the job with the real domain back makes both tabs load.
        Robolectric.setupService(NetworkStatusService.class).onStartJob(null);
        assertTrue(settle(() -> !orders.recentSellOrders.isEmpty() && ducats.adapter.getItemCount() > 0));
        main.pause().stop().destroy();
    }
}
