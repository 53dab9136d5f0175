/*
 * Shows a user's profile (avatar, status, last-seen time, order count and rating) above two tabs
 * that list that user's sell and buy orders. onCreate picks one of two presenters, depending on
 * whether the passed user is the signed-in one. It then either binds the passed user and reloads
 * it by name, or loads the name taken from the last segment of a launch URI. Each presenter loads
 * the user into the shared user field, rebuilds the menu, rebinds the views, then fetches that
 * user's orders and refills the sell and buy lists the tabs show. The own-profile presenter hides
 * sharing and voting and shows platinum totals, while the other adds sharing, chat and contact
 * actions.
 */
package valsarix.market.components;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import valsarix.market.ActionHelper;
import valsarix.market.AppDataManager;
import valsarix.market.R;
import valsarix.market.adapters.OrdersRecyclerAdapter;
import valsarix.market.adapters.VerticalSpaceItemDecoration;
import valsarix.market.bus.BusProvider;
import valsarix.market.bus.OnUserDataChangedEvent;
import valsarix.market.dao.Order;
import valsarix.market.dao.User;
import valsarix.market.models.InnerX;
import valsarix.market.models.OrdersSellBuyWrapper;
import valsarix.market.models.Utils;
import valsarix.market.rest.AppRest;
import valsarix.market.rest.BaseErrorListener;
import valsarix.market.utils.Formats;
import valsarix.market.utils.UiUtils;

public class UserInfoActivity extends BaseFragmentActivity {

    /**
     * Null until the intent extra or a load supplies it; each presenter's onUserLoaded replaces
     * it, and the views, menu and share code read it.
     */
    private User user;
    /**
     * Chosen once in onCreate and never swapped, so a profile reached later through onNewIntent is
     * still handled by this same presenter.
     */
    private UserInfoPresenter presenter;
    private View platinumBlock;
    private TextView ordersCountText;
    private View ratingBlock;
    private TextView ratingText;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private TabLayout tabLayout;
    private ImageView avatarView;
    private ImageView statusIcon;
    private TextView statusText;
    private TextView lastSeenText;
    /**
     * Filled only by the presenters' applyOrdersStatistics, which clears them before adding the
     * new orders. The selected tab hands one of them to the adapter.
     */
    private List<InnerX<Order>> sellOrders = new ArrayList<>();
    private List<InnerX<Order>> buyOrders = new ArrayList<>();
    private List<Order> orders = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar is disabled in this content config, which is why bindUserViews checks
        // getSupportActionBar for null before setting the title.
        setContentView(R.layout.activity_user_info, new ContentConfig.Builder().enableToolBar(false).build());

        if (getIntent().getExtras() != null) {
            this.user = getIntent().getExtras().getParcelable("OBJECT");
        }

        // Decided from the extra alone; when the screen is opened from a link, user is still null
        // at this point.
        if (AppDataManager.isMyUser(user)) {
            this.presenter = new OwnUserPresenter();
        } else {
            this.presenter = new OtherUserPresenter();
        }

        avatarView = findViewById(R.id.image);
        statusIcon = findViewById(R.id.status);
        statusText = findViewById(R.id.status_text);
        lastSeenText = findViewById(R.id.last_seen);
        ordersCountText = findViewById(R.id.orders_count);
        ratingBlock = findViewById(R.id.rating_block);
        ratingText = findViewById(R.id.rating);
        platinumBlock = findViewById(R.id.platinum_block);

