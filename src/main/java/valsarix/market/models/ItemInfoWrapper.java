/*
 * Pairs a main item with the items of its set.
 */
package valsarix.market.models;

import java.util.ArrayList;
import java.util.List;

import valsarix.market.dao.Item;

public class ItemInfoWrapper {
    public Item main;
    public List<Item> itemInSet = new ArrayList<>();
}
