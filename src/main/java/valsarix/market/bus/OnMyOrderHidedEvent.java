/*
 * Bus event carrying the user's own order that was hidden.
 */
package valsarix.market.bus;

import valsarix.market.dao.Order;

public class OnMyOrderHidedEvent {

    public final Order order;

    public OnMyOrderHidedEvent(Order order) {
        this.order = order;
    }
}
