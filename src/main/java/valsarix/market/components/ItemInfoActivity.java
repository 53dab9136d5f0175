/*
 * Shows one market item with its price statistics and the buy and sell orders placed for it, and
 * lets the user filter, sort, share and open related screens. The item arrives either as a
 * parcelable extra or as the last path segment of an intent URI, and loadItem then requests both
 * the item info and the statistics. The item info response triggers the orders request, and the
 * returned orders are split into sell and buy lists. Each list goes to its own
 * OrdersSelectionDecorator, whose results land in the selected lists that the adapter shows for
 * the current tab. The chosen tab is stored in shared preferences and restored on the next start.
 */
package valsarix.market.components;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

import valsarix.market.ActionHelper;
import valsarix.market.App;
import valsarix.market.AppDataManager;
import valsarix.market.DaoHelper;
import valsarix.market.R;
import valsarix.market.adapters.AbstractRecyclerAdapter;
import valsarix.market.adapters.OrdersByItemRecyclerAdapter;
import valsarix.market.adapters.SubIconAdapter;
import valsarix.market.adapters.VerticalSpaceItemDecoration;
import valsarix.market.dao.Item;
import valsarix.market.dao.Order;
import valsarix.market.models.ItemInfoWrapper;
import valsarix.market.models.ItemStatWrapper;
import valsarix.market.models.Utils;
import valsarix.market.decorators.OrdersSelectionDecorator;
import valsarix.market.rest.AppRest;
import valsarix.market.rest.BaseErrorListener;
import valsarix.market.utils.SharedPreferencesHelper;
import valsarix.market.utils.UiUtils;
import valsarix.market.views.ImageSubView;

@SuppressLint("CheckResult")
public class ItemInfoActivity extends BaseFragmentActivity {

    /**
     * With a sell or buy suffix added, it gives each selection decorator its own key.
     */
    public static final String TAG = ItemInfoActivity.class.getSimpleName();

    public CollapsingToolbarLayout collapsingToolbar;
    public RecyclerView itemInSetView;
    public ImageSubView imageView;
    public TextView categoryView;
    public TextView modRankView;
    public TextView priceView;
    public TextView priceRangeView;
    public View wikiView;
    public View statisticsView;
    public View infoView;

