/*
 * Shows the user's tracked orders, split into sell and buy: once when the view is created, and
 * again on each OnFavOrdersUpdateEvent.
 */
package valsarix.market.components.main;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import valsarix.market.AppDataManager;
import valsarix.market.R;
import valsarix.market.bus.OnFavOrdersUpdateEvent;
import valsarix.market.dao.Order;

/**
 * Second tab: the orders the user tracks, kept in the local database.
 */
public class TrackedOrdersFragment extends OrdersListFragment {

    public TrackedOrdersFragment() {
        // Passes no menu id, unlike the recent-orders tab.
        super(0, R.string.main_tab_tracked);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads after the base has created the list, so the result shows at once.
        AppDataManager.loadFavOrders(this::showTrackedOrders);
    }

    @Subscribe
    public void onFavOrdersUpdate(OnFavOrdersUpdateEvent event) {
        showTrackedOrders(event.getEventObj());
    }

    private void showTrackedOrders(List<Order> orders) {
        List<Order> sell = new ArrayList<>();
        List<Order> buy = new ArrayList<>();
        for (Order order : orders) {
            // Anything other than exactly "sell", a null action type included, goes to buy.
            if ("sell".equals(order.getActionType())) {
                sell.add(order);
            } else {
                buy.add(order);
            }
        }
        // Passing false keeps the layout for many items.
        setOrders(sell, buy, false);
    }
}
