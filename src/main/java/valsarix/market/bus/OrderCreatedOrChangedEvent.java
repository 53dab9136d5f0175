/*
 * Bus event carrying an order that was created or changed.
 */
package valsarix.market.bus;

import valsarix.market.dao.Order;

public class OrderCreatedOrChangedEvent {

    public Order order;

    public OrderCreatedOrChangedEvent(Order order) {
        this.order = order;
    }
}