    /**
     * Starts as an empty wrapper, and onCreate fills only its main item; onItemInfoLoaded replaces
     * the whole object with the server response.
     */
    public ItemInfoWrapper itemInfo = new ItemInfoWrapper();
    /**
     * These hold the full order lists for the current item as last returned by the server.
     * splitOrders rebuilds them, and the decorators select from them.
     */
    public List<Order> buyOrders = new ArrayList<>();
    public List<Order> sellOrders = new ArrayList<>();
    /**
     * These are the filtered copies produced by the decorators, and only these reach the adapter,
     * through showOrders.
     */
    public List<Order> selectedBuyOrders = new ArrayList<>();
    public List<Order> selectedSellOrders = new ArrayList<>();
    // 0 = sell tab, 1 = buy tab
    public int selectedOrdersType = Utils.SELL_ORDERS_TYPE;
    public OrdersSelectionDecorator sellDecorator;
    public OrdersSelectionDecorator buyDecorator;
    /**
     * These are the subscriptions of the selections still running, kept so that filterOrders can
     * dispose of them before it starts new ones.
     */
    public Disposable buySelection;
    public Disposable sellSelection;
    public OrdersByItemRecyclerAdapter ordersAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_info, new ContentConfig.Builder().enableToolBar(false).enableAds(1).build());
        Bundle args = getIntent().getExtras();
        if (args != null) {
            itemInfo.main = args.getParcelable("OBJECT");
            // A fresh DAO session is attached to the unparcelled item, as onItemInfoLoaded also
            // does for items that come from the server.
            if(itemInfo.main != null){
                itemInfo.main.__setDaoSession(DaoHelper.newSession());
            }
        }
        collapsingToolbar = findViewById(R.id.collapsing_toolbar_layout);
        itemInSetView = findViewById(R.id.item_in_set_view);
        imageView = findViewById(R.id.image);
        imageView.setSubImageViewGravity(Gravity.LEFT);
        categoryView = findViewById(R.id.category_name);
        modRankView = findViewById(R.id.mod);
        priceView = findViewById(R.id.price);
        priceRangeView = findViewById(R.id.price_range);
        infoView = findViewById(R.id.info);

        // This is read before setupOrdersList, which uses the value to pick the initial tab and
        // the adapter type. The field's current value is the fallback when nothing is stored.
        selectedOrdersType = SharedPreferencesHelper.getDefault(App.getContext()).getInt("LAST_SELECTED_ORDERS_TYPE_ITEM_INFO", selectedOrdersType);

        // Sell orders start sorted by ascending price and buy orders by descending price, so the
        // cheapest sell and the highest buy come first.
        sellDecorator = new OrdersSelectionDecorator(this, TAG + "sell");
        sellDecorator.doOnSubscribe(this);
        sellDecorator.setOnSelectionChangedListener(this::filterOrders);
        sellDecorator.getSortingDecorator().setSelectedSortType(R.id.sort_price_asc);
        buyDecorator = new OrdersSelectionDecorator(this, TAG + "buy");
        buyDecorator.doOnSubscribe(this);
        buyDecorator.setOnSelectionChangedListener(this::filterOrders);
        buyDecorator.getSortingDecorator().setSelectedSortType(R.id.sort_price_desc);

        // This horizontal strip holds the other items of the same set, and tapping one opens it in
        // this activity.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        itemInSetView.setLayoutManager(layoutManager);
        AbstractRecyclerAdapter<Item> itemAdapter = new SubIconAdapter(this, new ArrayList<>());
        itemInSetView.setAdapter(itemAdapter);
        itemAdapter.setOnItemClickListener(this::openItem);
        imageView.setOnClickListener(this::loadSetRoots);
        findViewById(R.id.share).setOnClickListener(this::shareItem);
        statisticsView = findViewById(R.id.statistics);
        statisticsView.setOnClickListener(v -> {
        });
        wikiView = findViewById(R.id.wiki);
        wikiView.setOnClickListener(this::openWiki);
        setupOrdersList();
        FloatingActionButton fab = findViewById(R.id.floating_ab);
        fab.setOnClickListener(this::createOrder);
        // Order creation is offered only to a user who is both authorized and confirmed.
        if (AppRest.isUserAuthorized() && AppDataManager.isMyUserConfirmed()) {
            fab.show();
        } else {
            fab.hide();
        }
        // An item passed as an extra is shown at once and then reloaded by name. Otherwise a link
        // URI, if present, supplies the name, and with neither nothing is loaded.
        if (itemInfo.main == null) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                loadItemFromUri(uri);
            }
        } else {
            openItem(itemInfo.main);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        if (itemInfo != null) {
            getMenuInflater().inflate(R.menu.menu_info_item, menu);
        }
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is reused for a new link, the item already shown stays on screen until
        // the new info arrives.
        Uri uri = intent.getData();
        if (uri != null) {
            loadItemFromUri(uri);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other non-zero id is taken as a sort type id. The selected list for the adapter's
        // current type is sorted and displayed, while selectedBuyOrders and selectedSellOrders
        // keep their earlier order.
        if (item.getItemId() == R.id.action_filter) {
            getCurrentDecorator().filterDialogShow();
        } else if (item.getItemId() != 0) {
            List<Order> selectedOrders = ordersAdapter.getOrdersType() == Utils.BUY_ORDERS_TYPE ?
                    selectedBuyOrders : selectedSellOrders;
            getCurrentDecorator().sortOrdersByTypeId(item.getItemId(), selectedOrders)
                    .subscribe(this::showSortedOrders);
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the item under the same key that onCreate reads from the intent extras.
        outState.putParcelable("OBJECT", itemInfo.main);
    }

    public final void loadItemFromUri(Uri uri) {
        // For a link ending in /items/some_item, the last segment some_item is the name that gets
        // requested.
        loadItem(uri.getLastPathSegment());
    }

    public final void loadItem(String urlName) {
        // The two requests run independently: item info continues into the orders request, while
        // statistics only fill the price block. The loading state ends with an order selection
        // result or an orders error.
        startLoading();
        AppRest.requestItemInfo(urlName, this::onItemInfoLoaded, new BaseErrorListener());
        AppRest.requestItemStat(urlName, this::bindStatistics, new BaseErrorListener());
    }

    private void loadSetRoots(View v) {
        // Tapping the main image opens every item in the set that is flagged as a set root. Items
        // that are not roots appear in the horizontal strip instead.
        if (!itemInfo.itemInSet.isEmpty()) {
            for (Item item : itemInfo.itemInSet) {
                if (item.isSetRoot()) {
                    openItem(item);
                }
            }
        }
    }

    private void shareItem(View v) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The shared text is a web link built from the item's name, in the same form that
        // loadItemFromUri reads back by its last path segment.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://valsarix.market/items/" + itemInfo.main.getName());
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    private void openWiki(View v) {
        try {
            // A missing link or the lack of an app to open it throws an exception here. The
            // exception is printed and the tap does nothing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(itemInfo.main.getWikiLinkLocale())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createOrder(View v) {
        Order newOrder = new Order();
        // The new order takes the side of the tab on screen, as read from the adapter.
        newOrder.setActionType(ordersAdapter.getOrdersType() == Utils.BUY_ORDERS_TYPE ? "buy" : "sell");
        newOrder.setItem(itemInfo.main);
        ActionHelper.startOrderCreateActivity(this, newOrder);
    }


    public final void showOrders() {
        // Rebuilds the list from the selected orders of the current type; any type other than buy
        // or sell leaves the list empty.
        ordersAdapter.setOrdersType(selectedOrdersType);
        ordersAdapter.clear();
        switch (selectedOrdersType) {
            case Utils.BUY_ORDERS_TYPE:
                ordersAdapter.addAll(selectedBuyOrders);
                break;
            case Utils.SELL_ORDERS_TYPE:
                ordersAdapter.addAll(selectedSellOrders);
                break;
        }
        ordersAdapter.notifyDataSetChanged();
    }

    private void showSortedOrders(List<Order> orderList) {
        // The sorted list is shown without being stored, so the next showOrders, for example on a
        // tab switch, shows the selected list again.
        ordersAdapter.clear();
        ordersAdapter.addAll(orderList);
        ordersAdapter.notifyDataSetChanged();
    }

    public final void filterOrders() {
        // The loading state ends in onBuyOrdersSelected or onSellOrdersSelected, whichever one
        // matches the current tab.
        startLoading();
        // A newer selection replaces one still running, whose result would come out of date.
        if (buySelection != null) buySelection.dispose();
        if (sellSelection != null) sellSelection.dispose();
        // Both sides are selected every time, so a tab switch can show the other side without
        // running a new selection.
        buySelection = buyDecorator.selectOrders(buyOrders)
                .subscribe(this::onBuyOrdersSelected);
        sellSelection = sellDecorator.selectOrders(sellOrders)
                .subscribe(this::onSellOrdersSelected);

    }

    public final void bindItemInfo() {
        // The titles are set only when a support action bar exists, and the collapsing toolbar's
        // title is included in that check.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(itemInfo.main.getNameLocale());
            collapsingToolbar.setTitle(itemInfo.main.getNameLocale());
        }

        // Set members other than the root fill the horizontal strip. With an empty set, the strip
        // keeps its earlier visibility and contents.
        if (!itemInfo.itemInSet.isEmpty()) {
            itemInSetView.setVisibility(View.VISIBLE);
            List<Item> items = new ArrayList<>();
            for (Item item : itemInfo.itemInSet) {
                if (!item.isSetRoot()) {
                    items.add(item);
                }
            }
            SubIconAdapter itemAdapter = (SubIconAdapter) itemInSetView.getAdapter();
            itemAdapter.clear();
            itemAdapter.addAll(items);
            itemAdapter.notifyDataSetChanged();
        }
        ImageLoader.getInstance().displayImage(itemInfo.main.getIcon(), imageView.getImageView(), UiUtils.ITEM_IMAGE_OPTIONS.build());
        ImageLoader.getInstance().displayImage(itemInfo.main.getSubIcon(), imageView.getSubImageView(), UiUtils.DEF_IMAGE_OPTIONS);

        // INVISIBLE keeps the category's space in the layout, while the mod rank block and the
        // info view below use GONE and free their space.
        if (TextUtils.isEmpty(itemInfo.main.getTags())) {
            categoryView.setVisibility(View.INVISIBLE);
        } else {
            categoryView.setVisibility(View.VISIBLE);
            categoryView.setText(itemInfo.main.getTags());
        }
        // A null and a zero max rank both mean the item has no ranks. onItemInfoLoaded hides the
        // rank filter in the same case.
        if(itemInfo.main.getModMaxRank() == null || itemInfo.main.getModMaxRank() == 0){
            findViewById(R.id.mod_rank_max_block).setVisibility(View.GONE);
        }else{
            findViewById(R.id.mod_rank_max_block).setVisibility(View.VISIBLE);
            modRankView.setText(String.valueOf(itemInfo.main.getModMaxRank()));
        }
        if (TextUtils.isEmpty(itemInfo.main.getWikiLinkLocale())) {
            wikiView.setVisibility(View.INVISIBLE);
        } else {
            wikiView.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(itemInfo.main.getDescription())) {
            infoView.setVisibility(View.GONE);
        } else {
            infoView.setVisibility(View.VISIBLE);
            // The description dialog can be opened only when a description exists, because the
            // click listener is attached only in this branch.
            infoView.setOnClickListener(this::showDescription);
        }
    }

    private void showDescription(View view) {
        ActionHelper.showDescriptionDialog(this, itemInfo.main);
    }

    public final void bindStatistics(ItemStatWrapper stat) {
        // Without statistics, the price texts are emptied so that values from a previously shown
        // item do not remain.
        if (stat.statistic == null) {
            priceView.setText("");
            priceRangeView.setText("");
            statisticsView.setVisibility(View.INVISIBLE);
        } else {
            priceView.setText(UiUtils.PRICE_PRECISION.format(stat.statistic.getPriceMedian()));
            // For example, lowest 10, highest 25 and volume 40 give "10 - 25(vol. 40)", with the
            // digits of each price set by PRICE_PRECISION.
            String range = UiUtils.PRICE_PRECISION.format(stat.statistic.getLowestPrice()) + " - " +
                    UiUtils.PRICE_PRECISION.format(stat.statistic.getHighestPrice()) +
                    "(vol. " + stat.statistic.getVolume() + ")";
            priceRangeView.setText(range);
            statisticsView.setVisibility(View.INVISIBLE);
        }
    }

    private void splitOrders(List<Order> orders) {
        // Both lists are cleared first, so a null response leaves no orders. Any action type other
        // than "sell", null included, counts as buy.
        sellOrders.clear();
        buyOrders.clear();
        if (orders != null) {
            for (Order order : orders) {
                if ("sell".equals(order.getActionType())) {
                    sellOrders.add(order);
                } else {
                    buyOrders.add(order);
                }
            }
        }

        // Each decorator receives filter values computed from its own list, and the
        // selection-changed listener it was given in onCreate is filterOrders.
        sellDecorator.changeSelection(FilterDialog.FilterValues.from(sellOrders));
        buyDecorator.changeSelection(FilterDialog.FilterValues.from(buyOrders));
    }

    private void onItemInfoLoaded(ItemInfoWrapper info) {
        itemInfo = info;
        // The server's item gets its own DAO session before update() is called on it.
        itemInfo.main.__setDaoSession(DaoHelper.newSession());
        itemInfo.main.update();
        if(itemInfo.main.getModMaxRank() == null || itemInfo.main.getModMaxRank() == 0){
            // hide the rank filter field for items without mod ranks
            FilterDialog.FieldsConfig fieldsConfig = new FilterDialog.FieldsConfig().hide(FilterDialog.FieldsConfig.MOD_RANK_FIELD_KEY);
            sellDecorator.getFilterDialog().setFieldsConfig(fieldsConfig);
            buyDecorator.getFilterDialog().setFieldsConfig(fieldsConfig);
        }
        // Binds the new item before its orders are requested, since the orders request takes
        // itemInfo.main.
        bindItemInfo();
        AppRest.requestOrders(itemInfo.main, this::splitOrders, new BaseErrorListener() {
            @Override
            public void onError(com.norrivex.Error error) {
                super.onError(error);
                // On failure the loading state is ended here, because no selection result will
                // arrive to end it.
                ItemInfoActivity.this.stopLoading();
            }
        });
    }

    public final void openItem(Item item) {
        // Binds the current itemInfo at once, then replaces it when the requested item's info
        // arrives; that response leads on to the item's orders, and the statistics request is sent
        // alongside it.
        bindItemInfo();
        loadItem(item.getName());
    }

    public final OrdersSelectionDecorator getCurrentDecorator() {
        // Any type other than sell maps to buyDecorator.
        return selectedOrdersType == Utils.SELL_ORDERS_TYPE ? sellDecorator : buyDecorator;
    }

    public final void setupOrdersList() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        int verticalSpacing = getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(verticalSpacing));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        ordersAdapter = new OrdersByItemRecyclerAdapter(this, new ArrayList<>());
        ordersAdapter.setOrdersType(selectedOrdersType);
        ordersAdapter.setOnItemClickListener(this::openOrderInfo);
        ordersAdapter.setOnChatClickListener(this::openChat);
        recyclerView.setAdapter(ordersAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        // Tab positions double as order types: sell is added first and buy second, so a tab's
        // position equals the stored type. getTabAt relies on the stored value being a valid
        // position.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.sell));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.buy));
        // The tab is selected before the listener is added, so this first selection is neither
        // saved nor redrawn.
        tabLayout.getTabAt(selectedOrdersType).select();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A change of tab stores the new type synchronously through commit and then
                // redraws the list from the selected orders of that type.
                if (selectedOrdersType != tab.getPosition()) {
                    selectedOrdersType = tab.getPosition();
                    SharedPreferencesHelper.getDefault(App.getContext()).edit()
                            .putInt("LAST_SELECTED_ORDERS_TYPE_ITEM_INFO", selectedOrdersType).commit();
                    showOrders();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void onBuyOrdersSelected(List<Order> orders) {
        // The result for the tab that is not shown is stored without being displayed, and
        // showOrders shows it when the user switches tabs.
        selectedBuyOrders = new ArrayList<>(orders);
        if (selectedOrdersType == Utils.BUY_ORDERS_TYPE) {
            stopLoading();
            showOrders();
        }
    }

    private void onSellOrdersSelected(List<Order> orders) {
        selectedSellOrders = new ArrayList<>(orders);
        if (selectedOrdersType == Utils.SELL_ORDERS_TYPE) {
            stopLoading();
            showOrders();
        }
    }

    private void openChat(Order order) {
        // Chat needs a user who is authorized and confirmed; anyone else is sent to verification.
        if (AppRest.isUserAuthorized() && AppDataManager.isMyUserConfirmed()) {
            addFragment(ChatFragment.newInstance(order), true);
        } else {
            ActionHelper.startVerificationActivity(this);
        }
    }

    private void openOrderInfo(Order order) {
        // The title passed on comes from the adapter, so it matches the current tab.
        ActionHelper.startInfoActivity(this, order, ordersAdapter.infoTitle(), true);
    }
}
