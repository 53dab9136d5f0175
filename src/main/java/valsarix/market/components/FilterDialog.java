/*
 * Filters lists of orders by price range, quantity range, a mod-rank choice, how recently they
 * were updated and whether their user is online. The same dialog shows these choices and saves
 * them in shared preferences under keys with a per-instance suffix. The constructor loads the
 * saved non-range choices, and setFilterValuesRange (fed, for example, by FilterValues.from)
 * supplies the data's bounds and loads the saved minimums and maximums. onCreate binds the views,
 * and refreshViews pushes state into them while updating is set. The user's edits then flow
 * through listeners into filterValues and changedKeys. Apply notifies the listener and saves only
 * the changed keys; Cancel reloads the saved state; Clear resets everything and deletes it.
 */
package valsarix.market.components;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.appyvet.rangebar.RangeBar;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;
import org.joda.time.base.AbstractDateTime;

import valsarix.market.App;
import valsarix.market.R;
import valsarix.market.dao.Order;
import valsarix.market.models.Utils;
import valsarix.market.utils.FilterUtils;
import valsarix.market.utils.FilterUtils.FilterCondition;
import valsarix.market.utils.OnTextChangedListener;
import valsarix.market.utils.SharedPreferencesHelper;
import valsarix.market.utils.ToastH;

/**
 * Holds both the live selection and the bounds it lives in; the view fields stay null until
 * onCreate, and refreshViews does nothing until initialized is set there.
 */
public class FilterDialog extends Dialog {

    public RangeBar priceRangeBar;
    public EditText priceMinEdit;
    public EditText priceMaxEdit;
    public RangeBar quantityRangeBar;
    public EditText quantityMinEdit;
    public EditText quantityMaxEdit;
    public RadioGroup modRankGroup;
    public Spinner updatedSpinner;
    public CheckBox onlineOnlyCheckBox;

    /**
     * Base preference keys, completed by the constructor: with suffix "_BUY" the price key becomes
     * "PRICE_MIN_BUYFILTER_KEY", so dialogs built with different suffixes keep separate saved
     * filters.
     */
    public String priceMinKey = "PRICE_MIN";
    public String priceMaxKey = "PRICE_MAX";
    public String quantityMinKey = "QUANTITY_MIN";
    public String quantityMaxKey = "QUANTITY_MAX";
    public String modRankKey = "MOD_RANK_CONDITION";
    public String updatedKey = "UPDATED_CONDITION";
    public String onlineOnlyKey = "IS_ONLINE_ONLY";

    /**
     * filterValues is the current selection read by the match methods; filterValuesRange holds the
     * bounds of the data, used for range-bar ticks, for Clear and as fallbacks when nothing is
     * saved.
     */
    public FilterValues filterValues = new FilterValues();
    public FilterValues filterValuesRange = new FilterValues();

    /**
     * modRankId stores the checked radio button's view id, not a position; updatedIndex is the
     * spinner position, where the default 3 lets every order pass matchesUpdated.
     */
    public int modRankId = R.id.mod_rank_all;
    public int updatedIndex = 3;
    public boolean onlineOnly = false;

    public OnApplyListener applyListener;
    public boolean initialized = false;
    // Set while views are filled programmatically so their listeners ignore the changes.
    public boolean updating = false;

    /**
     * Preference keys of fields touched since the last refresh, apply or clear; onApplyClicked
     * writes only these, so untouched fields keep whatever was saved before.
     */
    public Set<String> changedKeys = new HashSet<>();
    public FieldsConfig fieldsConfig = new FieldsConfig();

    public FilterDialog(Context context) {
        this(context, "");
    }

    /**
     * Only the mod-rank, updated and online choices are loaded here; saved price and quantity
     * values wait for setFilterValuesRange, because they are checked against the data's bounds.
     */
    public FilterDialog(Context context, String filterKeySuffix) {
        super(context, R.style.DialogTheme);
        priceMinKey += filterKeySuffix + "FILTER_KEY";
        priceMaxKey += filterKeySuffix + "FILTER_KEY";
        quantityMinKey += filterKeySuffix + "FILTER_KEY";
        quantityMaxKey += filterKeySuffix + "FILTER_KEY";
        modRankKey += filterKeySuffix + "FILTER_KEY";
        updatedKey += filterKeySuffix + "FILTER_KEY";
        onlineOnlyKey += filterKeySuffix + "FILTER_KEY";
        modRankId = SharedPreferencesHelper.getDefault(App.getContext()).getInt(modRankKey, modRankId);
        updatedIndex = SharedPreferencesHelper.getDefault(App.getContext()).getInt(updatedKey, updatedIndex);
        onlineOnly = SharedPreferencesHelper.getDefault(App.getContext()).getBoolean(onlineOnlyKey, onlineOnly);
    }

