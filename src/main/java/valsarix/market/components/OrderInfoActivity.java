/*
 * Shows one market order: its item, price, quantity, mod rank and date, plus an owner card with a
 * contact button when the order belongs to someone else. The order either arrives as the "OBJECT"
 * parcelable extra or is fetched by the id at the end of a data URI, from the launch intent or a
 * new intent. Both paths set order and isOwner and then call updateOrderViews, which also redraws
 * the owner card. isOwner decides which controls appear: the owner gets delete and close buttons
 * and an edit menu item, and others get a track item and the contact button. While the activity is
 * registered on the bus, between onCreate and onDestroy, events refresh the shown price, quantity,
 * mod rank and owner data.
 */
package valsarix.market.components;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import valsarix.market.ActionHelper;
import valsarix.market.AppDataManager;
import valsarix.market.DaoHelper;
import valsarix.market.R;
import valsarix.market.bus.BusProvider;
import valsarix.market.bus.OnUserDataChangedEvent;
import valsarix.market.bus.OrderCreatedOrChangedEvent;
import valsarix.market.dao.Order;
import valsarix.market.models.Utils;
import valsarix.market.rest.AppRest;
import valsarix.market.rest.BaseErrorListener;
import valsarix.market.utils.Formats;
import valsarix.market.utils.MenuItemCompat;
import valsarix.market.utils.TextsHelper;
import valsarix.market.utils.UiUtils;
import valsarix.market.views.ImageSubView;
import valsarix.market.views.parallaxscroll.ParallaxScrollView;

public class OrderInfoActivity extends BaseFragmentActivity {

    /**
     * When this extra is true, tapping the item image calls onBackPressed instead of opening the
     * item's info screen. It is read only when an order extra is also present.
     */
    public static final String BACK_ON_ITEM_CLICK_KEY = "back_on_item_click";

    public ImageSubView itemImage;

    public TextView itemName;
    public TextView categoryName;
    public TextView priceText;
    public TextView quantityText;
    public TextView totalPriceText;

    public View modHolder;
    public TextView modText;

    public View descriptionHeader;
    public TextView descriptionText;

    public View updatedHeader;
    public TextView updatedText;

    public View ownerHeader;
    public View ownerView;

    public ImageView ownerImage;
    public TextView localeText;
    public ImageView statusImage;
    public TextView statusText;
    public TextView lastSeenText;

    public TextView ownerNameText;
    public TextView ratingText;
    public TextView ordersCountText;
    public Button contactButton;

    /**
     * Set from the "OBJECT" extra in onCreate, or replaced by the loaded order in onOrderLoaded.
     * It stays null when neither is available, which is why the menu and bus handlers check it.
     */
    public Order order;
    public boolean backOnItemClick = false;

    /**
     * True only when a signed-in user exists and its id equals the order's user id. It is computed
     * in onCreate and again when an order is loaded.
     */
    public boolean isOwner = false;

    private void onItemClick(View view) {
        if (backOnItemClick) {
            onBackPressed();
        } else {
            ActionHelper.startInfoActivity(this, order.getItem());
        }
    }

    private void onOwnerClick(View view) {
        if (order.getUser() != null) {
            ActionHelper.startInfoActivity(this, order.getUser());
        }
    }

    /**
     * Opening the chat needs both an authorized session and a confirmed user; otherwise the user
     * is sent to verification instead.
     */
    private void onContactClick(View view) {
        if (AppRest.isUserAuthorized() && AppDataManager.isMyUserConfirmed()) {
            addFragment(ChatFragment.newInstance(order), true);
        } else {
            ActionHelper.startVerificationActivity(this);
        }
    }

    /**
     * The signature matches the dialog callback so it can be passed as a method reference to
     * showConfirmDialog. The activity finishes right after the call to AppDataManager.
     */
    private void deleteOrder(MaterialDialog dialog, DialogAction which) {
        AppDataManager.deleteMyOrder(order);
        finish();
    }

    private void confirmDelete(View view) {
        ActionHelper.showConfirmDialog(this, this::deleteOrder);
    }

    private void closeOrder(MaterialDialog dialog, DialogAction which) {
        AppDataManager.closeMyOrder(order);
        finish();
    }