        // All three views open reviews, but only the like and dislike buttons add a review type;
        // the rating block starts ReviewsActivity without one.
        View.OnClickListener reviewOnClickListener = this::openReviews;
        findViewById(R.id.rating_block).setOnClickListener(reviewOnClickListener);
        findViewById(R.id.btn_like).setOnClickListener(reviewOnClickListener);
        findViewById(R.id.btn_dislike).setOnClickListener(reviewOnClickListener);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin)));
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Starts with an empty list; the sell or buy list is handed over later by the tab
        // listener.
        OrdersRecyclerAdapter adapter = new OrdersRecyclerAdapter(this, new ArrayList<>());
        adapter.setOrdersType(Utils.SELL_ORDERS_TYPE);
        recyclerView.setAdapter(adapter);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                OrdersRecyclerAdapter adapter = (OrdersRecyclerAdapter) UserInfoActivity.this.recyclerView.getAdapter();

                // Position 0 is the sell tab and 1 the buy tab, matching the order the tabs are
                // added below and the indices the presenters relabel.
                switch (tab.getPosition()) {
                    case 0:
                        adapter.setOrdersType(Utils.SELL_ORDERS_TYPE);
                        adapter.setData(sellOrders);
                        adapter.notifyDataSetChanged();

                        break;
                    case 1:
                        adapter.setOrdersType(Utils.BUY_ORDERS_TYPE);
                        adapter.setData(buyOrders);
                        adapter.notifyDataSetChanged();

                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Adding the first tab to an empty TabLayout selects it, which runs onTabSelected and
        // gives the adapter sellOrders before any data arrives.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.sell));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.buy));

        // Runs after the views exist because both presenters look up or change views; loading
        // comes last so its callbacks find the tabs and adapter ready.
        presenter.onCreate(savedInstanceState);
        if (user == null) {
            Uri data = getIntent().getData();
            if (data != null) {
                loadUserFromUri(data);
            }
        } else {
            // The passed user is shown at once from the extra, then refreshed from the server by
            // name.
            bindUserViews();
            loadUser(user.getName());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        presenter.createOptionsMenu(menu);
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Uri data = intent.getData();
        if (data != null) {
            loadUserFromUri(data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        presenter.handleMenuItem(item);
        // Returns true for every item, so each one counts as handled here even when the presenter
        // ignores it.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        presenter.prepareOptionsMenu(menu);
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("OBJECT", user);
    }

    private void loadUser(String userName) {
        presenter.loadUser(userName);
    }

    private void loadUserFromUri(Uri uri) {
        // A path ending in profile/name loads the user called name.
        loadUser(uri.getLastPathSegment());
    }

    private void bindUserViews() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(user.getName());
        }

        ImageLoader.getInstance().displayImage(user.getIcon(), avatarView, UiUtils.USER_IMAGE_OPTIONS);
        statusIcon.setBackgroundResource(Utils.getStatusLargeRes(user));
        statusText.setText(Utils.getStatusText(user));

        // Last-seen text is written only for an offline user with a known time; otherwise the view
        // keeps whatever text it had before.
        if (!Utils.isUserOnline(user) && user.getLastSeen() != null) {
            lastSeenText.setText(getString(R.string.last_seen, Formats.formatLastSeenDate(user.getLastSeen())));
        }
        // A null or zero count leaves the view unchanged rather than showing 0.
        if (user.getOrdersCount() != null && user.getOrdersCount() > 0) {
            ordersCountText.setText(String.valueOf(user.getOrdersCount()));
        }
        // Reputation null or 0 hides the block but keeps its space in the layout; a reputation of
        // 5 shows 5.
        if (user.getReputation() != null && user.getReputation() > 0) {
            ratingBlock.setVisibility(View.VISIBLE);
            ratingText.setText(String.valueOf(user.getReputation()));
        } else {
            ratingBlock.setVisibility(View.INVISIBLE);
        }

        // Delegated because the own profile shows the platinum block and any other profile removes
        // it.
        presenter.setPlatinumBlockVisibility();
    }

    private void openReviews(View v) {
        // Reviews need an authorized, confirmed account; anyone else is sent to the verification
        // screen instead.
        if (AppRest.isUserAuthorized() && AppDataManager.isMyUserConfirmed()) {
            Intent myIntent = new Intent(this, ReviewsActivity.class);
            myIntent.putExtra("USER", user);
            if (v.getId() == R.id.btn_like) {
                myIntent.putExtra("REVIEW_TYPE", ReviewsActivity.LIKE_REVIEW);
            } else if (v.getId() == R.id.btn_dislike){
                myIntent.putExtra("REVIEW_TYPE", ReviewsActivity.DISLIKE_REVIEW);
            }
            startActivity(myIntent);
        } else {
            ActionHelper.startVerificationActivity(this);
        }
    }


    /**
     * Lets the activity's lifecycle and menu callbacks run one of two profile behaviours; each
     * method is called from the activity method of matching name, and the activity ignores the
     * boolean results.
     */
    interface UserInfoPresenter {
        void onCreate(Bundle savedInstanceState);

        boolean createOptionsMenu(Menu menu);

        boolean prepareOptionsMenu(Menu menu);

        boolean handleMenuItem(MenuItem item);

        void loadUser(String userName);

        void setPlatinumBlockVisibility();
    }

    private class OwnUserPresenter implements UserInfoPresenter {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The own profile offers no sharing and no voting on itself.
            findViewById(R.id.share).setVisibility(View.GONE);
            findViewById(R.id.btn_like).setVisibility(View.GONE);
            findViewById(R.id.btn_dislike).setVisibility(View.GONE);
        }

        @Override
        public boolean createOptionsMenu(Menu menu) {
            return true;
        }

        @Override
        public boolean prepareOptionsMenu(Menu menu) {
            return true;
        }

        @Override
        public boolean handleMenuItem(MenuItem item) {
            return true;
        }

        @Override
        public void loadUser(String userName) {
            // Progress stays visible until onUserLoaded stops it.
            startLoading();
            AppDataManager.loadUserInfo(userName, (User user) -> onUserLoaded(userName, user));
        }

        @Override
        public void setPlatinumBlockVisibility() {
            platinumBlock.setVisibility(View.VISIBLE);
        }

        private void onUserLoaded(String userName, User user) {
            stopLoading();

            UserInfoActivity.this.user = user;
            // Asks the system to rebuild the menu for the newly loaded user.
            invalidateOptionsMenu();
            bindUserViews();

            // Statistics are requested by the name that was asked for, not by the name on the
            // loaded user.
            AppRest.requestOrdersStatistics(userName, (OrdersSellBuyWrapper result) -> applyOrdersStatistics(result), new BaseErrorListener());
        }


        private void applyOrdersStatistics(OrdersSellBuyWrapper ordersStatistic) {
            // A profile loaded again, or another one from a new link, replaces the lists.
            sellOrders.clear();
            buyOrders.clear();
            sellOrders.addAll(InnerX.create(ordersStatistic.getSellOrders(), 2));
            buyOrders.addAll(InnerX.create(ordersStatistic.getBuyOrders(), 2));

            // Each tab shows its label followed by the count in brackets, such as (3) for three
            // sell orders.
            tabLayout.getTabAt(0).setText(getString(R.string.sold) + "(" + ordersStatistic.getSellOrders().size() + ")");
            tabLayout.getTabAt(1).setText(getString(R.string.bought) + "(" + ordersStatistic.getBuyOrders().size() + ")");
            // Prices are summed as int: sell orders priced 10 and 25 give 35 received, and buy
            // order prices add up into spent.
            int sum = 0;
            for (Order o : ordersStatistic.getSellOrders()) {
                sum += o.getPrice();
            }
            int spent = 0;
            for (Order o : ordersStatistic.getBuyOrders()) {
                spent += o.getPrice();
            }
            ((TextView) platinumBlock.findViewById(R.id.platinum_received).findViewById(R.id.price)).setText(String.valueOf(sum));
            ((TextView) platinumBlock.findViewById(R.id.platinum_spent).findViewById(R.id.price)).setText(String.valueOf(spent));

            // Redraws whichever list the selected tab handed to the adapter.
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private class OtherUserPresenter implements UserInfoPresenter {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            findViewById(R.id.share).setOnClickListener(this::shareProfile);
        }

        @Override
        public boolean createOptionsMenu(Menu menu) {
            if (user != null) {
                // Before a load finishes the menu stays empty; invalidateOptionsMenu in
                // onUserLoaded brings this back with a user, so the menu is inflated then.
                getMenuInflater().inflate(R.menu.menu_user_info, menu);
            }

            return true;
        }

        @Override
        public boolean prepareOptionsMenu(Menu menu) {
            // Update contact action title
            if (user != null) {
                // Recomputed each time the menu is prepared, so the title follows the current
                // contact flag.
                menu.findItem(R.id.action_contact).setTitle(Utils.getContactActionString(user.getIsContact()));
            }

            return true;
        }

        @Override
        public boolean handleMenuItem(MenuItem menuItem) {
            if (menuItem.getItemId() == R.id.action_chat) {
                if (AppRest.isUserAuthorized() && AppDataManager.isMyUserConfirmed()) {
                    // Chat, like reviews, needs an authorized and confirmed account; otherwise the
                    // verification screen opens.
                    addFragment(ChatFragment.newInstance(UserInfoActivity.this.user), true);
                } else {
                    ActionHelper.startVerificationActivity(UserInfoActivity.this);
                }

            } else if (menuItem.getItemId() == R.id.action_contact) {
                // The title is recomputed from user.getIsContact() right after this call, so it
                // shows whatever the call left in that flag.
                AppDataManager.addOrRemoveContact(user);

                menuItem.setTitle(Utils.getContactActionString(user.getIsContact()));
            }

            return true;
        }

        @Override
        public void loadUser(String userName) {
            startLoading();
            AppDataManager.loadUserInfo(userName, (User user) -> onUserLoaded(user));
        }

        @Override
        public void setPlatinumBlockVisibility() {
            platinumBlock.setVisibility(View.GONE);
        }

        private void onUserLoaded(User user) {
            stopLoading();

            UserInfoActivity.this.user = user;
            invalidateOptionsMenu();
            bindUserViews();

            // This presenter fetches orders by the loaded user object, where the own-profile
            // presenter asks for statistics by name.
            AppRest.requestOrdersByUser(user, (OrdersSellBuyWrapper result) -> applyOrdersStatistics(result), new BaseErrorListener());
        }

        /**
         * Shares the profile link as plain text.
         */
        private void shareProfile(View view) {
            // Nothing to share until the profile has loaded.
            if (user == null) return;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The link ends with the user's name, the same last segment that loadUserFromUri reads
            // back.
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://valsarix.market/profile/" + user.getName());
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        }

        private void applyOrdersStatistics(OrdersSellBuyWrapper ordersStatistic) {
            // A profile loaded again, or another one from a new link, replaces the lists.
            sellOrders.clear();
            buyOrders.clear();
            sellOrders.addAll(InnerX.create(ordersStatistic.getSellOrders(), 2));
            buyOrders.addAll(InnerX.create(ordersStatistic.getBuyOrders(), 2));

            // The count is the sum of both lists, so 3 sell and 2 buy give 5, replacing whatever
            // count the loaded user carried.
            user.setOrdersCount(ordersStatistic.getSellOrders().size() + ordersStatistic.getBuyOrders().size());
            ordersCountText.setText(String.valueOf(user.getOrdersCount()));

            tabLayout.getTabAt(0).setText(getString(R.string.sell) + "(" + ordersStatistic.getSellOrders().size() + ")");
            tabLayout.getTabAt(1).setText(getString(R.string.buy) + "(" + ordersStatistic.getBuyOrders().size() + ")");

            recyclerView.getAdapter().notifyDataSetChanged();

            // Announces the updated user, with its new order count, to bus subscribers.
            BusProvider.post(new OnUserDataChangedEvent(user));
        }
    }
}
