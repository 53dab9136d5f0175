package valsarix.market.rest.parsers;

/**
 * A user's closed orders: what was sold and what was bought.
 */
public class OrdersStatisticsParser extends OrdersBuySellParser {

    public OrdersStatisticsParser() {
        super(new OrderParser(), "sold", "bought");
    }
}