    /**
     * Plain holder used both for the selection and for the bounds of the data.
     */
    public static class FilterValues {
        public int priceMin = 1;
        public int priceMax = 1;
        public int quantityMin = 1;
        public int quantityMax = 1;
        public int modRankMin = 0;
        public int modRankMax = 1;

        /**
         * Merges all lists and scans them once for extreme values, returning null when every list
         * is empty, which setFilterValuesRange then ignores. The bounds start from the field
         * defaults rather than from the first order, so price and quantity minimums can only move
         * below 1 and maximums above 1: prices 5 and 40 give priceMin 1 and priceMax 40. Orders
         * with no mod rank are skipped for the rank bounds.
         */
        public static FilterValues from(List<Order>... orderLists) {
            List<Order> orders = new ArrayList<>();
            for (List<Order> orderList : orderLists) orders.addAll(orderList);
            if (orders.isEmpty()) return null;
            FilterValues filterValues = new FilterValues();
            for (Order order : orders) {
                if (filterValues.priceMin > order.getPrice()) filterValues.priceMin = order.getPrice().intValue();
                if (filterValues.priceMax < order.getPrice()) filterValues.priceMax = order.getPrice().intValue();
                if (filterValues.quantityMin > order.getQuantity()) filterValues.quantityMin = order.getQuantity();
                if (filterValues.quantityMax < order.getQuantity()) filterValues.quantityMax = order.getQuantity();
                if (order.getModRank() != null && filterValues.modRankMin > order.getModRank()) filterValues.modRankMin = order.getModRank();
                if (order.getModRank() != null && filterValues.modRankMax < order.getModRank()) filterValues.modRankMax = order.getModRank();
            }
            return filterValues;
        }
    }

    public interface OnApplyListener {
        void onApply(FilterDialog filterDialog);
    }

    /**
     * A hidden field is both removed from the layout by updateBlockVisibility and dropped by
     * buildConditions, so it no longer filters anything.
     */
    public static class FieldsConfig {
        public static final int PRICE_FIELD_KEY = 1;
        public static final int QUANTITY_FIELD_KEY = 2;
        public static final int UPDATED_FIELD_KEY = 3;
        public static final int MOD_RANK_FIELD_KEY = 4;
        public static final int IS_ONLINE_FIELD_KEY = 5;

        public int priceVisibility = View.VISIBLE;
        public int quantityVisibility = View.VISIBLE;
        public int modRankVisibility = View.VISIBLE;
        public int updatedVisibility = View.VISIBLE;
        public int onlineVisibility = View.VISIBLE;

        /**
         * Returns this so calls chain, as in new
         * FieldsConfig().hide(PRICE_FIELD_KEY).hide(MOD_RANK_FIELD_KEY); an unknown key changes
         * nothing.
         */
        public FieldsConfig hide(int fieldKey) {
            switch (fieldKey) {
                case PRICE_FIELD_KEY:       priceVisibility = View.GONE; break;
                case QUANTITY_FIELD_KEY:    quantityVisibility = View.GONE; break;
                case MOD_RANK_FIELD_KEY:    modRankVisibility = View.GONE; break;
                case UPDATED_FIELD_KEY:     updatedVisibility = View.GONE; break;
                case IS_ONLINE_FIELD_KEY:   onlineVisibility = View.GONE; break;
            }
            return this;
        }

    }

    public void setOnApplyListener(OnApplyListener applyListener) {
        this.applyListener = applyListener;
    }

    public OnApplyListener getOnApplyListener() {
        return applyListener;
    }

