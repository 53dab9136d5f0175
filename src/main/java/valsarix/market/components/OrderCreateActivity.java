/*
 * Edits a single buy or sell order: a new one when the order passed in has an empty id, otherwise
 * an existing one. The order arrives as the "OBJECT" parcelable in the intent extras or saved
 * state, and every input field writes straight into it. Three text listeners keep price, quantity
 * and total consistent, the spinners set action type and subtype, and the mod rank field sets the
 * rank. The item can be picked through a bus event and is refreshed from the REST item info.
 * Saving goes through AppDataManager and is followed by an interstitial ad.
 */
package valsarix.market.components;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import valsarix.market.ActionHelper;
import valsarix.market.AppDataManager;
import valsarix.market.DaoHelper;
import valsarix.market.R;
import valsarix.market.bus.BusProvider;
import valsarix.market.bus.OnItemSelectedEvent;
import valsarix.market.components.ads.AdsEngineHolder;
import valsarix.market.components.ads.AdsEngineManager;
import valsarix.market.dao.Item;
import valsarix.market.dao.Order;
import valsarix.market.models.ItemInfoWrapper;
import valsarix.market.rest.AppRest;
import valsarix.market.rest.BaseErrorListener;
import valsarix.market.utils.OnTextChangedListener;
import valsarix.market.utils.UiUtils;

public class OrderCreateActivity extends BaseFragmentActivity {

  /**
   * Edited in place by every listener. It must be non-null by the time onCreate reads its id, so
   * the intent or the saved state has to carry it.
   */
  public Order order;
  public ImageView itemImage;
  public TextView itemName;
  public EditText priceEdit;
  public EditText quantityEdit;
  public EditText totalEdit;
  public EditText modRankEdit;
  /**
   * True only when the incoming order had an empty id; decides whether the item, type and subtype
   * can be changed.
   */
  public boolean isNewOrder = false;

