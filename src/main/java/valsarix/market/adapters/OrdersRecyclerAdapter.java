/*
 * Lays out a user's orders in rows of two cells, and binds each row from one InnerX pair.
 * onBindItem splits the pair, and bindCell fills each cell with the item name and image, then
 * OrderRow for the numbers. It also sets a click that opens the order's info screen, titled from
 * ordersType. Holder wraps the row's two halves in Cell objects so that both go through the same
 * binding.
 */
package valsarix.market.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import valsarix.market.ActionHelper;
import valsarix.market.R;
import valsarix.market.dao.Item;
import valsarix.market.dao.Order;
import valsarix.market.models.InnerX;
import valsarix.market.models.Utils;
import valsarix.market.utils.TextsHelper;
import valsarix.market.utils.UiUtils;

/**
 * A user's orders two to a row (the pairs of InnerX.create): each cell shows the item's image and
 * name, price, quantity, rank and date, and a tap on it opens that order.
 */
public class OrdersRecyclerAdapter extends AbstractRecyclerAdapter<InnerX<Order>> {

    /**
     * Built once per adapter and reused for every cell image.
     */
    public final DisplayImageOptions imageOptions = UiUtils.ITEM_IMAGE_OPTIONS.build();
    /**
     * 0 sell, 1 buy: the title of the order screen a cell opens.
     */
    public int ordersType = Utils.SELL_ORDERS_TYPE;

    public OrdersRecyclerAdapter(Context context, List<InnerX<Order>> data) {
        super(context, data);
    }

    /**
     * Affects clicks only: the title is computed when a cell is tapped, so no rebind is needed.
     */
    public void setOrdersType(int ordersType) {
        this.ordersType = ordersType;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        return new Holder(inflater.inflate(R.layout.adapter_order_pair, parent, false));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder viewHolder, InnerX<Order> orders) {
        Holder holder = (Holder) viewHolder;
        // With size 1 the second cell gets null and is hidden; with size 0 both are, so a short
        // pair is never read past its end.
        bindCell(holder.first, orders.size() > 0 ? orders.get(0) : null);
        bindCell(holder.second, orders.size() > 1 ? orders.get(1) : null);
    }

    private void bindCell(Cell cell, Order order) {
        // A row with one order keeps the second cell's place empty.
        if (order == null) {
            cell.view.setVisibility(View.INVISIBLE);
            // Cleared so that a hidden, recycled cell cannot still open the order it showed
            // before.
            cell.view.setOnClickListener(null);
            return;
        }
        cell.view.setVisibility(View.VISIBLE);
        Item item = order.getItem();
        // A missing item leaves the name empty; Utils.image receives the item as it is, null
        // included.
        cell.name.setText(item == null ? "" : item.getNameLocale());
        ImageLoader.getInstance().displayImage(Utils.image(item), cell.image, imageOptions);
        OrderRow.bindNumbers(order, cell.price, cell.quantity, cell.modRank, cell.date);
        // Captures this cell's order and replaces the recycled cell's previous click target.
        cell.view.setOnClickListener(v ->
                ActionHelper.startInfoActivity(context, order, TextsHelper.getOrdersTypeTitle(ordersType), false));
    }

    public static class Cell {
        public final View view;
        public final ImageView image;
        public final TextView name;
        public final TextView price;
        public final TextView quantity;
        public final TextView modRank;
        public final TextView date;

        public Cell(View view) {
            this.view = view;
            image = view.findViewById(R.id.image);
            name = view.findViewById(R.id.name);
            price = view.findViewById(R.id.price);
            quantity = view.findViewById(R.id.quantity);
            modRank = view.findViewById(R.id.mod_rank);
            date = view.findViewById(R.id.date);
        }
    }

    /**
     * Expects the pair layout to hold two cell views with ids first and second, each containing
     * the ids that Cell looks up.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public final Cell first;
        public final Cell second;

        public Holder(View itemView) {
            super(itemView);
            first = new Cell(itemView.findViewById(R.id.first));
            second = new Cell(itemView.findViewById(R.id.second));
        }
    }
}
