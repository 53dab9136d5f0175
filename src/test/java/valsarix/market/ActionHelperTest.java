/*
 * Drives the app's prompt dialogs on a Robolectric activity. It checks what the dialogs show and
 * the preference values they leave behind, which decide whether they appear again. The helpers run
 * the main looper after each action so posted dialogs are shown before counting. shown() counts
 * every dialog shown so far in the test, so an unchanged count means a call showed nothing.
 */
package valsarix.market;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.util.*;

import stubserver.StartApp;
import valsarix.market.analytics.GoogleAnalyticsHelper;
import valsarix.market.dao.*;
import valsarix.market.utils.SharedPreferencesHelper;

import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.DAYS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static valsarix.market.ActionHelper.*;

public class ActionHelperTest extends MarketTestCase {
    Activity a;
    SharedPreferencesHelper prefs;

    @Before
    public void open() {
        a = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = SharedPreferencesHelper.getDefault(app);
    }

    static int shown() {
        shadowOf(getMainLooper()).idle();
        return ShadowDialog.getShownDialogs().size();
    }

    static String text() {
        return StartApp.screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "");
    }

    static void dismiss() {
        ShadowDialog.getLatestDialog().dismiss();
        shown();
    }

    static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shown();
    }

    static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shown();
    }

    /**
     * Stores a prompt timestamp the given number of days in the past, as if the first sighting
     * happened then.
     */
    void daysAgo(long days) {
        prefs.edit().putLong(AD_DISABLE_DIALOG_KEY, System.currentTimeMillis() - DAYS.toMillis(days)).commit();
    }

    @Test
    public void adDisableDialogWaitsTwoDaysThenShowsTwice() {
        // The first call records the time and shows nothing. A day later there is still nothing,
        // and three days later the dialog appears.
        showAdDisableDialog(a);
        assertTrue(prefs.getLong(AD_DISABLE_DIALOG_KEY) > 0);
        daysAgo(1);
        showAdDisableDialog(a);
        assertEquals(0, shown());
        daysAgo(3);
        showAdDisableDialog(a);
        click(R.id.btn_positive);
        assertEquals("Not purchased", ShadowToast.getTextOfLatestToast());
        // The stored value also serves as a state. It is a timestamp before any answer, -1 after
        // the first answer and -2 after the second, after which the dialog stays hidden.
        assertEquals(-1, prefs.getLong(AD_DISABLE_DIALOG_KEY));
        showAdDisableDialog(a);
        click(R.id.btn_negative);
        List<Map<String, String>> hits = GoogleAnalyticsHelper.getTracker().getHits();
        // Sorting the hit's fields through a TreeMap makes the string independent of map order.
        String hit = new TreeMap<>(hits.get(hits.size() - 1)).toString();
        assertEquals("{action=ad_disable_dialog:negative, category=Action, type=event}", hit);
        assertEquals(-2, prefs.getLong(AD_DISABLE_DIALOG_KEY));
        showAdDisableDialog(a);
        assertEquals(2, shown());

    }

    @Test
    public void reviewPromptFromTheEighthStartThreeDaysAfterInstallOnce() {
        PackageInfo info = shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName());
        info.firstInstallTime = System.currentTimeMillis() - DAYS.toMillis(4);
        // Seven calls with an install four days old show nothing, and an eighth call with a fresh
        // install time still shows nothing. With install time 0, the next call shows the prompt.
        for (int i = 0; i < 7; i++) showReviewGooglePlayDialog(a);
        info.firstInstallTime = System.currentTimeMillis();
        showReviewGooglePlayDialog(a);
        assertEquals(0, shown());
        info.firstInstallTime = 0;
        showReviewGooglePlayDialog(a);
        click(R.id.btn_positive);
        // The positive button opens a second dialog, which is why the count reaches 2.
        assertEquals(2, shown());
        button(AlertDialog.BUTTON_NEGATIVE);
        // After the negative answer the counter holds -14 and no further prompt appears.
        assertEquals(-14, prefs.getLong(REVIEW_DIALOG_ENTER_COUNT_KEY));
        showReviewGooglePlayDialog(a);
        assertEquals(2, shown());
    }

    @Test
    public void releaseNotesScreenInfoAndPlatformsShowUntilAnswered() {
        showReleaseNotesDialog(a);
        assertTrue(text().contains("v1.8.9"));
        dismiss();
        // Once dismissed, the release notes and a given screen tip stay hidden, while a tip with a
        // new title shows again.
        showReleaseNotesDialog(a);
        showScreenInfoDialog(a, "Tip", "Swipe");
        dismiss();
        showScreenInfoDialog(a, "Tip", "Swipe");
        assertEquals(2, shown());
        showScreenInfoDialog(a, "Tip 2", "Swipe");
        showPlatformsDialog(a);
        ViewGroup list = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom);
        ((ListView) list.getChildAt(0)).performItemClick(null, 1, 1);
        assertEquals("ps4", AppDataManager.getPlatform(a));
        showPlatformsDialog(a);
        assertEquals(4, shown());
    }

    @Test
    public void confirmRunsOnlyOnYesAndDescriptionShowsItsHtml() {
        int[] calls = {0};
        showConfirmDialog(a, (d, w) -> calls[0]++);
        button(AlertDialog.BUTTON_NEGATIVE);
        showConfirmDialog(a, (d, w) -> calls[0]++);
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, calls[0]);
        Item item = new Item();
        item.setDescription("<b>Rare</b> part");
        showDescriptionDialog(a, item);
        assertTrue(text().contains("Description\n") && text().contains("Rare part\n"));
    }

    @Test
    public void orderCreationAsksForSignInThenVerification() {
        startOrderCreateActivity(a, new Order());
        signInAs("kestrel");
        AppDataManager.getMyUser().setVerification(false);
        startOrderCreateActivity(a, new Order());
        AppDataManager.getMyUser().setVerification(true);
        startOrderCreateActivity(a, new Order());
        String started = "";
        // Started activities come back most recent first, so the string lists the verified,
        // unverified and signed-out cases in reverse order of the calls.
        for (int i = 0; i < 3; i++) started += shadowOf(app).getNextStartedActivity().getComponent().getShortClassName();
        assertEquals(".components.OrderCreateActivity.components.VerificationActivity.components.auth.AuthorizeActivity", started);
    }
}
