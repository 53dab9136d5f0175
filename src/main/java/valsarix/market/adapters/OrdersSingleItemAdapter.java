/*
 * ListView adapter for a flat list of orders, built on the listviewanimations ArrayAdapter, which
 * holds the list. getView reuses a recycled row when it is given one. It fills the row from the
 * order at that position, using the item's name and image and OrderRow for the numbers. It then
 * sets a click that opens the order's info screen, with a title taken from ordersType.
 */
package valsarix.market.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import valsarix.market.ActionHelper;
import valsarix.market.R;
import valsarix.market.dao.Item;
import valsarix.market.dao.Order;
import valsarix.market.models.Utils;
import valsarix.market.utils.TextsHelper;
import valsarix.market.utils.UiUtils;

/**
 * ListView rows of orders, one item each: the item's image and name, price, quantity, rank and
 * date. A tap opens the order.
 */
public class OrdersSingleItemAdapter extends ArrayAdapter<Order> {

    /**
     * Kept so that row clicks can start the info screen.
     */
    public final Context context;
    public final LayoutInflater inflater;
    /**
     * One image option set shared by all rows.
     */
    public final DisplayImageOptions imageOptions = UiUtils.ITEM_IMAGE_OPTIONS.build();
    /**
     * 0 sell, 1 buy.
     */
    public int ordersType = Utils.SELL_ORDERS_TYPE;
    /**
     * Swiping rows away is off for every list that uses this adapter; rows take only taps.
     */
    public boolean swipeEnabled = false;

    public OrdersSingleItemAdapter(Context context, List<Order> orders) {
        // The ArrayAdapter holds the orders; this class adds only the row views.
        super(orders);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public int getOrdersType() {
        return ordersType;
    }

    public void setOrdersType(int ordersType) {
        this.ordersType = ordersType;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are looked up by id on each call, since no holder is kept on the reused view.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.adapter_order_single_item, parent, false);
        Order order = getItem(position);
        Item item = order.getItem();
        ((TextView) view.findViewById(R.id.name)).setText(item == null ? "" : item.getNameLocale());
        ImageLoader.getInstance().displayImage(Utils.image(item), (ImageView) view.findViewById(R.id.image), imageOptions);
        OrderRow.bindNumbers(order, view.findViewById(R.id.price), view.findViewById(R.id.quantity),
                view.findViewById(R.id.mod_rank), view.findViewById(R.id.date));
        // Set on every call so that a reused row opens the order now at its position.
        view.setOnClickListener(v ->
                ActionHelper.startInfoActivity(context, order, TextsHelper.getOrdersTypeTitle(ordersType), false));
        return view;
    }
}
