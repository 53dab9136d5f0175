/*
 * Fills the shared orders list with the platform's recent orders, and swaps in one item's top
 * orders while the app-bar search is open. Recent orders load when the view is created and again
 * on each platform or network bus event. Each result is kept in recentSellOrders and
 * recentBuyOrders, so collapsing the search can restore them without a new request. The search
 * decorator is built lazily in onPrepareOptionsMenu. Its item callback requests that item's
 * orders, which reach the one-item layout through setOrders.
 */
package valsarix.market.components.main;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.MenuItemCompat;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import valsarix.market.AppDataManager;
import valsarix.market.R;
import valsarix.market.bus.NetworkStateChangedEvent;
import valsarix.market.bus.PlatformChangedEvent;
import valsarix.market.dao.Item;
import valsarix.market.dao.Order;
import valsarix.market.decorators.ItemSearchDecorator;
import valsarix.market.decorators.TourGuideDecorator;
import valsarix.market.models.OrdersSellBuyWrapper;
import valsarix.market.rest.AppRest;
import valsarix.market.rest.BaseErrorListener;
import valsarix.market.views.ClearsEditText;

/**
 * First tab: the most recent orders. The app-bar search picks an item and shows its top orders
 * instead, until the search is closed.
 */
public class OrdersFragment extends OrdersListFragment {

    /**
     * Last recent orders received, kept apart from the parent's displayed lists so that closing
     * the search can restore them. Each load replaces them and never merges.
     */
    public List<Order> recentSellOrders = new ArrayList<>();
    public List<Order> recentBuyOrders = new ArrayList<>();

    /**
     * Null until the options menu is first prepared, which is why the load callback checks it
     * before calling isShowing.
     */
    public ItemSearchDecorator searchDecorator;
    public TourGuideDecorator tourGuide;

    public OrdersFragment() {
        // Passes the menu that holds the search action, and the tab title, to the list base.
        super(R.menu.items, R.string.main_tab_orders);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base has set up the list, so the loaded orders have views to fill.
        loadRecentOrders();

        // Plays only once the main screen's tour has been seen.
        tourGuide = new TourGuideDecorator(TourGuideDecorator.KEY_ORDERS_FRAGMENT);
        tourGuide.playOn(getActivity());
    }

    @Subscribe
    public void onPlatformChanged(PlatformChangedEvent event) {
        // Recent orders are those of the chosen platform.
        loadRecentOrders();
    }

    @Subscribe
    public void onNetworkStateChanged(NetworkStateChangedEvent event) {
        // Orders that found no network load once it is back.
        loadRecentOrders();
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu may lack the search action, and then nothing is bound.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem == null) {
            return;
        }
        // The search field is a ClearsEditText inside the action view, and the decorator binds its
        // inner EditText.
        ClearsEditText searchView = MenuItemCompat.getActionView(searchItem).findViewById(R.id.search_edit);
        if (searchDecorator == null) {
            // Kept across menu preparations so its state, such as isShowing, survives menu
            // rebuilds.
            searchDecorator = new ItemSearchDecorator(getActivity(), this::onItemChosen);
        }
        // The decorator adds its listeners on each call, so a view is bound once.
        if (searchDecorator.editText != searchView.getEditText()) {
            searchDecorator.setActionView(searchView.getEditText(), true);
        }
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (tourGuide != null) {
                    // Opening the search moves the tour to its next step.
                    tourGuide.playNext(getActivity());
                }
                // Returning true lets the action view expand.
                searchDecorator.expand();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchDecorator.collapse();
                // Closing the search brings the recent orders back.
                setOrders(recentSellOrders, recentBuyOrders, false);
                return true;
            }
        });
    }

    public final void loadRecentOrders() {
        startLoading();
        // The result arrives in onRecentOrdersLoaded, and the loading state lasts until then.
        AppDataManager.loadRecentOrders(this::onRecentOrdersLoaded);
    }

    private void onRecentOrdersLoaded(OrdersSellBuyWrapper wrapper) {
        stopLoading();
        // null means the request failed; the list keeps what it had.
        if (wrapper == null) {
            return;
        }
        recentSellOrders = wrapper.getSellOrders();
        recentBuyOrders = wrapper.getBuyOrders();
        // While the search is open the list shows the chosen item's orders.
        if (searchDecorator == null || !searchDecorator.isShowing()) {
            setOrders(recentSellOrders, recentBuyOrders, false);
        }
    }

    private void onItemChosen(Item item) {
        // Puts the chosen item's localized name in the field, so the text matches what the list
        // shows.
        searchDecorator.setText(item.getNameLocale());
        startLoading();
        // On error only the loading state ends, and the list keeps what it showed.
        AppRest.requestOrdersTop(item, this::onItemOrdersLoaded, new BaseErrorListener() {
            @Override
            public void onError(com.norrivex.Error error) {
                super.onError(error);
                stopLoading();
            }
        });
    }

    private void onItemOrdersLoaded(OrdersSellBuyWrapper wrapper) {
        stopLoading();
        // Passing true switches to the one-item layout, whose rows offer order info and chat.
        setOrders(wrapper.getSellOrders(), wrapper.getBuyOrders(), true);
    }
}
