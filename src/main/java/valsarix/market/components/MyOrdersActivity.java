/*
 * Shows the user's own orders split into Sell and Buy tabs, with filtering, sorting and search in
 * the options menu. Orders are loaded through AppDataManager into buyOrders and sellOrders. They
 * then pass through the OrdersSelectionDecorator asynchronously, and the filtered results land in
 * selectedBuyOrders and selectedSellOrders. updateAdapter fills the single list adapter with the
 * selected list for the current ordersType. Bus events for created, changed or hidden orders edit
 * the full lists and then re-run selection or refresh the adapter, so the screen stays registered
 * on the bus from onCreate until onDestroy.
 */
package valsarix.market.components;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.core.view.MenuItemCompat;

import com.norrivex.utils.L;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import valsarix.market.ActionHelper;
import valsarix.market.App;
import valsarix.market.AppDataManager;
import valsarix.market.R;
import valsarix.market.adapters.ExtendedScaleInAnimationAdapter;
import valsarix.market.adapters.OrdersSingleItemAdapter;
import valsarix.market.bus.BusProvider;
import valsarix.market.bus.OnMyOrderHidedEvent;
import valsarix.market.bus.OrderCreatedOrChangedEvent;
import valsarix.market.dao.Order;
import valsarix.market.decorators.OrdersSelectionDecorator;
import valsarix.market.decorators.TextSearchDecorator;
import valsarix.market.models.OrdersSellBuyWrapper;
import valsarix.market.models.Utils;
import valsarix.market.utils.SharedPreferencesHelper;
import valsarix.market.views.ClearsEditText;

@SuppressLint("CheckResult")
public class MyOrdersActivity extends BaseFragmentActivity {

  public static final String TAG = MyOrdersActivity.class.getSimpleName();

  /**
   * Full unfiltered lists, filled by onOrdersLoaded and edited by the bus handlers;
   * reloadSelectedOrders feeds them to the selection decorator.
   */
  public List<Order> buyOrders = new ArrayList<>();
  public List<Order> sellOrders = new ArrayList<>();

