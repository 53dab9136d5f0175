/*
 * Searches stored items by name for a drop-down popup and keeps a list of recently chosen items.
 * Each text change reaches startSearch, which runs queryItems on an io thread: empty text yields
 * the recent items, otherwise a LIKE match on both name columns. showResults then fills the
 * adapter on the main thread and tells the OnSearchListener. Picking a row moves the item to the
 * front of the history, cut to ten, and writes the history's ids to shared preferences, from which
 * the constructor reloads them. Without a Context no popup or adapter is built, so results only
 * reach the listener.
 */
package valsarix.market.decorators;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.greendao.query.QueryBuilder;

import valsarix.market.App;
import valsarix.market.DaoHelper;
import valsarix.market.R;
import valsarix.market.adapters.ItemAdapter;
import valsarix.market.adapters.OnViewClickListener;
import valsarix.market.adapters.VerticalSpaceItemDecoration;
import valsarix.market.dao.Item;
import valsarix.market.dao.ItemDao;
import valsarix.market.utils.SharedPreferencesHelper;
import valsarix.market.utils.UiUtils;

public class ItemSearchDecorator extends BaseSearchDecorator {

    /**
     * Preference key of the string set that holds the ids of recent items.
     */
    public static final String SEARCH_HISTORY = "ORDERS_BY_ITEM_SEARCH_HISTORY";

    public ItemAdapter itemAdapter;
    public Item selectedItem;
    public Disposable searchDisposable;
    public OnSearchListener onSearchListener;
    /**
     * Newest first after addToHistory; filled by loadSearchHistory and shown when the search text
     * is empty.
     */
    public List<Item> recentItems = new ArrayList<>();
    public PopupWindow popupWindow;

    public ItemSearchDecorator() {
        this(null, null);
    }

    public ItemSearchDecorator(Context context, final OnViewClickListener<Item> listener) {
        // History loads asynchronously, so recentItems may still be empty for a search that runs
        // right after construction.
        loadSearchHistory();

        if (context != null) {
            final View contentView = LayoutInflater.from(context).inflate(R.layout.items_result, null);

            RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(
                    context.getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin)));
            // The adapter starts empty; showResults fills it.
            itemAdapter = new ItemAdapter(context, new ArrayList<Item>());
            itemAdapter.setHeaderLayoutResourceId(R.layout.adapter_item_header);
            itemAdapter.setHeaderTitle(context.getString(R.string.last_searches));
            // Row clicks go through selectItem, which records the pick before the caller's
            // listener runs.
            itemAdapter.setOnItemClickListener(new OnViewClickListener<Item>() {
                @Override
                public void onClick(Item item) {
                    selectItem(listener, item);
                }
            });
            recyclerView.setAdapter(itemAdapter);

            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Only reached from adapter clicks, which exist only when a Context was given, so popupWindow
     * is set here. The item is stored, saved to history and the popup closed before the caller
     * hears of it.
     */
    private void selectItem(OnViewClickListener<Item> listener, Item item) {
        selectedItem = item;
        addToHistory(item);
        popupWindow.dismiss();
        if (editText != null) {
            UiUtils.hideSoftInput(editText);
        }
        if (listener != null) {
            listener.onClick(item);
        }
    }

    private void addRecentItems(List<Item> items) {
        recentItems.addAll(items);
    }

    /**
     * Runs on the main thread. Each call reopens the popup under the field and replaces the
     * adapter's rows; the last-searches header shows only for empty text, that is when the rows
     * are the recent items.
     */
    private void showResults(String newText, List<Item> results) {
        // Show popup
        if (popupWindow != null) {
            popupWindow.showAsDropDown(editText);
        }
        // Show results
        if (itemAdapter != null) {
            itemAdapter.clear();
            itemAdapter.setHeaderEnabled(TextUtils.isEmpty(newText));
            itemAdapter.addAll(results);
            itemAdapter.notifyDataSetChanged();
        }
        // Complete results
        if (onSearchListener != null) {
            onSearchListener.onComplete(results);
        }
    }

