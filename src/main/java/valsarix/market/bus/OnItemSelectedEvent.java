/*
 * Bus event carrying the item a user selected.
 */
package valsarix.market.bus;

import valsarix.market.dao.Item;

public class OnItemSelectedEvent {

    public final Item item;

    public OnItemSelectedEvent(Item item) {
        this.item = item;
    }
}
