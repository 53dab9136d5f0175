package valsarix.market.rest.parsers;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import valsarix.market.dao.Order;

public class OrderArrayParser extends BaseParser<List<Order>> {
    public final OrderParser orderParser;

    public OrderArrayParser(OrderParser orderParser) {
        this.orderParser = orderParser;
    }

    @Override
    public List<Order> parse(JsonNode rootNode) {
        return list(payload(rootNode), orderParser);
    }
}