  public AdsEngineHolder adsHolder = AdsEngineManager.newEngine(
      1,
      "ca-app-pub-0000000000000000/0000000000"
  );

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_order_create, new ContentConfig.Builder()
        .enableAds(1)
        .build()
    );
    BusProvider.register(this);
    getToolbar().setNavigationIcon(getResources().getDrawable(R.drawable.btn_titlebar_close));
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    // Preloads an interstitial; onOrderSaved shows it and then loads another with the same
    // ten-minute argument.
    adsHolder.loadInterstitial(this, TimeUnit.MINUTES.toMillis(10L));

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      order = extras.getParcelable("OBJECT");
    }
    // A recreated screen goes on with the order as the user left it.
    if (savedInstanceState != null) {
      order = savedInstanceState.getParcelable("OBJECT");
    }

    // A new order defaults to buy and to platform pc. If a user is logged in, the platform is then
    // replaced by that user's platform, for new and existing orders alike.
    if (TextUtils.isEmpty(order.getId())) { //new order
      if (TextUtils.isEmpty(order.getActionType())) {
        order.setActionType("buy");
      }
      order.setPlatform("pc");
      isNewOrder = true;
    }

    if (AppDataManager.getMyUser() != null) {
      order.setUser(AppDataManager.getMyUser());
      order.setPlatform(AppDataManager.getMyUser().getPlatform());
    }

    // Attaches a fresh DAO session to the order before it is edited.
    order.__setDaoSession(DaoHelper.newSession());

    itemImage = findViewById(R.id.image);
    itemName = findViewById(R.id.name);
    priceEdit = findViewById(R.id.price);
    quantityEdit = findViewById(R.id.quantity);
    totalEdit = findViewById(R.id.price_total);
    modRankEdit = findViewById(R.id.modRank);
    Spinner spinner = findViewById(R.id.spinner);

    // Only a new order shows the change marker and type spinner and lets the header open the item
    // list; an existing order keeps its item and side.
    if (isNewOrder) {
      findViewById(R.id.change).setVisibility(View.VISIBLE);
      spinner.setVisibility(View.VISIBLE);
      findViewById(R.id.header_block).setOnClickListener(v ->
          onHeaderClicked(v));
    }

    priceEdit.addTextChangedListener(new OnTextChangedListener() {
      @Override
      public void afterTextChangedByUser(Editable s) {
        // The total follows price times quantity: price 15 and quantity 4 give 60. An empty
        // quantity counts as 0, so the total is cleared rather than shown as 0. Only the price is
        // stored here, and a number that does not parse as int throws and is swallowed, leaving
        // the order unchanged.
        String priceStr = s.toString();
        String quantityStr = quantityEdit.getEditableText().toString();
        if (!TextUtils.isEmpty(priceStr)) {
          try {
            int price = Integer.parseInt(priceStr);
            int quantity = TextUtils.isEmpty(quantityStr) ? 0 : Integer.parseInt(quantityStr);
            int total = price * quantity;
            totalEdit.setText(total > 0 ? String.valueOf(total) : "");
            order.setPrice((float) price);
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          totalEdit.setText("");
        }
      }
    });

    quantityEdit.addTextChangedListener(new OnTextChangedListener() {
      @Override
      public void afterTextChangedByUser(Editable s) {
        String quantityStr = s.toString();
        String priceStr = priceEdit.getEditableText().toString();
        String totalStr = totalEdit.getEditableText().toString();
        if (!TextUtils.isEmpty(quantityStr)) {
          try {
            // Price wins over total: when a price is set, the total becomes price times quantity.
            // Only when price is empty or 0 is it derived from the total by integer division, so
            // total 100 and quantity 3 give price 33 while the total stays 100.
            int price = TextUtils.isEmpty(priceStr) ? 0 : Integer.parseInt(priceStr);
            int total = TextUtils.isEmpty(totalStr) ? 0 : Integer.parseInt(totalStr);
            int quantity = Integer.parseInt(quantityStr);
            if (price > 0) {
              total = price * quantity;
            } else if (total > 0 && quantity > 0) {
              price = total / quantity;
            }
            // Both fields are rewritten and both values stored; a 0 shows as an empty field.
            priceEdit.setText(price > 0 ? String.valueOf(price) : "");
            totalEdit.setText(total > 0 ? String.valueOf(total) : "");
            order.setQuantity(quantity);
            order.setPrice((float) price);
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          totalEdit.setText("");
        }
      }
    });

    totalEdit.addTextChangedListener(new OnTextChangedListener() {
      @Override
      public void afterTextChangedByUser(Editable s) {
        String totalStr = s.toString();
        String quantityStr = quantityEdit.getEditableText().toString();
        // Price comes from total by integer division: total 100 and quantity 3 give 33. A quantity
        // of 0 throws ArithmeticException, which the catch swallows, so the price keeps its old
        // value. An empty total or quantity clears the price field but not the order's price.
        if (!TextUtils.isEmpty(totalStr) && !TextUtils.isEmpty(quantityStr)) {
          try {
            int total = Integer.parseInt(totalStr);
            int quantity = Integer.parseInt(quantityStr);
            int price = total / quantity;
            priceEdit.setText(price > 0 ? String.valueOf(price) : "");
            order.setPrice((float) price);
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          priceEdit.setText("");
        }
      }
    });

    modRankEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable s) {
        String text = s.toString();
        // An empty field sets the rank to null rather than 0.
        if (TextUtils.isEmpty(text)) {
          order.setModRank(null);
        } else {
          order.setModRank(Integer.valueOf(text));
        }
      }
    });


    ArrayAdapter<String> adapter = new ArrayAdapter<>(
        this,
        R.layout.spinner_item_dark,
        getResources().getStringArray(R.array.order_types)
    );
    adapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
    spinner.setAdapter(adapter);
    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 maps to sell and any other position to buy.
        order.setActionType(position == 0 ? "sell" : "buy");
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
    // Any action type other than buy starts the spinner at position 0, sell.
    if ("buy".equals(order.getActionType())) {
      spinner.setSelection(1);
    } else {
      spinner.setSelection(0);
    }

    if (!isNewOrder) {
      // An existing order fills the fields from its stored values. The float price is truncated to
      // int, so 12.7 shows as 12.
      priceEdit.setText(String.valueOf(order.getPrice().intValue()));
      quantityEdit.setText(String.valueOf(order.getQuantity()));
      if (order.getModRank() != null) {
        modRankEdit.setText(String.valueOf(order.getModRank()));
      }
    }

    // The item is shown from the order first and then refreshed from the server by name.
    displayItem(order.getItem());
    loadItemInfo(order.getItem());
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.menu_order_create, menu);
    return true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    BusProvider.unregister(this);
    adsHolder.destroy();
  }

  @Subscribe
  public void onItemSelected(OnItemSelectedEvent event) {
    displayItem(event.item);
    loadItemInfo(event.item);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    super.onOptionsItemSelected(item);
    // Saving keeps the screen open; onOrderSaved only handles the ad.
    if (item.getItemId() == R.id.action_save) {
      AppDataManager.createOrUpdateOrder(order, this::onOrderSaved);
    }
    return true;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Uses the same key as the intent extra, so onCreate reads both sources the same way.
    outState.putParcelable("OBJECT", order);
  }

  private void onOrderSaved(Order order) {
    // Shows the preloaded interstitial, then loads the next one for a later save.
    adsHolder.showInterstitial(this);
    adsHolder.loadInterstitial(this, TimeUnit.MINUTES.toMillis(10L));
  }

  private void onHeaderClicked(View v) {
    ActionHelper.startItemsActivity(this, true);
  }

  public final void displayItem(Item item) {
    if (item != null) {
      // Also sets the order's item, so an item from the bus event or the server result changes
      // what is saved.
      order.setItem(item);
      // Prefers the icon and falls back to the thumb when the icon is empty.
      String imageUrl = TextUtils.isEmpty(item.getIcon()) ? item.getThumb() : item.getIcon();
      ImageLoader.getInstance().displayImage(imageUrl, itemImage, UiUtils.ITEM_IMAGE_OPTIONS.build());
      itemName.setText(item.getNameLocale());

      // The rank field shows only for items with a positive max rank and then accepts 0 up to that
      // max. INVISIBLE keeps its layout space.
      if (item.getModMaxRank() > 0) {
        modRankEdit.setVisibility(View.VISIBLE);
        modRankEdit.setFilters(new InputFilter[]{
            new InputFilterMinMax("0", String.valueOf(item.getModMaxRank()))
        });
      } else {
        modRankEdit.setVisibility(View.INVISIBLE);
      }

      // Subtypes are offered only on a new order. A prompt is inserted at position 0, so spinner
      // position n maps to subtype n-1 and the prompt sets an empty subtype. The list is copied so
      // adding the prompt leaves the item's own list untouched.
      if (isNewOrder && item.getSubtypes() != null && !item.getSubtypes().isEmpty()) {
        Spinner subtypesSpinner = findViewById(R.id.subtypes_spinner);
        subtypesSpinner.setVisibility(View.VISIBLE);
        List<String> subTypes = new ArrayList<>(item.getSubtypes());
        subTypes.add(0, getString(R.string.select_subtype));
        ArrayAdapter<String> adapter = new ArrayAdapter(
            this, android.R.layout.simple_spinner_item, subTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subtypesSpinner.setAdapter(adapter);
        subtypesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
              order.setSubtype("");
            } else {
              order.setSubtype(item.getSubtypes().get(position - 1));
            }
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {

          }
        });
      }
    } else {
      itemName.setText(R.string.select_item);
    }
  }

  public final void loadItemInfo(Item item) {

    // Items with no name skip the request; errors go to BaseErrorListener.
    if (item != null && !TextUtils.isEmpty(item.getName())) {
      AppRest.requestItemInfo(
          item.getName(),
          itemInfo -> onItemInfoLoaded(itemInfo),
          new BaseErrorListener()
      );
    }
  }

  private void onItemInfoLoaded(ItemInfoWrapper itemInfo) {
    // The fetched item gets a fresh DAO session and is written back through update() before it is
    // displayed. displayItem does not call loadItemInfo, so this does not loop.
    itemInfo.main.__setDaoSession(DaoHelper.newSession());
    itemInfo.main.update();
    displayItem(itemInfo.main);
  }

  /**
   * Rejects an edit when the text it would produce is not an integer within the two bounds.
   */
  public class InputFilterMinMax implements InputFilter {
    public int min;
    public int max;

    public InputFilterMinMax(int min, int max) {
      this.min = min;
      this.max = max;
    }

    /**
     * String bounds are parsed once here; a non-numeric bound throws NumberFormatException from
     * the constructor.
     */
    public InputFilterMinMax(String min, String max) {
      this.min = Integer.parseInt(min);
      this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
      try {
        // The candidate is the current text with the input put in place of dstart..dend. With a
        // max of 10, typing "1" and then "1" gives 11, which is rejected. Returning null accepts
        // the edit; returning "" drops the input.
        int input = Integer.parseInt(dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
            + dest.subSequence(dend, dest.length()));
        if (isInRange(min, max, input)) {
          return null;
        }
      } catch (NumberFormatException nfe) {}
      return "";
    }

    public final boolean isInRange(int bound1, int bound2, int value) {
      // Bounds may come in either order and are inclusive, so isInRange(10, 0, 5) and isInRange(0,
      // 10, 10) are both true.
      return bound2 > bound1 ? value >= bound1 && value <= bound2 : value >= bound2 && value <= bound1;
    }
  }

}
