package valsarix.market.rest.parsers;

import com.fasterxml.jackson.databind.JsonNode;

import valsarix.market.dao.Order;

/**
 * One order (or a reply whose payload is one order), with its item and user set.
 */
public class OrderParser extends BaseParser<Order> {

    @Override
    public Order parse(JsonNode node) {
        JsonNode orderNode = payload(node);
        Order order = convert(orderNode, Order.class);
        if (order != null && orderNode.has("item"))
            order.setItem(ItemArrayParser.parseItem(orderNode.get("item")));
        return order;
    }
}