  /**
   * Filtered results for each side. These, not the full lists, are what the adapter shows and what
   * sorting works on; each selection result replaces them with a new copy.
   */
  public List<Order> selectedBuyOrders = new ArrayList<>();
  public List<Order> selectedSellOrders = new ArrayList<>();
  public ExtendedScaleInAnimationAdapter<Order> animationAdapter;
  public OrdersSelectionDecorator selectionDecorator;
  public TextSearchDecorator textSearchDecorator;
  public ListView listView;
  public int ordersType = Utils.SELL_ORDERS_TYPE; // 0 -> sell, 1 -> buy

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_orders, new ContentConfig.Builder()
        .enableAds(1)
        .build()
    );
    setTitleText(getString(R.string.my_orders));

    BusProvider.register(this);

    listView = findViewById(R.id.list);

    // Restores the last tab the user chose; onTabSelected writes this preference.
    ordersType = SharedPreferencesHelper.getDefault(this).getInt("LAST_SELECTED_ORDERS_TYPE_MY_ORDERS", ordersType);

    textSearchDecorator = new TextSearchDecorator() {

      @Override
      public String startSearch(String query) {
        // The search callback only logs the query and returns null.
        L.log("searchText", query);
        return null;
      }

    };

    selectionDecorator = new OrdersSelectionDecorator(this, TAG);
    selectionDecorator.doOnSubscribe(this);
    // Any change of filter re-runs selection on both full lists.
    selectionDecorator.setOnSelectionChangedListener(() ->
        reloadSelectedOrders());
    selectionDecorator.getFilterDialog().setFieldsConfig(
        new FilterDialog.FieldsConfig()
            .hide(FilterDialog.FieldsConfig.MOD_RANK_FIELD_KEY)
            .hide(FilterDialog.FieldsConfig.IS_ONLINE_FIELD_KEY)
    );

    OrdersSingleItemAdapter adapter = new OrdersSingleItemAdapter(this, new ArrayList<>());
    adapter.setSwipeEnabled(false);
    // The inner adapter starts empty and is reached later through getDecoratedBaseAdapter whenever
    // its contents change.
    animationAdapter = new ExtendedScaleInAnimationAdapter<>(adapter, listView);

    TabLayout tabLayout = findViewById(R.id.tabs);
    // Sell is added first and Buy second, so a tab's position equals the ordersType value (0 sell,
    // 1 buy) and ordersType can be used directly as a tab index.
    tabLayout.addTab(tabLayout.newTab().setText(R.string.sell));
    tabLayout.addTab(tabLayout.newTab().setText(R.string.buy));
    // The stored tab is selected before the listener is added, so this does not save or refresh.
    tabLayout.getTabAt(ordersType).select();
    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        // Reselecting the current type is ignored. A real switch saves it with a blocking commit
        // and redraws from the other side's already selected list, without reloading.
        if (ordersType != tab.getPosition()) {
          ordersType = tab.getPosition();
          //Save user's selection
          SharedPreferencesHelper.getDefault(App.getContext()).edit().putInt("LAST_SELECTED_ORDERS_TYPE_MY_ORDERS", ordersType).commit();
          updateAdapter();
        }
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {

      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {

      }

    });

    FloatingActionButton fab = findViewById(R.id.floating_ab);
    fab.setOnClickListener(v ->
        onAddOrderClicked(v));

    // The load is asynchronous; onOrdersLoaded fills the full lists when it returns.
    AppDataManager.loadMyOrders(ordersWrapper ->
        onOrdersLoaded(ordersWrapper));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.menu_my_orders, menu);
    return true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    BusProvider.unregister(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_filter) {
      selectionDecorator.filterDialogShow();
    } else if (item.getItemId() != 0) {
      OrdersSingleItemAdapter adapter = (OrdersSingleItemAdapter) animationAdapter.getDecoratedBaseAdapter();
      List<Order> orders = adapter.getOrdersType() == Utils.BUY_ORDERS_TYPE
          ? selectedBuyOrders
          : selectedSellOrders;

      selectionDecorator.sortOrdersByTypeId(item.getItemId(), orders)
          .subscribe(ordersSorted ->
              showSortedOrders(adapter, ordersSorted));
    }
    return false;
  }

  @Subscribe
  public void onOrderCreatedOrChanged(OrderCreatedOrChangedEvent event) {
    // An order whose action type is not exactly "sell" goes into the buy list.
    List<Order> orders = "sell".equals(event.order.getActionType()) ? sellOrders : buyOrders;
    boolean isChanged = false;
    // Replaces the entry with the same id in place, or appends the order if none matches. Either
    // way, the filter values are then rebuilt from both full lists and selection runs again.
    for (Order order : orders) {
      if (order.getId().equals(event.order.getId())) {
        orders.set(orders.indexOf(order), event.order);
        isChanged = true;
        break;
      }
    }
    if (!isChanged) {
      orders.add(event.order);
    }
    selectionDecorator.changeSelection(FilterDialog.FilterValues.from(buyOrders, sellOrders));
    reloadSelectedOrders();
  }

  @Subscribe
  public void onOrderHided(OnMyOrderHidedEvent event) {
    // Only the first order with a matching id is removed, searching the buy list first. Returning
    // right after remove stops the for-each loop from going on over a list it just changed, which
    // would throw ConcurrentModificationException.
    for (Order order : buyOrders) {
      if (order.getId().equals(event.order.getId())) {
        buyOrders.remove(order);
        selectedBuyOrders.remove(order);
        updateAdapter();
        return;
      }
    }
    for (Order order : sellOrders) {
      if (order.getId().equals(event.order.getId())) {
        sellOrders.remove(order);
        selectedSellOrders.remove(order);
        updateAdapter();
        return;
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    MenuItem menuItem = menu.findItem(R.id.action_search);
    // The search view is set up only once onCreate has built the adapter.
    if (animationAdapter != null) {
      ClearsEditText clearsEditText = MenuItemCompat.getActionView(menuItem).findViewById(R.id.search_edit);
      textSearchDecorator.setActionView(clearsEditText.getEditText(), true);
      MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
          // Closing search resets sorting to date, empties both full lists and loads the orders
          // again from AppDataManager.
          textSearchDecorator.collapse();
          listView.setEmptyView(null);
          selectionDecorator.getSortingDecorator().setSelectedSortType(R.id.sort_date);
          buyOrders.clear();
          sellOrders.clear();
          AppDataManager.loadMyOrders(ordersWrapper ->
              onOrdersLoaded(ordersWrapper));
          return true;
        }

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
          textSearchDecorator.expand();
          return true;
        }

      });
    }
    return true;
  }

  private void onAddOrderClicked(View v) {
    Order order = new Order();
    // A new order starts on the side of the current tab; OrderCreateActivity treats its empty id
    // as a new order.
    order.setActionType(ordersType == Utils.BUY_ORDERS_TYPE ? "buy" : "sell");
    ActionHelper.startOrderCreateActivity(this, order);
  }

  private void onOrdersLoaded(OrdersSellBuyWrapper ordersWrapper) {
    // A null result leaves both lists empty; the filter values are still rebuilt from them.
    buyOrders.clear();
    sellOrders.clear();
    if (ordersWrapper != null) {
      buyOrders.addAll(ordersWrapper.getBuyOrders());
      sellOrders.addAll(ordersWrapper.getSellOrders());
    }
    selectionDecorator.changeSelection(FilterDialog.FilterValues.from(buyOrders, sellOrders));
  }

  private void showSortedOrders(OrdersSingleItemAdapter adapter, List<Order> ordersSorted) {
    adapter.clear();
    adapter.addAll(ordersSorted);
    animationAdapter.notifyDataSetChanged();
  }

  private void onBuyOrdersSelected(List<Order> orders) {
    selectedBuyOrders = new ArrayList<>(orders);
    // The adapter refreshes when the result is for the visible tab, or when there are no sell
    // orders. In the second case reloadSelectedOrders started no sell selection, so no other
    // result will come to stop loading.
    if (ordersType == Utils.BUY_ORDERS_TYPE || sellOrders.isEmpty()) {
      stopLoading();
      updateAdapter();
    }
  }

  private void onSellOrdersSelected(List<Order> orders) {
    selectedSellOrders = new ArrayList<>(orders);
    // Mirrors onBuyOrdersSelected: refreshes for the visible sell tab, or when no buy selection
    // was started.
    if (ordersType == Utils.SELL_ORDERS_TYPE || buyOrders.isEmpty()) {
      stopLoading();
      updateAdapter();
    }
  }

  public final void updateAdapter() {
    OrdersSingleItemAdapter adapter = (OrdersSingleItemAdapter) animationAdapter.getDecoratedBaseAdapter();
    // The adapter is given the type so onOptionsItemSelected can later pick the matching selected
    // list; an ordersType other than the two known values leaves the adapter empty.
    adapter.setOrdersType(ordersType);
    adapter.clear();
    switch (ordersType) {
    case Utils.SELL_ORDERS_TYPE:
      adapter.addAll(selectedSellOrders);
      break;
    case Utils.BUY_ORDERS_TYPE:
      adapter.addAll(selectedBuyOrders);
      break;
    }
    animationAdapter.notifyDataSetChanged();
  }

  public final void reloadSelectedOrders() {
    // An empty side starts no selection, so its selected list keeps its previous contents.
    if (!buyOrders.isEmpty()) {
      startLoading();
      selectionDecorator.selectOrders(buyOrders)
          .subscribe(orders ->
              onBuyOrdersSelected(orders));
    }
    if (!sellOrders.isEmpty()) {
      startLoading();
      selectionDecorator.selectOrders(sellOrders)
          .subscribe(orders ->
              onSellOrdersSelected(orders));
    }
  }

}
