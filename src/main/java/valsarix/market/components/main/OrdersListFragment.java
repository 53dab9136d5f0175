/*
 * Base for the main-screen order tabs. It holds sell and buy lists, a sell/buy tab strip that
 * chooses which one shows, and two adapters over one RecyclerView. Subclasses feed data only
 * through setOrders, which copies the lists and calls showOrders. showOrders picks the adapter by
 * oneItem and refills it. It may be called before the view exists: it returns while recyclerView
 * is null, and onViewCreated shows the data later. The instance stays on the Otto bus from
 * onCreate to onDestroy, so subclass subscriber methods get events even while the view is gone.
 */
package valsarix.market.components.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import valsarix.market.ActionHelper;
import valsarix.market.AppDataManager;
import valsarix.market.R;
import valsarix.market.adapters.OrdersByItemRecyclerAdapter;
import valsarix.market.adapters.OrdersRecyclerAdapter;
import valsarix.market.adapters.VerticalSpaceItemDecoration;
import valsarix.market.bus.BusProvider;
import valsarix.market.bus.RightMenuOpenChatEvent;
import valsarix.market.components.BaseFragment;
import valsarix.market.dao.Order;
import valsarix.market.models.InnerX;
import valsarix.market.models.Utils;
import valsarix.market.rest.AppRest;

/**
 * A tab of the main screen listing orders, sell or buy as its own small tabs choose. Orders of many
 * items show two to a row with their item, and a tap opens the order; the orders of one item show
 * their owners, and a row's chat button opens the chat with the owner.
 */
public abstract class OrdersListFragment extends BaseFragment {

    /**
     * Fresh copies made by setOrders, so later changes to the caller's lists do not reach the
     * display.
     */
    public List<Order> sellOrders = new ArrayList<>();
    public List<Order> buyOrders = new ArrayList<>();
    // 0 = sell, 1 = buy, as the small tabs are added
    public int ordersType = Utils.SELL_ORDERS_TYPE;

    // true while the lists hold the orders of one item
    public boolean oneItem = false;

    /**
     * Null until onViewCreated; showOrders reads it to tell whether views exist.
     */
    public RecyclerView recyclerView;
    /**
     * Adapter for orders of many items, fed with the rows built by InnerX.create.
     */
    public OrdersRecyclerAdapter pairsAdapter;
    /**
     * Adapter used while oneItem is true; its rows open order info or the owner's chat.
     */
    public OrdersByItemRecyclerAdapter byItemAdapter;
    public TextView emptyView;

    public OrdersListFragment(int menuId, int titleId) {
        // All order tabs share one layout, and only the menu and title differ.
        super(R.layout.fragment_main_orders, menuId, titleId);
    }

    /** Registers the tab itself (Otto finds the subscriber methods of the tab's own class). */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, not with the view, lets events that arrive without a view still update
        // the lists; showOrders shows them once the view exists.
        BusProvider.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.orders_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin)));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Both adapters start empty; showOrders fills and attaches the right one.
        pairsAdapter = new OrdersRecyclerAdapter(getActivity(), new ArrayList<>());
        byItemAdapter = new OrdersByItemRecyclerAdapter(getActivity(), new ArrayList<>());
        byItemAdapter.setOnItemClickListener(this::openOrderInfo);
        byItemAdapter.setOnChatClickListener(this::openChat);
        emptyView = view.findViewById(R.id.orders_empty);

        TabLayout typeTabs = view.findViewById(R.id.orders_type_tabs);
        typeTabs.addTab(typeTabs.newTab().setText(R.string.sell));
        typeTabs.addTab(typeTabs.newTab().setText(R.string.buy));
        // Selects the tab for the current ordersType, which outlives a recreated view. This
        // happens before the listener is added, so it does not trigger showOrders.
        typeTabs.getTabAt(ordersType).select();
        typeTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position serves as the orders type, because sell is added at index 0 and
                // buy at 1.
                ordersType = tab.getPosition();
                showOrders();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Shows whatever lists were set before the view existed.
        showOrders();
    }

    public final void setOrders(List<Order> sell, List<Order> buy, boolean oneItem) {
        sellOrders = new ArrayList<>(sell);
        buyOrders = new ArrayList<>(buy);
        this.oneItem = oneItem;
        showOrders();
    }

    public final void showOrders() {
        if (recyclerView == null) {
            return;
        }
        // Any type other than BUY_ORDERS_TYPE shows the sell list.
        List<Order> orders = ordersType == Utils.BUY_ORDERS_TYPE ? buyOrders : sellOrders;
        if (oneItem) {
            byItemAdapter.setOrdersType(ordersType);
            // Clearing and then adding replaces every row, and notifyDataSetChanged below redraws
            // them.
            byItemAdapter.clear();
            byItemAdapter.addAll(orders);
            // The adapter is swapped only when the layout changes; otherwise the current one is
            // just notified.
            if (recyclerView.getAdapter() != byItemAdapter) {
                recyclerView.setAdapter(byItemAdapter);
            }
            byItemAdapter.notifyDataSetChanged();
        } else {
            pairsAdapter.setOrdersType(ordersType);
            // InnerX.create(orders, 2) builds the rows the paired adapter shows.
            pairsAdapter.setData(InnerX.create(orders, 2));
            if (recyclerView.getAdapter() != pairsAdapter) {
                recyclerView.setAdapter(pairsAdapter);
            }
            pairsAdapter.notifyDataSetChanged();
        }
        // The empty text follows the displayed type's list only, so sell may show it while buy has
        // orders.
        emptyView.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openOrderInfo(Order order) {
        // The title comes from the one-item adapter, because only its rows call this method.
        ActionHelper.startInfoActivity(getActivity(), order, byItemAdapter.infoTitle(), false);
    }

    /**
     * Chat needs a signed-in, confirmed user; anyone else is sent to verification.
     */
    private void openChat(Order order) {
        if (AppRest.isUserAuthorized() && AppDataManager.isMyUserConfirmed()) {
            // The chat is opened by this event's subscriber, not here.
            BusProvider.post(new RightMenuOpenChatEvent().order(order).addToBackStack());
        } else {
            ActionHelper.startVerificationActivity(getActivity());
        }
    }
}
