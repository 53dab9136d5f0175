/*
 * Lists the item catalogue, optionally in a mode where picking an item hands it back instead of
 * opening it. Categories are read from the local database on an IO thread, ordered by localized
 * name. Once they arrive on the main thread, an ItemsFragment becomes the content, and it reads
 * isSelectable to decide what a tap does.
 */
package valsarix.market.components;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import valsarix.market.DaoHelper;
import valsarix.market.R;
import valsarix.market.adapters.VerticalSpaceItemDecoration;
import valsarix.market.dao.Category;
import valsarix.market.dao.CategoryDao;

public class ItemsActivity extends BaseFragmentActivity {

    public static final String IS_SELECTABLE_KEY = "is_selectable";
    public RecyclerView recyclerView;

    /**
     * This stays false unless the starting intent sets IS_SELECTABLE_KEY to true.
     */
    public boolean selectable = false;

    @SuppressLint("CheckResult")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items);
        setTitleText(getString(R.string.codex));
        Bundle args = getIntent().getExtras();
        if (args != null) {
            selectable = args.getBoolean(IS_SELECTABLE_KEY);
        }
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        int verticalSpacing = getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(verticalSpacing));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The query runs on an IO scheduler and the callback on the main thread, where the
        // fragment transaction in onCreated is made.
        Single.create((SingleOnSubscribe<List<Category>>) emitter ->
                emitter.onSuccess(DaoHelper.newSession().getCategoryDao().queryBuilder().orderAsc(CategoryDao.Properties.NameLocale).list()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCategoriesLoaded);
    }

    private void onCategoriesLoaded(List<Category> categories) {
        addFragment(ItemsFragment.newInstance(new Category("","")), false);

    }

    public boolean isSelectable() {
        return selectable;
    }
}
