/*
 * Keeps buy and sell orders in two lists; the getters return those same lists, so a caller's edits
 * change the wrapper.
 */
package valsarix.market.models;

import java.util.ArrayList;
import java.util.List;

import valsarix.market.dao.Order;

public class OrdersSellBuyWrapper {
    public List<Order> buyOrders = new ArrayList<>();
    public List<Order> sellOrders = new ArrayList<>();

    public List<Order> getBuyOrders() {
        return buyOrders;
    }

    public List<Order> getSellOrders() {
        return sellOrders;
    }
}
