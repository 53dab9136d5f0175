/*
 * Tests the main screen's tabs and its More tab. `open` launches through LaunchActivity and lets
 * the main looper run one second of fake time. `tap` clicks either the floating button or a view
 * inside MoreFragment and reports the next activity started on the application. The tests cover
 * tab order and titles, the tour overlays, the ducats list and platform switch, the signed-out
 * More options, and the signed-in profile block with avatar upload, status and sign-out.
 */
package valsarix.market.components.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.tabs.TabLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.io.File;
import java.time.Duration;

import stubserver.StartApp;
import valsarix.market.*;
import valsarix.market.analytics.GoogleAnalyticsHelper;
import valsarix.market.decorators.TourGuideDecorator;
import valsarix.market.rest.AppRest;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends MarketTestCase {
    MainActivity main;

    void open() {
        main = StartApp.launch(new Intent(app, LaunchActivity.class));
        idle(1000);
    }

    /**
     * Advances the paused main looper by the given fake time, so posted delays and animations run.
     */
    static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String screen(Activity a) {
        return StartApp.screenText(a.getWindow().getDecorView(), "");
    }

    /**
     * Searches every attached fragment for the MoreFragment and looks up the id in its view. It
     * returns null when no MoreFragment is attached.
     */
    View more(int id) {
        for (Object f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MoreFragment) return ((MoreFragment) f).getView().findViewById(id);
        return null;
    }

    /**
     * Only the floating button lives on the activity itself; every other id is looked up in the
     * More tab. The result is the started screen's short class name, or null when nothing started.
     */
    String tap(int id) {
        (id == R.id.floating_ab ? main.findViewById(id) : more(id)).performClick();
        idle(1000);
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName();
    }

    @Test
    public void tabsInTourOrderCreateButtonAndTours() {
        open();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("[tab] Orders\n[tab] Tracked\n[tab] Ducats\n[tab] More\n", StartApp.screenText(tabs, ""));
        assertEquals("Orders", main.getSupportActionBar().getTitle());
        assertEquals(".components.auth.AuthorizeActivity", tap(R.id.floating_ab));
        // The first tour step is showing: its "Tracked orders" overlay text appears, but the
        // orders hint does not yet.
        assertTrue(screen(main).contains("Tracked orders\n"));
        assertFalse(screen(main).contains("Type an item name"));
        tabs.getTabAt(1).select();
        idle(1000);
        assertEquals("Tracked", main.getSupportActionBar().getTitle());
        assertTrue(screen(main).contains(main.getString(R.string.ducats_plat_promo)));
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        ((ViewGroup) decor.getChildAt(decor.getChildCount() - 1)).getChildAt(0).performClick();
        assertFalse(screen(main).contains("Skip"));
        // A second MainActivity shows the later hint and not the first step, so passed steps are
        // remembered across instances.
        Activity again = Robolectric.setupActivity(MainActivity.class);
        idle(1000);
        assertTrue(screen(again).contains("Type an item name here to see its orders."));
        assertFalse(screen(again).contains("Tracked orders\n"));

        tabs.getTabAt(2).select();
        RecyclerView ducats = main.findViewById(R.id.ducats_list);
        assertTrue(settle(() -> ducats.findViewHolderForAdapterPosition(1) != null));
        ducats.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(".components.DucatsInfoActivity", shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());
        // After switching to PS4, the ducats list reloads and ends up showing its empty view.
        AppDataManager.changePlatform("PS4");
        assertTrue(settle(() -> main.findViewById(R.id.ducats_empty).getVisibility() == View.VISIBLE));
    }

    @Test
    public void moreTabSignedOut() {
        open();
        assertEquals(View.GONE, more(R.id.user_info).getVisibility());
        assertEquals(".components.auth.AuthorizeActivity", tap(R.id.btn_auth));
        assertEquals(".components.ItemsActivity", tap(R.id.library));
        assertEquals(".components.settings.SettingsActivity", tap(R.id.settings));
        tap(R.id.disable_ads);
        assertEquals("Not purchased", ShadowToast.getTextOfLatestToast());
        tap(R.id.contact_us);
        // Contact opens a list dialog. Item 1 starts a chooser whose wrapped intent mails the
        // support address.
        ViewGroup list = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom);
        ((ListView) list.getChildAt(0)).performItemClick(null, 1, 1);
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());
        // This item asks first. Confirming opens an external page, checked only by its host, once
        // idle(0) runs the posted start.
        tap(R.id.help_ukraine);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("www.patreon.com", shadowOf(app).getNextStartedActivity().getData().getHost());
    }

    @Test
    public void moreTabSignedInShowsProfileChatsStatusAndUploadsTheAvatar() throws Exception {
        // Only the main activity's tour is turned off; the More tab's own hints still show below.
        TourGuideDecorator.off(TourGuideDecorator.KEY_MAIN_ACTIVITY);
        signInAs("kestrel");
        open();
        assertEquals("   kestrel\n    Offline\n  Platform\n  pc\n", StartApp.screenText(more(R.id.user_info), ""));
        assertTrue(screen(main).contains("Tap your avatar to change it"));
        assertEquals(".components.MyOrdersActivity", tap(R.id.my_orders));
        tap(R.id.chats);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer opens by animated scrolling. Thirty computeScroll calls with 20 ms of looper
        // time between them let it settle open.
        for (int i = 0; i < 30; i++, idle(20)) drawer.computeScroll();
        assertTrue(main.getRightDrawerDecorator().isDrawerOpen());
        assertTrue(GoogleAnalyticsHelper.getTracker().getHits().toString().contains("screen=Image~RightDrawer"));

        tap(R.id.image);
        assertTrue(screen(main).contains("Tap your name to open your profile"));
        // Tapping the avatar starts a crop screen for a result. Feeding back a temp file's URI
        // under the crop result key leads to an upload, after which the icon points at the
        // server's avatar path.
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri file = Uri.fromFile(File.createTempFile("avatar", ".png"));
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("CROP_IMAGE_EXTRA_RESULT_URI", file));
        assertTrue(settle(() -> AppDataManager.getMyUser().getIcon().contains("/static/avatars/kestrel")));

        Spinner status = (Spinner) more(R.id.spinner_status);
        // Choosing position 2 starts a service whose intent carries status 2.
        status.getOnItemSelectedListener().onItemSelected(status, null, 2, 2);
        assertEquals(2, shadowOf(app).getNextStartedService().getIntExtra("status", -1));
        // Marking the user unverified and setting it again redraws the More tab, with the verify
        // prompt replacing My orders.
        AppDataManager.getMyUser().setVerification(false);
        AppDataManager.setMyUser(AppDataManager.getMyUser());
        assertEquals(View.VISIBLE, more(R.id.verify_your_account).getVisibility());
        assertEquals(View.GONE, more(R.id.my_orders).getVisibility());
        // After logout, the sign-in button returns and the profile block hides.
        AppRest.logout();
        assertTrue(settle(() -> more(R.id.btn_auth).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, more(R.id.user_info).getVisibility());
    }
}
