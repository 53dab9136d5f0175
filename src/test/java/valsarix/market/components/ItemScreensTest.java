/*
 * Tests the item library screen and the item detail screen. The library lists the synced items,
 * narrows them with the toolbar search, and a tapped row either opens the item or, in selectable
 * mode, hands it back over the event bus and closes. The detail screen is reached through a web
 * link or an item extra. It shows price figures and set parts, and it splits orders across two
 * tabs that can be sorted, filtered, chatted from and used to create a new order. started() reads
 * the intents Robolectric recorded.
 */
package valsarix.market.components;

import android.content.Intent;
import android.net.Uri;
import android.view.*;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

import valsarix.market.*;
import valsarix.market.bus.*;
import valsarix.market.components.auth.AuthorizeActivity;
import valsarix.market.dao.*;
import valsarix.market.decorators.TourGuideDecorator;
import valsarix.market.views.ClearsEditText;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ItemScreensTest extends MarketTestCase {
    /**
     * Set by openInfo and read by rows(), so rows() only works after openInfo has run.
     */
    private ItemInfoActivity info;
    private ItemsFragment library;
    /**
     * Filled only by onItemSelected, once the test has registered itself on the bus.
     */
    private Item picked;

    private void openLibrary(boolean selectable) {
        ItemsActivity screen = Robolectric.buildActivity(ItemsActivity.class, new Intent(app, ItemsActivity.class)
                .putExtra(ItemsActivity.IS_SELECTABLE_KEY, selectable)).setup().get();
        // The fragment lookup sits inside the polled condition. Each poll looks it up again until
        // the fragment is attached and its adapter has rows.
        settle(() -> (library = (ItemsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container)) != null
                && library.adapter.getItemCount() > 0);
    }

    private void openInfo(Intent intent, int rows) {
        info = Robolectric.buildActivity(ItemInfoActivity.class, intent).setup().get();
        // Waits until the orders list holds exactly the expected number of rows and the price text
        // has been filled in.
        settle(() -> info.ordersAdapter.getItemCount() == rows && info.priceView.length() > 0);
    }

    private static View row(RecyclerView list, int position) {
        // RecyclerView only binds holders for positions on screen, so the row is scrolled into
        // view and polled for before its view is returned.
        list.scrollToPosition(position);
        settle(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String rows() {
        List<String> out = new ArrayList<>();
        // Each order becomes "user:price", with the price rounded, for example "marlow:110".
        for (Order o : info.ordersAdapter.data) out.add(o.getUser().getName() + ":" + Math.round(o.getPrice()));
        return out.toString();
    }

    private Intent started() {
        // Robolectric drops each started intent once it has been read, so successive calls return
        // successive activities, and null once none are left.
        return shadowOf(app).getNextStartedActivity();
    }

    @Subscribe
    public void onItemSelected(OnItemSelectedEvent event) {
        picked = event.item;
    }

    @Test
    public void libraryListsSearchesOpensAndPicksItems() {
        AppDataManager.syncItems(null, null, true);
        // A forced sync fills the local database, and the library reads its nine items from there.
        settle(() -> DaoHelper.newSession().getItemDao().count() == 9);
        openLibrary(false);
        assertEquals("Aurora Rifle Barrel 9", library.adapter.getItem(0).getNameLocale() + " " + library.adapter.getItemCount());
        MenuItem search = ((Toolbar) library.getActivity().findViewById(R.id.tool_bar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((ClearsEditText) search.getActionView()).getEditText().setText("helm");
        settle(() -> library.adapter.getItemCount() == 3);
        assertEquals("Warden Helm Set", library.adapter.getItem(1).getNameLocale());
        search.collapseActionView();
        row(library.recyclerView, 4).performClick();
        // In normal mode a tap starts the detail screen with the tapped item in the "OBJECT"
        // extra.
        assertEquals("keen_edge", ((Item) started().getParcelableExtra("OBJECT")).getName());

        openLibrary(true);
        BusProvider.register(this);
        row(library.recyclerView, 5).performClick();
        // In selectable mode a tap posts the item on the bus, finishes the library and starts
        // nothing, so started() is null.
        assertEquals("swift_stride true null", picked.getName() + " " + library.getActivity().isFinishing() + " " + started());
    }

    @Test
    public void linkOpensItemWithSetPartsFiguresAndBothSides() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://valsarix.market/items/aurora_rifle_set"));
        // The manifest routes market item links to ItemInfoActivity.
        assertEquals(ItemInfoActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        openInfo(link.setClass(app, ItemInfoActivity.class), 2);
        assertEquals("Aurora Rifle Set 3", info.getSupportActionBar().getTitle() + " " + info.itemInSetView.getAdapter().getItemCount());
        // The main price comes first, then the range with its volume.
        assertEquals("110 105 - 115(vol. 2)", info.priceView.getText() + " " + info.priceRangeView.getText());
        assertEquals(View.VISIBLE + " weapon, primary, set", info.categoryView.getVisibility() + " " + info.categoryView.getText());
        // The first tab lists marlow's and kestrel's orders. Selecting tab 1 reloads the list with
        // quill's order.
        assertEquals("[marlow:110, kestrel:120]", rows());
        ((TabLayout) info.findViewById(R.id.tabs)).getTabAt(1).select();
        settle(() -> "[quill:95]".equals(rows()));
        assertEquals("[quill:95]", rows());
        // No one is signed in during this test, and the floating button is not shown.
        assertNotEquals(View.VISIBLE, info.findViewById(R.id.floating_ab).getVisibility());
        info.wikiView.performClick();
        assertEquals("https://wiki.tradehub.example/Aurora_Rifle", started().getDataString());
        info.findViewById(R.id.share).performClick();
        assertEquals("https://valsarix.market/items/aurora_rifle_set", started().getStringExtra(Intent.EXTRA_TEXT));
        row(info.findViewById(R.id.recycler_view), 0).findViewById(R.id.chat).performClick();
        // Opening a chat while signed out sends the user to AuthorizeActivity instead.
        assertEquals(AuthorizeActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void signedInUserSortsFiltersChatsAndCreatesOrders() {
        TourGuideDecorator.off();
        signInAs("kestrel");
        Item keen = new Item();
        keen.setName("keen_edge");
        // The item carries only its name. The screen loads the rest, and the two orders, by that
        // name.
        openInfo(new Intent(app, ItemInfoActivity.class).putExtra("OBJECT", keen), 2);
        assertEquals("[quill:12, marlow:35]", rows());
        Menu menu = ((Toolbar) info.findViewById(R.id.tool_bar)).getMenu();
        // Descending price sort reverses the default order, [quill:12, marlow:35].
        info.onOptionsItemSelected(menu.findItem(R.id.sort_price_desc));
        assertTrue(settle(() -> rows().equals("[marlow:35, quill:12]")));
        info.onOptionsItemSelected(menu.findItem(R.id.action_filter));
        assertTrue(ShadowDialog.getLatestDialog() instanceof FilterDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        RecyclerView list = info.findViewById(R.id.recycler_view);
        row(list, 1).performClick();
        assertEquals("quill", ((Order) started().getParcelableExtra("OBJECT")).getUser().getName());
        // The chat opens as a fragment inside the detail screen, and pressing back removes it
        // again.
        row(list, 0).findViewById(R.id.chat).performClick();
        assertTrue(settle(() -> info.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ChatFragment));
        info.onBackPressed();
        ((TabLayout) info.findViewById(R.id.tabs)).getTabAt(1).select();
        settle(() -> "[kestrel:25]".equals(rows()));
        assertEquals("[kestrel:25]", rows());
        // On the second tab the floating button starts order creation with a draft buy order for
        // the shown item.
        info.findViewById(R.id.floating_ab).performClick();
        Order draft = started().getParcelableExtra("OBJECT");
        assertEquals("buy keen_edge", draft.getActionType() + " " + draft.getItem().getName());
    }
}
