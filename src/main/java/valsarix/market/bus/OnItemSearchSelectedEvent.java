/*
 * Bus event carrying an item chosen from search results.
 */
package valsarix.market.bus;

import valsarix.market.dao.Item;

public class OnItemSearchSelectedEvent {

    public final Item item;

    public OnItemSearchSelectedEvent(Item item) {
        this.item = item;
    }
}
