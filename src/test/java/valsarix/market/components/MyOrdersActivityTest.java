/*
 * Tests the signed-in user's own-orders screen. Tab 0 holds the sell orders and tab 1 the buy
 * orders, and the list can be sorted and filtered through the dialog. A second screen opened
 * afterwards starts on the tab and sort the first one left. Changes made through AppDataManager,
 * such as a new price or a deletion, show up in every open screen without reopening it.
 */
package valsarix.market.components;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import valsarix.market.AppDataManager;
import valsarix.market.R;
import valsarix.market.adapters.OrdersSingleItemAdapter;
import valsarix.market.dao.Order;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MyOrdersActivityTest extends OrdersTestCase {

    private static OrdersSingleItemAdapter rows(MyOrdersActivity a) {
        // The list adapter sits inside the animation decorator, so it is unwrapped to read the
        // rows.
        return (OrdersSingleItemAdapter) a.animationAdapter.getDecoratedBaseAdapter();
    }

    /**
     * Each row is shown as "name price", with the price truncated to an int.
     */
    private static void shows(MyOrdersActivity a, String expected) {
        List<String> shown = new ArrayList<>();
        settle(() -> {
            // The list is emptied on every poll so a failed poll leaves no stale entries. The
            // assertion afterwards then reports what was last seen.
            shown.clear();
            for (int i = 0; i < rows(a).getCount(); i++)
                shown.add(rows(a).getItem(i).getItem().getNameLocale() + " " + rows(a).getItem(i).getPrice().intValue());
            return expected.equals(shown.toString());
        });
        assertEquals(expected, shown.toString());
    }

    private static void tab(MyOrdersActivity a, int position) {
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(position).select();
    }

    @Test
    public void tabsSortFilterAddAndLiveChanges() {
        signInAs("kestrel");
        MyOrdersActivity a = open(MyOrdersActivity.class, null);
        shows(a, "[Aurora Rifle Set 120]");
        tab(a, 1);
        shows(a, "[Keen Edge 25, Aurora Rifle Blueprint 20]");
        shadowOf(a).clickMenuItem(R.id.sort_price_asc);
        shows(a, "[Aurora Rifle Blueprint 20, Keen Edge 25]");
        MenuItem search = ((Toolbar) a.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        search.collapseActionView();
        assertTrue(settle(() -> a.buyOrders.size() == 2));

        MyOrdersActivity b = open(MyOrdersActivity.class, null);
        // Screen b opens already on the buy tab, sorted by ascending price, as screen a left it.
        shows(b, "[Aurora Rifle Blueprint 20, Keen Edge 25]");
        b.findViewById(R.id.floating_ab).performClick();
        assertEquals("buy", ((Order) shadowOf(b).getNextStartedActivity().getParcelableExtra("OBJECT")).getActionType());

        Order keen = rows(b).getItem(1);
        keen.setPrice(15f);
        // Lowering Keen Edge to 15 moves it ahead of the 20 under the ascending sort, in both open
        // screens.
        AppDataManager.createOrUpdateOrder(keen, null);
        shows(b, "[Keen Edge 15, Aurora Rifle Blueprint 20]");
        shows(a, "[Keen Edge 15, Aurora Rifle Blueprint 20]");
        // Row 1 is now Aurora Rifle Blueprint, because of the re-sort above.
        AppDataManager.deleteMyOrder(rows(b).getItem(1));
        shows(b, "[Keen Edge 15]");

        shadowOf(b).clickMenuItem(R.id.action_filter);
        FilterDialog filter = (FilterDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, filter.findViewById(R.id.mod_rank_block).getVisibility());
        // A minimum price of 16 excludes the only remaining order, at 15, so the list becomes
        // empty.
        filter.priceMinEdit.setText("16");
        filter.findViewById(R.id.apply).performClick();
        shows(b, "[]");
        tab(b, 0);
        shows(b, "[Aurora Rifle Set 120]");
    }
}
