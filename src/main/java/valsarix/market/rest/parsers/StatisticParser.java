package valsarix.market.rest.parsers;

import com.fasterxml.jackson.databind.JsonNode;

import valsarix.market.dao.Statistic;
import valsarix.market.models.ItemStatWrapper;

public class StatisticParser extends BaseParser<ItemStatWrapper> {

    @Override
    public ItemStatWrapper parse(JsonNode rootNode) {
        JsonNode payload = payload(rootNode);
        ItemStatWrapper wrapper = new ItemStatWrapper();
        wrapper.statistic = convert(payload.path("statistic"), Statistic.class);
        wrapper.hours48 = list(payload.path("hours_48"), node -> convert(SNAKE_MAPPER, node, ItemStatWrapper.StatisticData.class));
        wrapper.days90 = list(payload.path("days_90"), node -> convert(SNAKE_MAPPER, node, ItemStatWrapper.StatisticData.class));
        return wrapper;
    }
}