    /**
     * Runs on an io thread. Empty text copies recentItems, so later history changes do not alter
     * the emitted list.
     */
    private void queryItems(String newText, SingleEmitter emitter) {
        List<Item> items = new ArrayList<>();
        if (TextUtils.isEmpty(newText)) {
            items.addAll(recentItems);
        } else {
            QueryBuilder<Item> qb = DaoHelper.newSession().getItemDao().queryBuilder();
            // Matches the text anywhere in either name column, e.g. "app" finds "Pineapple", and
            // sorts by NameLocale ascending.
            qb.where(qb.or(ItemDao.Properties.NameLocale.like("%" + newText + "%"),
                    ItemDao.Properties.Name.like("%" + newText + "%")))
                    .orderAsc(ItemDao.Properties.NameLocale);
            items = qb.list();
            // getCategory is called here on the io thread so each item's category is fetched by
            // greenDAO before the list reaches the main thread.
            for (Item item : items)
                item.getCategory();
        }
        emitter.onSuccess(items);
    }

    @Override
    public void collapse() {
        // super.collapse calls stopSearch, which this class does not override, so the pending
        // query is disposed here; otherwise a late result would call showResults and reopen the
        // popup after it was dismissed.
        super.collapse();
        // Dispose search disposable if still working or waiting
        if (searchDisposable != null) {
            searchDisposable.dispose();
            searchDisposable = null;
        }
        // Dismiss popup window
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void expand() {
        // super.expand has already run a search via refresh; the popup is shown here even if the
        // view was already expanded.
        super.expand();
        // Show popup window
        if (popupWindow != null) {
            popupWindow.showAsDropDown(editText);
        }
    }

    public OnSearchListener getOnSearchListener() {
        return onSearchListener;
    }

    public Item getSelectedItem() {
        return selectedItem;
    }

    @SuppressLint("CheckResult")
    public final void loadSearchHistory() {
        // Reads the saved id set on an io thread, loads the matching items and appends them to
        // recentItems on the main thread. The set has no order, so after a restart the recent
        // items come in query order, not pick order.
        Single.create((SingleEmitter<List<Item>> emitter) -> {
            Set<String> history = SharedPreferencesHelper
                    .getDefault(App.getContext())
                    .getStringSet(SEARCH_HISTORY);
            QueryBuilder<Item> builder = DaoHelper.newSession().getItemDao().queryBuilder();
            builder.where(ItemDao.Properties.Id.in(history));
            emitter.onSuccess(builder.list());
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((List<Item> items) -> addRecentItems(items));
    }

    /**
     * Runs on the caller's thread, the main thread when called from selectItem, and commit writes
     * the preferences file before returning.
     */
    public final void addToHistory(Item item) {
        // remove previous instance of an item if exists
        for (Item i : recentItems)
            if (item.getId().equals(i.getId())) {
                // Ids are compared rather than references, so a freshly loaded copy replaces its
                // older entry; the break leaves the loop right after the removal, before the list
                // is iterated again.
                recentItems.remove(i);
                break;
            }
        // insert new item as a first in recent array
        recentItems.add(0, item);
        // cut the array to limit its size
        recentItems = new ArrayList<>(recentItems.subList(0, recentItems.size() <= 10 ? recentItems.size() : 10));
        // save to preferences file
        Set<String> history = new HashSet<>();
        // By here the list holds at most ten items: with ten saved and a new pick it grew to
        // eleven and the oldest was dropped, while a repeat pick only moved the item to the front.
        // Only the ids are stored, as an unordered set.
        for (Item i : recentItems)
            history.add(i.getId());
        SharedPreferencesHelper.getDefault(App.getContext())
                .edit()
                .putStringSet(SEARCH_HISTORY, history)
                .commit();
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    public void setSelectedItem(Item selectedItem) {
        this.selectedItem = selectedItem;
    }

    @SuppressLint("CheckResult")
    @Override
    public Object startSearch(String newText) {
        // The latest subscription is kept so collapse can dispose it, and a newer query disposes
        // the one before. The query runs on io and the results are shown on the main thread.
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        searchDisposable = Single
                .create((SingleEmitter<List<Item>> emitter) -> queryItems(newText, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((List<Item> items) -> showResults(newText, items));
        // Results arrive later through showResults, so nothing is returned here.
        return null;
    }

    public interface OnSearchListener {
        void onComplete(List<Item> items);
    }

}
