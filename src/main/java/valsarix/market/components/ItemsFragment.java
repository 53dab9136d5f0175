/*
 * Shows the items of one category from the local database in a list with a fast scroller, plus a
 * search field in the options menu. The category comes from the fragment arguments. onViewCreated
 * sets up the list and loads the items on an IO thread, and showItems stores them in items, the
 * full list that search falls back to. A tap either posts the item on the bus and closes the
 * activity, or opens the item's info screen, depending on the hosting ItemsActivity.
 */
package valsarix.market.components;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import valsarix.market.ActionHelper;
import valsarix.market.DaoHelper;
import valsarix.market.R;
import valsarix.market.adapters.ItemAdapter;
import valsarix.market.adapters.VerticalSpaceItemDecoration;
import valsarix.market.bus.BusProvider;
import valsarix.market.bus.OnItemSelectedEvent;
import valsarix.market.dao.Category;
import valsarix.market.dao.Item;
import valsarix.market.dao.ItemDao;
import valsarix.market.decorators.ItemSearchDecorator;
import valsarix.market.views.ClearsEditText;
import valsarix.market.views.SectionTitleIndicator;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class ItemsFragment extends BaseFragment {
    public static final String CATEGORY_KEY = "category_key";
    public RecyclerView recyclerView;
    public Category category;
    public ItemAdapter adapter;
    /**
     * This is the full list for the category; the adapter shows either this list or the latest
     * search results.
     */
    public List<Item> items = new ArrayList<>();

    public ItemSearchDecorator searchDecorator;

    public ItemsFragment() {
        super(R.layout.fragment_items, R.menu.items);
    }

    /**
     * The category is passed as a parcelable argument, so it is restored together with the
     * fragment.
     */
    public static ItemsFragment newInstance(Category category) {
        ItemsFragment f = new ItemsFragment();
        Bundle args = new Bundle();
        args.putParcelable(CATEGORY_KEY, category);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            category = args.getParcelable(CATEGORY_KEY);
            setTitle(category.getNameLocale());
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search view is wired only once the adapter exists, which is after onViewCreated;
        // earlier menu preparations leave the search item unconfigured.
        if(adapter != null){
            ClearsEditText searchView = MenuItemCompat.getActionView(searchItem).findViewById(R.id.search_edit);
            EditText editText = searchView.getEditText();

            // The decorator is kept across menu preparations, and only its listener and action
            // view are set again.
            if (searchDecorator == null) {
                searchDecorator = new ItemSearchDecorator();
            }
            searchDecorator.setOnSearchListener(new ItemSearchDecorator.OnSearchListener() {
                @Override
                public void onComplete(List<Item> data) {
                    // A null result brings back the full list, while any other result replaces
                    // what is shown.
                    if (data == null) {
                        adapter.setData(items);
                    } else {
                        adapter.setData(data);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            searchDecorator.setActionView(editText, true);
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    searchDecorator.expand();
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Collapsing the search field always restores the full list, whatever the last
                    // search returned.
                    searchDecorator.collapse();
                    adapter.setData(items);
                    adapter.notifyDataSetChanged();
                    return true;
                }
            });
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        int verticalSpacing = getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(verticalSpacing));

        VerticalRecyclerViewFastScroller fastScroller = view.findViewById(R.id.fast_scroller);
        SectionTitleIndicator sectionTitleIndicator = view.findViewById(R.id.fast_scroller_section_title_indicator);

        // Connect the recycler to the scroller (to let the scroller scroll the list)
        fastScroller.setRecyclerView(recyclerView);

        // Connect the scroller to the recycler (to let the recycler scroll the scroller's handle)
        recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());

        // Connect the section indicator to the scroller
        fastScroller.setSectionIndicator(sectionTitleIndicator);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts on the still-empty list, and showItems later hands it the loaded one.
        adapter = new ItemAdapter(getActivity(), items);
        adapter.setOnItemClickListener(this::onItemClicked);
        recyclerView.setAdapter(adapter);
        // The database query runs on an IO thread, and the result is delivered on the main thread,
        // where the adapter is updated.
        Single.create(this::queryItems)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showItems);
    }

    private void onItemClicked(Item item) {
        // The host must be ItemsActivity for this cast to work. In selectable mode, the item is
        // posted as an OnItemSelectedEvent and the activity closes.
        if (((ItemsActivity) getActivity()).isSelectable()) {
            BusProvider.post(new OnItemSelectedEvent(item));
            getActivity().finish();
        } else {
            ActionHelper.startInfoActivity(getActivity(), item);
        }
    }

    private void queryItems(SingleEmitter<List<Item>> emitter) {
        // Selects the items whose CategoryId equals the category's name, ordered by localized
        // name.
        emitter.onSuccess(DaoHelper.newSession().getItemDao().queryBuilder().where(ItemDao.Properties.CategoryId.eq(category.getName()))
                .orderAsc(ItemDao.Properties.NameLocale).list());
    }

    private void showItems(List<Item> itemList) {
        // The field is replaced rather than filled in place, so the search fallback and the
        // collapse handler both use the loaded list.
        this.items = itemList;
        adapter.setData(items);
        adapter.notifyDataSetChanged();

    }
}
