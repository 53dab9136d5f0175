/*
 * Covers data loaded through AppDataManager against the test server: ducat statistics with the
 * screen they open, and contacts kept in the local database. load() turns a listener-based call
 * into a blocking one. open() routes a statistic through ActionHelper's start intent into a built
 * info activity. contacts() renders the stored contacts as one string.
 */
package valsarix.market;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import stubserver.StartApp;
import valsarix.market.components.*;
import valsarix.market.dao.*;
import valsarix.market.models.DucatsStatWrapper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AppDataManagerTest extends MarketTestCase {

    /**
     * Waits up to the settle limit for a non-null result; a call that answers null or never
     * answers returns null after the wait.
     */
    private static <T> T load(Consumer<AppDataManager.OnCompleteListener<T>> call) {
        AtomicReference<T> got = new AtomicReference<>();
        call.accept(got::set);
        settle(() -> got.get() != null);
        return got.get();
    }

    private static DucatsInfoActivity open(DucatStat stat) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActionHelper.startInfoActivity(host, stat, stat.plat);
        // Builds the screen from the exact intent the host tried to start, so it reads the extras
        // ActionHelper put on it.
        return Robolectric.buildActivity(DucatsInfoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static String contacts() {
        StringBuilder names = new StringBuilder();
        // Each name gets a trailing space, so one contact gives "name " and none gives an empty
        // string.
        for (User user : AppDataManagerTest.<List<User>>load(AppDataManager::loadContacts)) names.append(user.getName()).append(' ');
        return names.toString();
    }

    @Test
    public void ducatsOpenTheirInfoScreenWithTheCatalogueItem() {
        DucatsInfoActivity bare = open(load(AppDataManager::loadDucats).previousHour.get(0));
        bare.findViewById(R.id.header_block).performClick();
        // Before any catalogue sync the statistic has no catalogue item, and tapping the header
        // starts nothing.
        assertNull(shadowOf(bare).getNextStartedActivity());

        AppDataManager.syncItems(null, null, true);
        settle(() -> DaoHelper.newSession().getItemDao().count() > 0);
        DucatsStatWrapper ducats = load(AppDataManager::loadDucats);
        assertEquals("Aurora Rifle Receiver", ducats.previousHour.get(1).item.getNameLocale());
        DucatsInfoActivity screen = open(ducats.previousHour.get(0));
        // Each newline with its following indentation becomes a bar, so the screen text can be
        // matched as one line.
        String text = StartApp.screenText(screen.getWindow().getDecorView(), "").replaceAll("\n *", "|");
        assertTrue(text, text.contains("Aurora Rifle Blueprint|Ducats: 45|Platinum: 18|Ducats per platinum: 2.5|Volume: 3|"));
        screen.findViewById(R.id.header_block).performClick();
        assertEquals(ItemInfoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactSurvivesRestartUntilRemoved() {
        User tessaly = load(done -> AppDataManager.loadUserInfo("tessaly", done));
        assertFalse(tessaly.getIsContact());
        AppDataManager.addOrRemoveContact(tessaly);
        assertEquals("Added", ShadowToast.getTextOfLatestToast());
        assertTrue(settle(() -> contacts().equals("tessaly ")));

        // Closing the database and clearing the static master makes the next access reopen it, as
        // after an app restart.
        DaoHelper.daoMaster.getDatabase().close();
        DaoHelper.daoMaster = null;
        assertEquals("tessaly ", contacts());
        User again = load(done -> AppDataManager.loadUserInfo("tessaly", done));
        assertTrue(again.getIsContact());
        AppDataManager.addOrRemoveContact(again);
        assertEquals("Removed", ShadowToast.getTextOfLatestToast());
        assertTrue(settle(() -> contacts().isEmpty()));
        assertFalse(AppDataManagerTest.<User>load(done -> AppDataManager.loadUserInfo("tessaly", done)).getIsContact());
    }
}
