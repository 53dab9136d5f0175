/*
 * Binds one order per row of an item's order list. The owner's name, status and avatar come from
 * the order's user, and OrderRow fills in the numbers. The chat button is hidden on the current
 * user's own orders; on other orders it reports the row's order to onChatClickListener, which the
 * host sets. ordersType is used only by infoTitle, which turns it into a screen title through
 * TextsHelper.
 */
package valsarix.market.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import valsarix.market.AppDataManager;
import valsarix.market.R;
import valsarix.market.dao.Order;
import valsarix.market.dao.User;
import valsarix.market.models.Utils;
import valsarix.market.utils.TextsHelper;
import valsarix.market.utils.UiUtils;

/**
 * The orders of one item: owner (avatar, name, status), price, quantity, rank and date, with a chat
 * button for orders of other users.
 */
public class OrdersByItemRecyclerAdapter extends AbstractRecyclerAdapter<Order> {

    /**
     * 0 sell, 1 buy.
     */
    public int ordersType = Utils.SELL_ORDERS_TYPE;
    /**
     * Read when the button is clicked, so a listener set after rows are bound still gets their
     * clicks; with null, the chat button does nothing.
     */
    public OnViewClickListener<Order> onChatClickListener;

    public OrdersByItemRecyclerAdapter(Context context, List<Order> data) {
        super(context, data);
    }

    public int getOrdersType() {
        return ordersType;
    }

    public void setOrdersType(int ordersType) {
        this.ordersType = ordersType;
    }

    public void setOnChatClickListener(OnViewClickListener<Order> onChatClickListener) {
        this.onChatClickListener = onChatClickListener;
    }

    /**
     * The title of the order screen opened from this list: the side it shows.
     */
    public String infoTitle() {
        return TextsHelper.getOrdersTypeTitle(ordersType);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        // Inflated without attaching; the RecyclerView adds the row itself.
        return new Holder(inflater.inflate(R.layout.adapter_order_by_item, parent, false));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder viewHolder, Order order) {
        Holder holder = (Holder) viewHolder;
        // A missing user gives an empty name and a null image URI instead of failing; the status
        // text and icon come from Utils, which receives the same possibly null user.
        User user = order.getUser();
        holder.userName.setText(user == null ? "" : user.getName());
        holder.statusText.setText(Utils.getStatusText(user));
        holder.status.setImageResource(Utils.getStatusRes(user));
        ImageLoader.getInstance().displayImage(user == null ? null : user.getIcon(), holder.avatar, UiUtils.USER_IMAGE_OPTIONS_SMALL);
        OrderRow.bindNumbers(order, holder.price, holder.quantity, holder.modRank, holder.date);
        // No chat with oneself.
        holder.chat.setVisibility(AppDataManager.isMyUser(user) ? View.GONE : View.VISIBLE);
        // The listener is replaced on every bind, so a recycled row reports the order it shows
        // now, not the one it showed before.
        holder.chat.setOnClickListener(v -> {
            if (onChatClickListener != null) onChatClickListener.onClick(order);
        });
    }

    /**
     * Looks up the row's views once per inflated row, so binding does no findViewById.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView avatar;
        public final ImageView status;
        public final TextView userName;
        public final TextView statusText;
        public final TextView price;
        public final TextView quantity;
        public final TextView modRank;
        public final TextView date;
        public final View chat;

        public Holder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            status = itemView.findViewById(R.id.status);
            userName = itemView.findViewById(R.id.user_name);
            statusText = itemView.findViewById(R.id.status_text);
            price = itemView.findViewById(R.id.price);
            quantity = itemView.findViewById(R.id.quantity);
            modRank = itemView.findViewById(R.id.mod_rank);
            date = itemView.findViewById(R.id.date);
            chat = itemView.findViewById(R.id.chat);
        }
    }
}
