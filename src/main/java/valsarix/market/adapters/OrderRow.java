/*
 * Shared binding that all three order adapters use, so every order row formats price, quantity,
 * mod rank and date the same way; each caller passes in its own text views.
 */
package valsarix.market.adapters;

import android.view.View;
import android.widget.TextView;

import java.util.Date;

import valsarix.market.R;
import valsarix.market.dao.Order;
import valsarix.market.utils.Formats;
import valsarix.market.utils.UiUtils;

/**
 * Fills the texts every order row shows: price, quantity, mod rank (hidden when the order has
 * none) and the time of the last update (or of creation).
 */
final class OrderRow {

    /**
     * Static helper only; no instances.
     */
    private OrderRow() {
    }

    static void bindNumbers(Order order, TextView price, TextView quantity, TextView modRank, TextView date) {
        price.setText(price.getContext().getString(R.string.adapter_price, UiUtils.PRICE_PRECISION.format(order.getPrice())));
        quantity.setText(quantity.getContext().getString(R.string.adapter_quantity, order.getQuantity()));
        if (order.getModRank() == null) {
            modRank.setVisibility(View.GONE);
        } else {
            // Set back to visible because a recycled row may have been hidden for an earlier order
            // that had no rank.
            modRank.setVisibility(View.VISIBLE);
            modRank.setText(modRank.getContext().getString(R.string.adapter_mod_rank, order.getModRank()));
        }
        // Example: with updated null and created set, the creation time is shown; with both null
        // the date text is left empty.
        Date when = order.getUpdated() != null ? order.getUpdated() : order.getCreated();
        date.setText(when == null ? "" : Formats.SIMPLE_DATE_FORMAT.format(when));
    }
}
