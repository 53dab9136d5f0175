/*
 * Exercises catalogue sync timing, tracked orders stored across a restart, and platform-specific
 * recent orders, all against the test server. await() converts a listener call into a blocking one
 * and records whether an answer came, so a null answer is told apart from a timeout. The syncedAt
 * helpers use the same preference key as AppDataManager.
 */
package valsarix.market;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.*;
import java.util.function.Consumer;

import stubserver.StartApp;
import valsarix.market.components.main.*;
import valsarix.market.dao.*;
import valsarix.market.models.OrdersSellBuyWrapper;
import valsarix.market.rest.AppRest;
import valsarix.market.utils.SharedPreferencesHelper;

import static org.junit.Assert.*;

public class CatalogueAndTrackedOrdersTest extends MarketTestCase {
    private Object reply;
    /**
     * Kept apart from reply because null is a real answer, such as a sync that was skipped.
     */
    private boolean answered;

    private <T> T await(Consumer<AppDataManager.OnCompleteListener<T>> call) {
        answered = false;
        reply = null;
        call.accept(r -> { reply = r; answered = true; });
        assertTrue(settle(() -> answered));
        return (T) reply;
    }

    private List<Item> sync(boolean force) {
        // Only the success path is wired; the error listener is null.
        return await(done -> AppDataManager.syncItems(done::onComplete, null, force));
    }

    private long syncedAt() {
        return SharedPreferencesHelper.getDefault(app).getLong(AppDataManager.SYNC_ITEMS_UPDATED);
    }

    private void syncedAt(long time) {
        SharedPreferencesHelper.getDefault(app).edit().putLong(AppDataManager.SYNC_ITEMS_UPDATED, time).commit();
    }

    private static String ids(List<?> list) {
        List<String> out = new ArrayList<>();
        // Anything that is not an Order is cast to Item, so lists must hold only these two types.
        for (Object o : list) out.add(o instanceof Order ? ((Order) o).getId() : ((Item) o).getId());
        return out.toString();
    }

    @Test
    public void syncReplacesTheCatalogueOnceInTwentyFourHoursUnlessForced() {
        Item retired = new Item();
        retired.setId("it-old");
        retired.setCategoryId("");
        DaoHelper.newSession().getItemDao().insert(retired);
        long now = System.currentTimeMillis();
        // One minute short of the interval, so an unforced sync is skipped and answers null while
        // a forced one still runs.
        syncedAt(now - AppDataManager.SYNC_ITEMS_INTERVAL + 60000);
        assertNull(sync(false));
        assertEquals(9, sync(true).size());
        // The timestamp may land after the answer arrives, so the test waits for it.
        settle(() -> syncedAt() >= now);
        // The forced sync replaced the table, so the row inserted beforehand is gone.
        assertEquals("[it-01, it-02, it-03, it-04, it-05, it-06, it-07, it-08, it-09]", ids(DaoHelper.newSession().getItemDao().loadAll()));
        assertNull(sync(false));
        // One second past the interval, so an unforced sync runs again.
        syncedAt(now - AppDataManager.SYNC_ITEMS_INTERVAL - 1000);
        assertEquals(9, sync(false).size());
        assertTrue(settle(() -> syncedAt() >= now));
    }

    @Test
    public void trackedOrderOutlivesARestartUntilUntracked() {
        Item keen = sync(true).get(7);
        settle(() -> syncedAt() > 0);
        OrdersSellBuyWrapper top = await(done -> AppRest.requestOrdersTop(keen, done::onComplete, null));
        AppDataManager.addOrRemoveOrder(top.getSellOrders().get(1));
        assertEquals("Added", ShadowToast.getTextOfLatestToast());
        settle(() -> DaoHelper.newSession().getUserDao().count() == 1);

        // Dropping the static master makes the launched app reopen the database, so the tracked
        // tab shows what was stored.
        DaoHelper.daoMaster = null;
        MainActivity main = StartApp.launch(new Intent(app, LaunchActivity.class));
        TrackedOrdersFragment tab = (TrackedOrdersFragment) main.getSupportFragmentManager().getFragments().get(1);
        settle(() -> tab.sellOrders.size() == 1);
        Order order = tab.sellOrders.get(0);
        assertEquals("or-06 Keen Edge marlow", order.getId() + " " + order.getItem().getNameLocale() + " " + order.getUser().getName());

        AppDataManager.addOrRemoveOrder(order);
        assertEquals("Removed", ShadowToast.getTextOfLatestToast());
        settle(() -> tab.sellOrders.isEmpty());
        // Untracking removes both the order and the user row stored with it.
        assertEquals(0, DaoHelper.newSession().getOrderDao().count() + DaoHelper.newSession().getUserDao().count());
    }

    @Test
    public void recentOrdersAreThoseOfThePlatform() throws Exception {
        OrdersSellBuyWrapper pc = await(AppDataManager::loadRecentOrders);
        assertEquals("[or-04, or-10, or-01, or-06, or-02, or-07] [or-08, or-03, or-05]", ids(pc.getSellOrders()) + " " + ids(pc.getBuyOrders()));
        assertTrue(pc.getSellOrders().get(0).getIsRecent());
        assertTrue(SharedPreferencesHelper.getDefault(app).getLong("order_recent_cache") > 0);

        AppDataManager.changePlatform("PS4");
        // A platform change clears the recent-orders cache time, so the next load asks the server
        // for the new platform.
        assertEquals(0, SharedPreferencesHelper.getDefault(app).getLong("order_recent_cache"));
        OrdersSellBuyWrapper ps4 = await(AppDataManager::loadRecentOrders);
        assertEquals("[or-09] []", ids(ps4.getSellOrders()) + " " + ids(ps4.getBuyOrders()));
        server.shutdown();
        // With the server down, the listener still gets an answer, and it is null.
        assertNull(await(AppDataManager::loadRecentOrders));
    }
}