    /**
     * A null range leaves everything as it is. Saved values are read through getIntAtLeast and
     * getIntAtMost with the range ends passed in, and a minimum that reaches the range maximum
     * falls back to the range minimum: with range 1..50 and a saved minimum of 50, the selection
     * starts at 1. Mod-rank bounds are copied directly because matchesModRank compares against
     * them. The views are redrawn only once onCreate has run.
     */
    public void setFilterValuesRange(FilterValues filterValuesRange) {
        if (filterValuesRange != null) {
            this.filterValuesRange = filterValuesRange;
            this.filterValues.priceMin      = SharedPreferencesHelper.getDefault(App.getContext()).getIntAtLeast(priceMinKey, filterValuesRange.priceMin);
            this.filterValues.priceMax      = SharedPreferencesHelper.getDefault(App.getContext()).getIntAtMost(priceMaxKey, filterValuesRange.priceMax);
            if (this.filterValues.priceMin >= filterValuesRange.priceMax) this.filterValues.priceMin = filterValuesRange.priceMin;
            this.filterValues.quantityMin   = SharedPreferencesHelper.getDefault(App.getContext()).getIntAtLeast(quantityMinKey, filterValuesRange.quantityMin);
            this.filterValues.quantityMax   = SharedPreferencesHelper.getDefault(App.getContext()).getIntAtMost(quantityMaxKey, filterValuesRange.quantityMax);
            if (this.filterValues.quantityMin >= filterValuesRange.quantityMax) this.filterValues.quantityMin = filterValuesRange.quantityMin;
            this.filterValues.modRankMin    = filterValuesRange.modRankMin;
            this.filterValues.modRankMax    = filterValuesRange.modRankMax;
            refreshViews();
        }
    }

    /**
     * Block visibility is applied by updateBlockVisibility, which within this class runs only from
     * onCreate, so a later call changes filtering but not the layout unless that method is called
     * again.
     */
    public void setFieldsConfig(FieldsConfig fieldsConfig) {
        this.fieldsConfig = fieldsConfig;
    }

