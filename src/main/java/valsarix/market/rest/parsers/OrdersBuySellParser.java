package valsarix.market.rest.parsers;

import com.fasterxml.jackson.databind.JsonNode;

import valsarix.market.models.OrdersSellBuyWrapper;

public class OrdersBuySellParser extends BaseParser<OrdersSellBuyWrapper> {
    public final OrderParser orderParser;
    public final String sellKey;
    public final String buyKey;

    public OrdersBuySellParser() {
        this(new OrderParser());
    }

    public OrdersBuySellParser(OrderParser orderParser) {
        this(orderParser, "sell_orders", "buy_orders");
    }

    public OrdersBuySellParser(OrderParser orderParser, String sellKey, String buyKey) {
        this.orderParser = orderParser;
        this.sellKey = sellKey;
        this.buyKey = buyKey;
    }

    @Override
    public OrdersSellBuyWrapper parse(JsonNode rootNode) {
        JsonNode payload = payload(rootNode);
        OrdersSellBuyWrapper wrapper = new OrdersSellBuyWrapper();
        wrapper.sellOrders = list(payload.path(sellKey), orderParser);
        wrapper.buyOrders = list(payload.path(buyKey), orderParser);
        return wrapper;
    }
}
