/*
 * Combines a FilterDialog and a SortingDecorator of orders, both built from the same preference
 * key, to turn a raw order list into a filtered, sorted selection. selectOrders copies the list,
 * lets the dialog filter it and then sorts by the saved sort type; sortOrdersByTypeId re-sorts
 * with a chosen type. Applying the dialog or calling changeSelection fires the
 * OnSelectionChangedListener. The hook from doOnSubscribe is attached to both returned Singles.
 */
package valsarix.market.decorators;

import android.content.Context;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import valsarix.market.components.FilterDialog;
import valsarix.market.dao.Order;

public class OrdersSelectionDecorator {

    public FilterDialog filterDialog;
    public SortingDecorator<Order> sortingDecorator;
    public OnSelectionChangedListener selectionChangedListener;
    public Consumer<? super Disposable> subscribeHook;

    public OrdersSelectionDecorator(Context context, String preferenceKey) {
        filterDialog = new FilterDialog(context, preferenceKey);
        filterDialog.setOnApplyListener(this::onFilterApplied);

        // The sort type chosen for these orders is saved under the preference key with SORTING_KEY
        // appended.
        sortingDecorator = new SortingDecorator<Order>(preferenceKey)
                .byName((lhs, rhs) -> {
                    // Orders without an item sort before all named ones, and equal to each other.
                    if (lhs.getItem() == null) return rhs.getItem() == null ? 0 : -1;
                    if (rhs.getItem() == null) return 1;
                    return lhs.getItem().getNameLocale().compareTo(rhs.getItem().getNameLocale());
                })
                .byQuantity((lhs, rhs) -> lhs.getQuantity().compareTo(rhs.getQuantity()))
                .byPrice((lhs, rhs) -> lhs.getPrice().compareTo(rhs.getPrice()))
                .byDate((lhs, rhs) -> {
                    // Orders without an update time sort first ascending; since the date sort
                    // reverses its result, they end up last, after the newest.
                    if (lhs.getUpdated() == null) return rhs.getUpdated() == null ? 0 : -1;
                    if (rhs.getUpdated() == null) return 1;
                    return lhs.getUpdated().compareTo(rhs.getUpdated());
                });
    }

    private void onFilterApplied(FilterDialog dialog) {
        if (selectionChangedListener != null) {
            selectionChangedListener.onChanged();
        }
    }

    private SingleSource<List<Order>> sortOrders(List<Order> orders) {
        return sortingDecorator.sortByTypeDefault(orders);
    }

    /**
     * Sets the dialog's range from code and notifies just as applying the dialog does.
     */
    public void changeSelection(FilterDialog.FilterValues values) {
        filterDialog.setFilterValuesRange(values);
        if (selectionChangedListener != null) {
            selectionChangedListener.onChanged();
        }
    }

    /**
     * Store the hook before calling selectOrders or sortOrdersByTypeId: it is read when they build
     * their Single, and RxJava rejects a null consumer there.
     */
    public void doOnSubscribe(Consumer<? super Disposable> onSubscribe) {
        subscribeHook = onSubscribe;
    }

    public void filterDialogShow() {
        filterDialog.show();
    }

    public FilterDialog getFilterDialog() {
        return filterDialog;
    }

    public SortingDecorator<Order> getSortingDecorator() {
        return sortingDecorator;
    }

    public Single<List<Order>> selectOrders(List<Order> list) {
        // The caller's list is copied before it goes through the filter and the in-place sort.
        list = new ArrayList<>(list);
        // The sort type is read from preferences on each call, through sortByTypeDefault.
        Single<List<Order>> selection = filterDialog.filterOut(list)
                .flatMap(this::sortOrders);
        selection = selection.doOnSubscribe(subscribeHook);
        return selection;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener selectionChangedListener) {
        this.selectionChangedListener = selectionChangedListener;
    }

    public Single<List<Order>> sortOrdersByTypeId(int sortType, List<Order> orders) {
        // Also saves sortType as the new default when it differs from the current one.
        return sortingDecorator.sortByTypeId(sortType, orders).doOnSubscribe(subscribeHook);
    }

    public interface OnSelectionChangedListener {
        void onChanged();
    }

}
