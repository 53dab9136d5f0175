/*
 * Sorts a list in place by one of several sort types and remembers the last type chosen in shared
 * preferences. Comparators are registered with the fluent by methods, then sortByTypeId or
 * sortByTypeDefault returns a Single that sorts on an io thread and delivers on the main thread.
 * Descending types and the date type sort ascending and then reverse, and a type with no
 * comparator leaves the order unchanged.
 */
package valsarix.market.decorators;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import valsarix.market.App;
import valsarix.market.R;
import valsarix.market.utils.SharedPreferencesHelper;

public class SortingDecorator<T> {

    public static String SORTING_KEY_SUFFIX = "SORTING_KEY";

    public String preferenceKey = "";
    /**
     * Used when nothing is saved yet, so the first order is the date sort.
     */
    public int selectedSortType = R.id.sort_date;
    public Comparator<T> nameComparator;
    public Comparator<T> quantityComparator;
    public Comparator<T> priceComparator;
    public Comparator<T> dateComparator;
    /**
     * Sort type ids outside the built-in ones are looked up here.
     */
    public Map<Integer, Comparator<T>> customComparators = new HashMap<>();

    public SortingDecorator() {
        this("");
    }

    public SortingDecorator(String prefix) {
        // E.g. prefix "orders" gives the key "ordersSORTING_KEY"; the no-argument constructor
        // gives "SORTING_KEY".
        preferenceKey = prefix + SORTING_KEY_SUFFIX;
    }

    /**
     * Reorders objects itself and emits that same list.
     */
    private void sortAndEmit(int sortType, List<T> objects, SingleEmitter<? super List<T>> emitter) {
        switch (sortType) {
            case R.id.sort_name_asc:
                if (nameComparator != null)
                    Collections.sort(objects, nameComparator);
                break;
            case R.id.sort_name_desc:
                if (nameComparator != null) {
                    // Reversing after an ascending sort gives descending order; items that compare
                    // equal also swap places, e.g. equal names [A1, A2] become [A2, A1].
                    Collections.sort(objects, nameComparator);
                    Collections.reverse(objects);
                }
                break;
            case R.id.sort_quantity_asc:
                if (quantityComparator != null)
                    Collections.sort(objects, quantityComparator);
                break;
            case R.id.sort_quantity_desc:
                if (quantityComparator != null) {
                    Collections.sort(objects, quantityComparator);
                    Collections.reverse(objects);
                }
                break;
            case R.id.sort_price_asc:
                if (priceComparator != null)
                    Collections.sort(objects, priceComparator);
                break;
            case R.id.sort_price_desc:
                if (priceComparator != null) {
                    Collections.sort(objects, priceComparator);
                    Collections.reverse(objects);
                }
                break;
            // The date type has no ascending form: it sorts by dateComparator and reverses, so an
            // ascending date comparator gives newest first.
            case R.id.sort_date:
                if (dateComparator != null) {
                    Collections.sort(objects, dateComparator);
                    Collections.reverse(objects);
                }
                break;
            default:
                // An id with no registered comparator leaves the list unchanged but still emits
                // it.
                Comparator<T> customComparator = customComparators.get(sortType);
                if (customComparator != null)
                    Collections.sort(objects, customComparator);
                break;
        }
        emitter.onSuccess(objects);
    }

    public int getSelectedSortType() {
        return selectedSortType;
    }

    public void setSelectedSortType(int sortType) {
        this.selectedSortType = sortType;
    }

    public Single<List<T>> sortByTypeDefault(List<T> objects) {
        // Reads the saved type, falling back to the current one; since the field now equals it,
        // sortByTypeId writes nothing back.
        selectedSortType = SharedPreferencesHelper.getDefault(App.getContext()).getInt(preferenceKey, selectedSortType);
        return sortByTypeId(selectedSortType, objects);
    }

    public Single<List<T>> sortByTypeId(int sortType, List<T> objects) {
        // 0 is refused with an error Single, so nothing is saved or sorted.
        if (sortType == 0)
            return Single.error(new Exception("sortTypeId can not be 0"));

        // Saving happens at call time even though the sort itself waits for subscription; apply
        // writes in the background.
        if (selectedSortType != sortType) {
            selectedSortType = sortType;
            SharedPreferencesHelper.getDefault(App.getContext())
                    .edit()
                    .putInt(preferenceKey, sortType)
                    .apply();
        }
        // Nothing is sorted until someone subscribes, and then the list given here is sorted in
        // place.
        return Single.create((SingleEmitter<List<T>> emitter) -> sortAndEmit(sortType, objects, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * resId should differ from the built-in ids, since those are matched by the switch first and
     * never reach this map.
     */
    public SortingDecorator<T> byCustom(int resId, Comparator<T> comparator) {
        customComparators.put(resId, comparator);
        return this;
    }

    public SortingDecorator<T> byDate(Comparator<T> comparator) {
        dateComparator = comparator;
        return this;
    }

    public SortingDecorator<T> byName(Comparator<T> comparator) {
        nameComparator = comparator;
        return this;
    }

    public SortingDecorator<T> byPrice(Comparator<T> comparator) {
        priceComparator = comparator;
        return this;
    }

    public SortingDecorator<T> byQuantity(Comparator<T> comparator) {
        quantityComparator = comparator;
        return this;
    }

}
