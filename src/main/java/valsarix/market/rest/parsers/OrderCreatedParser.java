package valsarix.market.rest.parsers;

import com.fasterxml.jackson.databind.JsonNode;

import valsarix.market.dao.Order;

/**
 * The reply to a created or closed order: {"payload": {"order": {...}}}.
 */
public class OrderCreatedParser extends BaseParser<Order> {

    @Override
    public Order parse(JsonNode rootNode) {
        return new OrderParser().parse(payload(rootNode).path("order"));
    }
}
