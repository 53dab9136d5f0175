/*
 * Lists ducat statistics in a RecyclerView whose single flat list mixes section headers with stat
 * rows. Data comes from AppDataManager.loadDucats when the view is created and again on every
 * platform change or network event, and each result rebuilds the whole list in showDucats. The
 * fragment stays on the bus from onCreate to onDestroy, longer than its view lives, so showDucats
 * must allow for a missing view. Tapping a stat opens its info screen.
 */
package valsarix.market.components.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import valsarix.market.ActionHelper;
import valsarix.market.AppDataManager;
import valsarix.market.R;
import valsarix.market.bus.BusProvider;
import valsarix.market.bus.NetworkStateChangedEvent;
import valsarix.market.bus.PlatformChangedEvent;
import valsarix.market.components.BaseFragment;
import valsarix.market.dao.DucatStat;
import valsarix.market.models.DucatsStatWrapper;
import valsarix.market.utils.UiUtils;

/**
 * Third tab: ducat prices of the previous hour and the previous day. A row opens its info screen.
 */
public class DucatsFragment extends BaseFragment {

    public DucatsAdapter adapter;
    public TextView emptyView;

    public DucatsFragment() {
        super(R.layout.fragment_main_ducats, 0, R.string.main_tab_ducats);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is registered for the fragment's whole life, not the view's, so events can
        // arrive while no view exists; showDucats checks for this.
        BusProvider.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.ducats_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DucatsAdapter();
        recyclerView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.ducats_empty);

        // Every load delivers into showDucats, which replaces all rows, so when loads overlap the
        // last callback to arrive decides what is shown.
        AppDataManager.loadDucats(this::showDucats);
    }

    @Subscribe
    public void onPlatformChanged(PlatformChangedEvent event) {
        // Ducat prices are those of the chosen platform.
        AppDataManager.loadDucats(this::showDucats);
    }

    @Subscribe
    public void onNetworkStateChanged(NetworkStateChangedEvent event) {
        // Ducats that found no network load once it is back.
        AppDataManager.loadDucats(this::showDucats);
    }

    private void showDucats(DucatsStatWrapper wrapper) {
        // Results can arrive before onViewCreated, when adapter is still null, or after the view
        // is destroyed. Such results are dropped instead of touching missing views.
        if (getView() == null) {
            return;
        }
        // Rows are laid out as a header, its stats, then the second header and its stats, and an
        // empty section gets no header. Example: 2 hour stats and 0 day stats give 3 rows, with
        // the header at position 0.
        adapter.rows.clear();
        if (!wrapper.previousHour.isEmpty()) {
            adapter.rows.add(getString(R.string.ducats_previous_hour));
            adapter.rows.addAll(wrapper.previousHour);
        }
        if (!wrapper.previousDay.isEmpty()) {
            adapter.rows.add(getString(R.string.ducats_previous_day));
            adapter.rows.addAll(wrapper.previousDay);
        }
        adapter.notifyDataSetChanged();
        // The empty view shows only when both sections are empty.
        emptyView.setVisibility(adapter.rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openDucatInfo(DucatStat stat) {
        // The row's own plat value is passed along beside the stat for the info screen.
        ActionHelper.startInfoActivity(getActivity(), stat, stat.plat);
    }

    /**
     * Rows are section titles (String) and stats (DucatStat).
     */
    public class DucatsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public static final int TYPE_HEADER = 0;
        public static final int TYPE_STAT = 1;

        public final List<Object> rows = new ArrayList<>();

        @Override
        public int getItemViewType(int position) {
            // Anything that is not a DucatStat counts as a header, so every other row must be a
            // String for onBindViewHolder's cast.
            return rows.get(position) instanceof DucatStat ? TYPE_STAT : TYPE_HEADER;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int layout = viewType == TYPE_STAT ? R.layout.item_ducat : R.layout.item_ducat_header;
            // ViewHolder is abstract, so an empty anonymous subclass is used. Child views are
            // looked up on every bind rather than cached.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Object row = rows.get(position);
            // itemView is cast straight to TextView, so the root of item_ducat_header must be a
            // TextView.
            if (!(row instanceof DucatStat)) {
                ((TextView) holder.itemView).setText((String) row);
                return;
            }
            // A stat whose item is missing from the catalogue shows its raw itemId instead of a
            // localized name.
            DucatStat stat = (DucatStat) row;
            ((TextView) holder.itemView.findViewById(R.id.ducat_item_name))
                    .setText(stat.item == null ? stat.itemId : stat.item.getNameLocale());
            ((TextView) holder.itemView.findViewById(R.id.ducat_values)).setText(getString(R.string.ducats_row,
                    stat.ducats, UiUtils.PRICE_PRECISION.format(stat.plat), UiUtils.PRICE_PRECISION.format(stat.ducPerPla), stat.volume));
            // A new listener is set on every bind and captures this row's stat, so a recycled view
            // never opens the stat it showed before.
            holder.itemView.setOnClickListener(v -> openDucatInfo(stat));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