    /**
     * Views are bound and listeners attached before initialized is set, so the closing
     * refreshViews can fill them; a range given before the dialog was shown is drawn here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_filter);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        findViewById(R.id.clear).setOnClickListener(this::onClearClicked);

        bindPriceViews();
        bindQuantityViews();

        modRankGroup = findViewById(R.id.mod_rank_radio_group);
        // Unlike the text and range-bar listeners, this one, the spinner's and the check box's
        // ignore updating; the keys they add while refreshViews runs are wiped by the clear at its
        // end.
        modRankGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                modRankId = checkedId;
                changedKeys.add(modRankKey);
            }
        });


        updatedSpinner = findViewById(R.id.updated);
        updatedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updatedIndex = position;
                changedKeys.add(updatedKey);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        onlineOnlyCheckBox = findViewById(R.id.online_only);
        onlineOnlyCheckBox.setOnCheckedChangeListener(this::onOnlineOnlyChanged);

        findViewById(R.id.cancel).setOnClickListener(this::onCancelClicked);
        findViewById(R.id.apply).setOnClickListener(this::onApplyClicked);

        updateBlockVisibility();
        initialized = true;
        refreshViews();
    }

    /**
     * The text boxes are the only path into the price selection: range-bar moves are written into
     * them and reach filterValues through these watchers.
     */
    public final void bindPriceViews() {
        priceMinEdit = findViewById(R.id.price_min);
        priceMaxEdit = findViewById(R.id.price_max);
        priceRangeBar = findViewById(R.id.range_bar_price);
        priceMinEdit.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                if (updating) return;
                // Empty text keeps the previous value instead of resetting it. Unparsable or
                // too-large input such as "99999999999" leaves the value unchanged and shows a
                // toast.
                if (TextUtils.isEmpty(s)) return;
                try {
                    filterValues.priceMin = Integer.parseInt(s.toString());
                    changedKeys.add(priceMinKey);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastH.show(R.string.went_wrong);
                }
            }
        });
        priceMaxEdit.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                if (updating) return;
                if (TextUtils.isEmpty(s)) return;
                try {
                    filterValues.priceMax = Integer.parseInt(s.toString());
                    changedKeys.add(priceMaxKey);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastH.show(R.string.went_wrong);
                }
            }
        });
        priceRangeBar.setOnRangeBarChangeListener(this::onPriceRangeChanged);
    }

    /**
     * Works like bindPriceViews, but a parse failure in a quantity box is only logged, with no
     * toast.
     */
    public final void bindQuantityViews() {
        quantityMinEdit = findViewById(R.id.quantity_min);
        quantityMaxEdit = findViewById(R.id.quantity_max);
        quantityRangeBar = findViewById(R.id.range_bar_quantity);
        quantityMinEdit.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                if (updating) return;
                if (TextUtils.isEmpty(s)) return;
                try {
                    filterValues.quantityMin = Integer.parseInt(s.toString());
                    changedKeys.add(quantityMinKey);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        quantityMaxEdit.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                if (updating) return;
                if (TextUtils.isEmpty(s)) return;
                try {
                    filterValues.quantityMax = Integer.parseInt(s.toString());
                    changedKeys.add(quantityMaxKey);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        quantityRangeBar.setOnRangeBarChangeListener(this::onQuantityRangeChanged);
    }

    /**
     * Resets the selection to the full bounds and the defaults, redraws, and deletes every saved
     * key for this suffix. The dialog stays open and the apply listener is not called, so callers
     * see the reset only after Apply.
     */
    private void onClearClicked(View v) {
        filterValues.priceMin = filterValuesRange.priceMin;
        filterValues.priceMax = filterValuesRange.priceMax;
        filterValues.quantityMin = filterValuesRange.quantityMin;
        filterValues.quantityMax = filterValuesRange.quantityMax;
        modRankId = R.id.mod_rank_all;
        updatedIndex = 3;
        onlineOnly = false;
        refreshViews();
        changedKeys.clear();
        SharedPreferencesHelper.getDefault(App.getContext()).edit()
                .remove(priceMinKey)
                .remove(priceMaxKey)
                .remove(quantityMinKey)
                .remove(quantityMaxKey)
                .remove(modRankKey)
                .remove(updatedKey)
                .remove(onlineOnlyKey)
                .apply();
    }

    /**
     * Throws away unsaved edits by reloading from preferences before cancel(), so showing the same
     * instance again presents the saved state. Plain getInt is used here, so saved values are not
     * re-checked against the bounds as in setFilterValuesRange.
     */
    private void onCancelClicked(View v) {
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getDefault(App.getContext());
        // Price and quantity fall back to the full range when nothing is saved. The other fields
        // fall back to their defaults.
        filterValues.priceMin       = sharedPreferencesHelper.getInt(priceMinKey, filterValuesRange.priceMin);
        filterValues.priceMax       = sharedPreferencesHelper.getInt(priceMaxKey, filterValuesRange.priceMax);
        filterValues.quantityMin    = sharedPreferencesHelper.getInt(quantityMinKey, filterValuesRange.quantityMin);
        filterValues.quantityMax    = sharedPreferencesHelper.getInt(quantityMaxKey, filterValuesRange.quantityMax);
        modRankId                   = sharedPreferencesHelper.getInt(modRankKey, R.id.mod_rank_all);
        updatedIndex                = sharedPreferencesHelper.getInt(updatedKey, 3);
        onlineOnly                  = sharedPreferencesHelper.getBoolean(onlineOnlyKey, false);
        refreshViews();
        cancel();
    }

    /**
     * The listener runs first and reads the whole in-memory selection, touched or not; preferences
     * are written afterwards and only for keys in changedKeys. Moving only the price bar saves
     * both price keys and leaves the quantity keys as they were.
     */
    private void onApplyClicked(View v) {
        if (applyListener != null) applyListener.onApply(this);
        if (!changedKeys.isEmpty()) {
            SharedPreferences.Editor editor = SharedPreferencesHelper.getDefault(App.getContext()).edit();
            if (changedKeys.contains(priceMinKey)) editor.putInt(priceMinKey, filterValues.priceMin);
            if (changedKeys.contains(priceMaxKey)) editor.putInt(priceMaxKey, filterValues.priceMax);
            if (changedKeys.contains(quantityMinKey)) editor.putInt(quantityMinKey, filterValues.quantityMin);
            if (changedKeys.contains(quantityMaxKey)) editor.putInt(quantityMaxKey, filterValues.quantityMax);
            if (changedKeys.contains(modRankKey)) editor.putInt(modRankKey, modRankId);
            if (changedKeys.contains(updatedKey)) editor.putInt(updatedKey, updatedIndex);
            if (changedKeys.contains(onlineOnlyKey)) editor.putBoolean(onlineOnlyKey, onlineOnly);
            editor.apply();
            changedKeys.clear();
        }
        dismiss();
    }

    /**
     * Pushes the selection into the views with updating set, so the text and range-bar listeners
     * don't write it back. A price or quantity control set is hidden when its bounds span 1 or
     * less: range 3..4 hides the boxes and bar, while 3..5 shows them.
     */
    public final void refreshViews() {
        if (!initialized) return;
        updating = true;
        if (filterValuesRange.priceMax - filterValuesRange.priceMin > 1) {
            priceMinEdit.setText(String.valueOf(filterValues.priceMin));
            priceMaxEdit.setText(String.valueOf(filterValues.priceMax));
            // The boxes are filled before the ticks, and any exception from setRangePinsByValue is
            // logged, so the refresh continues and the boxes still show the values.
            priceRangeBar.setTickStart(filterValuesRange.priceMin);
            priceRangeBar.setTickEnd(filterValuesRange.priceMax);
            try {
                priceRangeBar.setRangePinsByValue(filterValues.priceMin, filterValues.priceMax);
            } catch (Exception e) {
                e.printStackTrace();
            }
            priceMinEdit.setVisibility(View.VISIBLE);
            priceMaxEdit.setVisibility(View.VISIBLE);
            priceRangeBar.setVisibility(View.VISIBLE);
        } else {
            priceMinEdit.setVisibility(View.GONE);
            priceMaxEdit.setVisibility(View.GONE);
            priceRangeBar.setVisibility(View.GONE);
        }
        if (filterValuesRange.quantityMax - filterValuesRange.quantityMin > 1) {
            quantityMinEdit.setText(String.valueOf(filterValues.quantityMin));
            quantityMaxEdit.setText(String.valueOf(filterValues.quantityMax));
            quantityRangeBar.setTickStart(filterValuesRange.quantityMin);
            quantityRangeBar.setTickEnd(filterValuesRange.quantityMax);
            try {
                quantityRangeBar.setRangePinsByValue(filterValues.quantityMin, filterValues.quantityMax);
            } catch (Exception e) {
                e.printStackTrace();
            }
            quantityMinEdit.setVisibility(View.VISIBLE);
            quantityMaxEdit.setVisibility(View.VISIBLE);
            quantityRangeBar.setVisibility(View.VISIBLE);
        } else {
            quantityMinEdit.setVisibility(View.GONE);
            quantityMaxEdit.setVisibility(View.GONE);
            quantityRangeBar.setVisibility(View.GONE);
        }

        // These calls fire the radio group, spinner and check box listeners, which record their
        // keys as changed.
        modRankGroup.check(modRankId);
        updatedSpinner.setSelection(updatedIndex);
        onlineOnlyCheckBox.setChecked(onlineOnly);

        // Clearing here drops those keys, so a freshly drawn dialog has no pending changes and an
        // Apply right after opening writes nothing.
        changedKeys.clear();
        updating = false;
    }

    /**
     * Pin labels are replaced by index + 1, so pin index 4 becomes "5". Setting the boxes' text
     * then runs their watchers, which update filterValues and mark both price keys as changed.
     * During a refresh the call returns at once.
     */
    private void onPriceRangeChanged(RangeBar rangeBar, int leftPinIndex,
                                     int rightPinIndex, String leftPinValue, String rightPinValue) {
        if (updating) return;
        leftPinValue = String.valueOf(leftPinIndex + 1);
        rightPinValue = String.valueOf(rightPinIndex + 1);
        priceMinEdit.setText(leftPinValue);
        priceMaxEdit.setText(rightPinValue);
    }

    private void onQuantityRangeChanged(RangeBar rangeBar, int leftPinIndex,
                                        int rightPinIndex, String leftPinValue, String rightPinValue) {
        if (updating) return;
        leftPinValue = String.valueOf(leftPinIndex + 1);
        rightPinValue = String.valueOf(rightPinIndex + 1);
        quantityMinEdit.setText(leftPinValue);
        quantityMaxEdit.setText(rightPinValue);
    }

    /**
     * The key is marked even if the box is toggled back to its saved state, so Apply rewrites the
     * same value.
     */
    private void onOnlineOnlyChanged(CompoundButton buttonView, boolean isChecked) {
        onlineOnly = isChecked;
        changedKeys.add(onlineOnlyKey);
    }

    // Block visibility. --------------------------------------------

    public final void updateBlockVisibility() {
        findViewById(R.id.price_block).setVisibility(this.fieldsConfig.priceVisibility);
        findViewById(R.id.quantity_block).setVisibility(this.fieldsConfig.quantityVisibility);
        findViewById(R.id.mod_rank_block).setVisibility(this.fieldsConfig.modRankVisibility);
        findViewById(R.id.updated_block).setVisibility(this.fieldsConfig.updatedVisibility);
        findViewById(R.id.online_only).setVisibility(this.fieldsConfig.onlineVisibility);
    }

    // Filtering. ---------------------------------------------------

    public <T> Single<List<T>> filterOut(List<T> list) {
        return Single.create((SingleEmitter<List<T>> emitter) -> {
            List<FilterCondition> conditions = buildConditions();
            FilterUtils.filterOut(list, conditions);
            emitter.onSuccess(list);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Adds one predicate per visible field, so hiding every field yields an empty list. The casts
     * to FilterCondition<Order> mean each predicate reads the items as Order.
     */
    public final List<FilterCondition> buildConditions() {
        List<FilterCondition> conditions = new ArrayList<>();
        if (this.fieldsConfig.priceVisibility == View.VISIBLE) {
            conditions.add((FilterCondition<Order>) this::matchesPrice);
        }
        if (this.fieldsConfig.quantityVisibility == View.VISIBLE) {
            conditions.add((FilterCondition<Order>) this::matchesQuantity);
        }
        if (this.fieldsConfig.modRankVisibility == View.VISIBLE) {
            conditions.add((FilterCondition<Order>) this::matchesModRank);
        }
        if (this.fieldsConfig.updatedVisibility == View.VISIBLE) {
            conditions.add((FilterCondition<Order>) this::matchesUpdated);
        }
        if (this.fieldsConfig.onlineVisibility == View.VISIBLE) {
            conditions.add((FilterCondition<Order>) this::matchesOnlineOnly);
        }
        return conditions;
    }

    /**
     * Both bounds are inclusive: with a selection of 10..20, price 20 passes and 21 fails.
     */
    private boolean matchesPrice(Order order) {
        return order.getPrice() >= filterValues.priceMin && order.getPrice() <= filterValues.priceMax;
    }

    private boolean matchesQuantity(Order order) {
        return order.getQuantity() >= filterValues.quantityMin && order.getQuantity() <= filterValues.quantityMax;
    }

    /**
     * Orders without a rank always pass. The min and max options keep only orders whose rank
     * equals the lowest or highest rank of the range exactly: with ranks 0..10 and max selected,
     * only rank 10 remains. A modRankId matching none of the three ids rejects every ranked order.
     */
    private boolean matchesModRank(Order order) {
        if (order.getModRank() == null) return true;
        if (modRankId == R.id.mod_rank_all) return true;
        if (modRankId == R.id.mod_rank_min && order.getModRank() == filterValues.modRankMin) return true;
        if (modRankId == R.id.mod_rank_max && order.getModRank() == filterValues.modRankMax) return true;
        return false;
    }

    /**
     * Orders with no update time pass. Both times use the default time zone. Index 0 requires the
     * same calendar day, 1 the same week, compared by weekyear so that a week spanning New Year
     * still matches, and 2 the same month; 3 and any other index pass everything.
     */
    private boolean matchesUpdated(Order order) {
        if (order.getUpdated() == null) return true;
        AbstractDateTime now = DateTime.now();
        AbstractDateTime upd = new DateTime(order.getUpdated().getTime());
        switch (updatedIndex) {
            case 0:
                return upd.get(DateTimeFieldType.year()) == now.get(DateTimeFieldType.year())
                        && upd.get(DateTimeFieldType.dayOfYear()) == now.get(DateTimeFieldType.dayOfYear());
            case 1:
                return upd.get(DateTimeFieldType.weekyear()) == now.get(DateTimeFieldType.weekyear())
                        && upd.get(DateTimeFieldType.weekOfWeekyear()) == now.get(DateTimeFieldType.weekOfWeekyear());
            case 2:
                return upd.get(DateTimeFieldType.year()) == now.get(DateTimeFieldType.year())
                        && upd.get(DateTimeFieldType.monthOfYear()) == now.get(DateTimeFieldType.monthOfYear());
            case 3:
                return true;
            default:
                return true;
        }
    }

    /**
     * With the flag off, the expression short-circuits and Utils.isUserOnline is never called.
     */
    private boolean matchesOnlineOnly(Order order) {
        return !onlineOnly || Utils.isUserOnline(order.getUser());
    }
}
