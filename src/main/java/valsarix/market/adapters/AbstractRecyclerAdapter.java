/*
 * Base for RecyclerView adapters. It maps adapter positions to list indexes around an optional
 * header, inflates and titles the header itself, and wires row clicks. Subclasses create and bind
 * the item rows. Header settings and list changes do not notify the RecyclerView, so callers call
 * notifyDataSetChanged afterwards.
 */
package valsarix.market.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;
import java.util.List;

import valsarix.market.R;

/**
 * A list of T in a RecyclerView, with an optional header row on top. setData keeps the given list
 * itself, so a caller that later appends to it and calls notifyDataSetChanged shows the new rows;
 * clear and addAll change the list held.
 */
public abstract class AbstractRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_HEADER = 1;

    public final Context context;
    public final LayoutInflater inflater;
    /**
     * Held by reference, not copied; it must not be null, because every count and lookup reads it.
     */
    public List<T> data;
    public OnViewClickListener<T> onItemClickListener;

    /**
     * 0 means no header layout, which turns the header off even when it is enabled.
     */
    public int headerLayoutResourceId;
    public String headerTitle;
    public boolean headerEnabled = false;

    public AbstractRecyclerAdapter(Context context, List<T> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public void clear() {
        data.clear();
    }

    public void addAll(Collection<? extends T> items) {
        data.addAll(items);
    }

    public void setOnItemClickListener(OnViewClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setHeaderLayoutResourceId(int headerLayoutResourceId) {
        this.headerLayoutResourceId = headerLayoutResourceId;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public void setHeaderEnabled(boolean headerEnabled) {
        this.headerEnabled = headerEnabled;
    }

    /**
     * 1 while a header layout is set and the header is enabled, else 0.
     */
    public final int getHeaderCount() {
        return headerEnabled && headerLayoutResourceId != 0 ? 1 : 0;
    }

    public final T getItem(int adapterPosition) {
        // Subtracts the header row: with a header, adapter position 1 is data index 0, and
        // position 0 would give index -1 and throw.
        return data.get(adapterPosition - getHeaderCount());
    }

    @Override
    public int getItemCount() {
        // With a header and 3 items, this is 4.
        return data.size() + getHeaderCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position < getHeaderCount() ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The header uses a bare holder; ViewHolder is abstract, hence the empty anonymous
            // subclass.
            return new RecyclerView.ViewHolder(inflater.inflate(headerLayoutResourceId, parent, false)) {
            };
        }
        return onCreateItemViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            // The header layout may have no TextView with id name; then no title is shown.
            View title = holder.itemView.findViewById(R.id.name);
            if (title instanceof TextView) ((TextView) title).setText(headerTitle);
            return;
        }
        final T item = getItem(position);
        // The item is captured at bind time while the listener is read at click time, so a
        // listener set after binding still fires.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) onItemClickListener.onClick(item);
        });
        onBindItem(holder, item);
    }

    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent);

    protected abstract void onBindItem(RecyclerView.ViewHolder holder, T item);
}