    private void confirmClose(View view) {
        ActionHelper.showConfirmDialog(this, this::closeOrder);
    }

    /**
     * Success callback of loadOrderFromUri. The loaded order gets a fresh DAO session before
     * updateOrderViews uses its getUser and getItem. invalidateOptionsMenu rebuilds the menu
     * because onCreateOptionsMenu inflates nothing while order is null.
     */
    private void onOrderLoaded(final Order responseOrder) {

        order = responseOrder;

        order.__setDaoSession(DaoHelper.newSession());

        if (AppDataManager.getMyUser() != null) {
            isOwner = AppDataManager.getMyUser().getId().equals(order.getUserId());
        }

        updateOrderViews();
        invalidateOptionsMenu();
        // всё
        stopLoading();
    }

    /**
     * Fills the owner card only for someone else's order whose user id and user are both known;
     * otherwise the card, its header and the contact button are GONE. It is called from
     * updateOrderViews, and on its own after a user change event.
     */
    public final void updateOwnerViews() {
        // если не мои заказы
        if (!isOwner && !TextUtils.isEmpty(order.getUserId()) && order.getUser() != null) {
            // инфо о пользователе
            // сообщение

            ImageLoader.getInstance().displayImage(order.getUser().getIcon(), ownerImage, UiUtils.USER_IMAGE_OPTIONS_SMALL);
            localeText.setText(order.getUser().getLocale());

            statusImage.setImageResource(Utils.getStatusRes(order.getUser()));
            statusText.setText(Utils.getStatusText(order.getUser()));

            // Last-seen text is written only for an offline user with a known date; in other cases
            // the view keeps whatever text it already had.
            if (!Utils.isUserOnline(order.getUser()) && order.getUser().getLastSeen() != null) {
                lastSeenText.setText(getString(R.string.last_seen,
                        Formats.formatLastSeenDate(order.getUser().getLastSeen())));
            }

            ownerNameText.setText(order.getUser().getName());
            // INVISIBLE rather than GONE keeps the row's space when the value is missing; the
            // orders count below works the same way.
            if (order.getUser().getReputation() == null) {
                ratingText.setVisibility(View.INVISIBLE);
            } else {
                ratingText.setVisibility(View.VISIBLE);
                ratingText.setText(getString(R.string.rating) + ": " + order.getUser().getReputation());
            }
            if (order.getUser().getOrdersCount() == null) {
                ordersCountText.setVisibility(View.INVISIBLE);
            } else {
                ordersCountText.setVisibility(View.VISIBLE);
                ordersCountText.setText(getString(R.string.orders) + ": " + order.getUser().getOrdersCount());
            }

            // Action type "sell" gives the contact seller label, and any other value, null
            // included, gives contact buyer.
            contactButton.setText("sell".equals(order.getActionType()) ? R.string.contact_seller : R.string.contact_buyer);

            ownerHeader.setVisibility(View.VISIBLE);
            ownerView.setVisibility(View.VISIBLE);

            contactButton.setVisibility(View.VISIBLE);

        } else {
            ownerHeader.setVisibility(View.GONE);
            ownerView.setVisibility(View.GONE);

            contactButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info, new ContentConfig.Builder().enableToolBar(false).setBackgroundVisible(false).enableAds(1).build());

        BusProvider.register(this);

        // The back flag and isOwner are read only when the parcelable order is present. Without it
        // they keep their false defaults.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            order = extras.getParcelable("OBJECT");
            if (order != null) {
                order.__setDaoSession(DaoHelper.newSession());

                backOnItemClick = extras.getBoolean(BACK_ON_ITEM_CLICK_KEY);
                if (AppDataManager.getMyUser() != null) {
                    isOwner = AppDataManager.getMyUser().getId().equals(order.getUserId());
                }
            }
        }

        // custom paralax
        ParallaxScrollView scrollView = findViewById(R.id.scroll_view);
        scrollView.parallaxViewBackgroundBy(scrollView, getResources().getDrawable(R.drawable.bg_main), 0.2f);


        itemImage = findViewById(R.id.image);
        itemName = findViewById(R.id.name);
        categoryName = findViewById(R.id.category_name);

