/*
 * Tests item search on the orders tab against the stub catalogue. After launch, the test waits for
 * nine items in the database and six sell orders. It then types into the toolbar's search field,
 * picks the single match from the popup, and checks that the tab narrows to that item's orders.
 * Last, it checks that an empty query lists history, that collapsing restores all orders, and that
 * the recent-items history keeps ten unique entries, newest first.
 */
package valsarix.market.components.main;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import io.reactivex.disposables.Disposable;

import java.util.*;

import stubserver.StartApp;
import valsarix.market.*;
import valsarix.market.dao.*;
import valsarix.market.decorators.ItemSearchDecorator;
import valsarix.market.utils.SharedPreferencesHelper;
import valsarix.market.views.ClearsEditText;

import static org.junit.Assert.*;

public class OrdersSearchTest extends MarketTestCase {

    /**
     * Renders each order as user name and price rounded to a whole number, e.g. "quill:12".
     */
    private static String rows(List<Order> orders) {
        List<String> out = new ArrayList<>();
        for (Order o : orders) out.add(o.getUser().getName() + ":" + Math.round(o.getPrice()));
        return out.toString();
    }

    @Test
    public void searchedItemShowsItsTopOrdersAndJoinsTheHistory() {
        MainActivity main = StartApp.launch(new Intent(app, LaunchActivity.class));
        settle(() -> DaoHelper.newSession().getItemDao().count() == 9);
        OrdersFragment tab = (OrdersFragment) main.getSupportFragmentManager().getFragments().get(0);
        settle(() -> tab.sellOrders.size() == 6);

        MenuItem search = ((Toolbar) main.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ItemSearchDecorator decorator = tab.searchDecorator;
        EditText text = ((ClearsEditText) search.getActionView()).getEditText();
        text.setText("k");
        // Keeps the first query's subscription so the test can check that typing again disposed
        // it.
        Disposable first = decorator.searchDisposable;
        text.setText("keen");
        assertTrue("a newer query ends the one before", first.isDisposed());
        settle(() -> decorator.itemAdapter.getItemCount() == 1);
        assertTrue(decorator.popupWindow.isShowing());
        RecyclerView results = decorator.popupWindow.getContentView().findViewById(R.id.recycler_view);
        settle(() -> results.findViewHolderForAdapterPosition(0) != null);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle(() -> tab.oneItem);
        assertEquals("Keen Edge false", text.getText() + " " + decorator.popupWindow.isShowing());
        // Sell orders show two rows and buy orders one, each as name:price.
        assertEquals("[quill:12, marlow:35] [kestrel:25]", rows(tab.sellOrders) + " " + rows(tab.buyOrders));

        text.setText("");
        // With the query cleared, the popup lists history, and the picked item sits at position 1.
        settle(() -> decorator.itemAdapter.getItemCount() == 2);
        assertEquals("Keen Edge", decorator.itemAdapter.getItem(1).getNameLocale());
        search.collapseActionView();
        // Collapsing the search leaves single-item mode and restores all six sell orders.
        assertEquals("false 6", tab.oneItem + " " + tab.sellOrders.size());

        // A fresh decorator loads the history saved by the pick above.
        ItemSearchDecorator later = new ItemSearchDecorator();
        assertTrue(settle(() -> later.recentItems.size() == 1));
        // Adds x0 to x9 and then x5 again. The history caps at ten, so the loaded Keen Edge drops
        // out, and the repeated x5 moves to the front instead of appearing twice. Preferences also
        // hold ten entries.
        for (int i = 0; i <= 10; i++) {
            Item item = new Item();
            item.setId("x" + (i < 10 ? i : 5));
            later.addToHistory(item);
        }
        StringBuilder ids = new StringBuilder();
        for (Item item : later.recentItems) ids.append(item.getId()).append(' ');
        assertEquals("x5 x9 x8 x7 x6 x4 x3 x2 x1 x0 ", ids.toString());
        assertEquals(10, SharedPreferencesHelper.getDefault(app).getStringSet(ItemSearchDecorator.SEARCH_HISTORY).size());
    }
}