        View priceInner = findViewById(R.id.price_inner);
        priceText = priceInner.findViewById(R.id.price);
        quantityText = findViewById(R.id.quantity);
        totalPriceText = findViewById(R.id.price_total);

        modHolder = findViewById(R.id.mod_holder);
        modText = findViewById(R.id.mod);

        descriptionHeader = findViewById(R.id.description_header);
        descriptionText = findViewById(R.id.description);

        updatedHeader = findViewById(R.id.updated_header);
        updatedText = findViewById(R.id.updated);

        ownerHeader = findViewById(R.id.owner_header);
        ownerView = findViewById(R.id.owner);
        // These lookups are scoped to ownerView because the ids image and name are also used for
        // the item views, and an activity-wide findViewById returns the first match.
        ownerImage = ownerView.findViewById(R.id.image);
        localeText = findViewById(R.id.locale);
        statusImage = findViewById(R.id.status);
        statusText = findViewById(R.id.status_text);
        lastSeenText = findViewById(R.id.last_seen);
        ownerNameText = ownerView.findViewById(R.id.name);
        ratingText = ownerView.findViewById(R.id.rating);
        ordersCountText = ownerView.findViewById(R.id.orders_count);
        contactButton = ownerView.findViewById(R.id.contact_user);

        Button deleteButton = findViewById(R.id.btn_delete);
        Button closeButton = findViewById(R.id.btn_close);

        // The close button reads bought for a "buy" order and sold for anything else. Button
        // visibility is decided here from isOwner as computed so far in onCreate.
        if (isOwner) {
            deleteButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);

            closeButton.setText("buy".equals(order.getActionType()) ? R.string.bought : R.string.sold);
        } else {
            deleteButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
        }

        itemImage.setOnClickListener(this::onItemClick);
        ownerView.setOnClickListener(this::onOwnerClick);
        contactButton.setOnClickListener(this::onContactClick);

        deleteButton.setOnClickListener(this::confirmDelete);
        closeButton.setOnClickListener(this::confirmClose);

        // Without an order extra, the order is fetched using the intent's data URI. With neither,
        // updateOrderViews does not run, so layout_content is not made visible here.
        if (order == null) {
            Uri data = getIntent().getData();
            if (data != null) {
                loadOrderFromUri(data);
            }
        } else {
            updateOrderViews();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Owners get the edit item and everyone else gets the track item.
        if (order != null) {
            getMenuInflater().inflate(R.menu.menu_info_order, menu);

            menu.findItem(R.id.action_edit).setVisible(isOwner);
            menu.findItem(R.id.action_track).setVisible(!isOwner);
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus stops delivering events to a
        // destroyed activity.
        BusProvider.unregister(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Lets an already open screen load another order when a new intent carries a data URI.
        Uri data = intent.getData();
        if (data != null) {
            loadOrderFromUri(data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled. Track passes the order to addOrRemoveOrder, and edit
        // opens the order editor with this order.
        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.action_track) {
            AppDataManager.addOrRemoveOrder(order);
        } else if (item.getItemId() == R.id.action_edit) {
            ActionHelper.startOrderCreateActivity(this, order);
        }

        return true;
    }

    @Subscribe
    public void onOrderCreatedOrChanged(final OrderCreatedOrChangedEvent event) {

        // Only price, quantity and mod rank are copied from a changed order with the same id;
        // other fields keep their values. The views are redrawn for any such event while an order
        // is shown.
        if (order != null && order.getId().equals(event.order.getId())) {
            order.setPrice(event.order.getPrice());
            order.setQuantity(event.order.getQuantity());
            order.setModRank(event.order.getModRank());
        }

        if (order != null) {
            updateOrderViews();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (order != null) {
            // The toolbar title is set from the order type only when no title text exists yet:
            // "sell" maps to the sell orders title and anything else to the buy orders title.
            if (getSupportActionBar() != null && TextUtils.isEmpty(getTitleText())) {
                getSupportActionBar().setTitle(TextsHelper.getOrdersTypeTitle("sell".equals(order.getActionType()) ? Utils.SELL_ORDERS_TYPE : Utils.BUY_ORDERS_TYPE));
            }

            if (!isOwner) {
                // The track icon state follows the order's tracked flag; owners have no track item
                // to update.
                MenuItemCompat.setTrackAction(menu, order.getIsTracked());
            }
        }

        return true;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // backup
        outState.putParcelable("OBJECT", order);
    }

    @Subscribe
    public void onUpdate(final OnUserDataChangedEvent event) {
        // updating changed daya
        if (order != null && order.getUser() != null && event.user.getId().equals(order.getUser().getId())) {
            // When the changed user is this order's owner, only the owner card is redrawn; the
            // rest of the order is left as it is.
            order.setUser(event.user);
            updateOwnerViews();
        }
    }

    public final void loadOrderFromUri(Uri orderUri) {
        // the last path segment is the order id
        String orderId = orderUri.getLastPathSegment();

        // Loading state is cleared in onOrderLoaded, or when the request fails.
        startLoading();
        // For example, a URI whose path is /orders/42 requests order "42". The error handler keeps
        // the base listener's handling before stopping the loading indicator.
        AppRest.requestOrderInfo(orderId, (Order response) -> onOrderLoaded(response), new BaseErrorListener() {
            @Override
            public void onError(com.norrivex.Error error) {
                super.onError(error);
                stopLoading();
            }
        });
    }

    /**
     * Redraws every order field, then the owner card, and finally shows layout_content. It needs a
     * non-null order with non-null price and quantity, since both are unboxed.
     */
    public final void updateOrderViews() {

        priceText.setText(UiUtils.PRICE_PRECISION.format(order.getPrice()));

        quantityText.setText(String.valueOf(order.getQuantity()));
        // The total is price times quantity truncated to int: a price of 2.5 and a quantity of 3
        // give 7.5, shown as 7.
        totalPriceText.setText(String.valueOf((int) (order.getPrice().floatValue() * order.getQuantity().intValue())));

        // мод
        if (order.getModRank() == null || order.getModRank() < 0) {
            // A missing or negative mod rank hides the mod row; 0 and above are shown.
            modHolder.setVisibility(View.GONE);
        } else {
            modHolder.setVisibility(View.VISIBLE);
            modText.setText(String.valueOf(order.getModRank()));
        }

        // дата заказа
        if (order.getCreated() == null) {
            updatedHeader.setVisibility(View.GONE);
            updatedText.setVisibility(View.GONE);
        } else {
            updatedHeader.setVisibility(View.VISIBLE);
            updatedText.setVisibility(View.VISIBLE);
            updatedText.setText(Formats.SIMPLE_DATE_FORMAT.format(order.getCreated()));
        }

        // детали
        if (order.getItem() == null) {
            // Without an item, only the description block is hidden here; the name, images and
            // category keep their previous content.
            descriptionHeader.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);
        } else {
            itemName.setText(order.getItem().getNameLocale());
            ImageLoader.getInstance().displayImage(Utils.image(order.getItem()), itemImage.getImageView(), UiUtils.ITEM_IMAGE_OPTIONS.build());
            ImageLoader.getInstance().displayImage(order.getItem().getSubIcon(), itemImage.getSubImageView(), UiUtils.DEF_IMAGE_OPTIONS);

            // Tags replace the category text only when they are non-empty. Either way the category
            // view is then set INVISIBLE, so it keeps its space without being seen.
            if(!TextUtils.isEmpty(order.getItem().getTags())) {
                categoryName.setText(order.getItem().getTags());
            }
            categoryName.setVisibility(View.INVISIBLE);

            if (TextUtils.isEmpty(order.getItem().getDescription())) {
                descriptionHeader.setVisibility(View.GONE);
                descriptionText.setVisibility(View.GONE);
            } else {
                descriptionHeader.setVisibility(View.VISIBLE);
                descriptionText.setVisibility(View.VISIBLE);
                descriptionText.setText(order.getItem().getDescription());
            }
        }
        // the description block is always hidden in the end
        descriptionHeader.setVisibility(View.GONE);
        descriptionText.setVisibility(View.GONE);

        updateOwnerViews();

        findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
    }

}
