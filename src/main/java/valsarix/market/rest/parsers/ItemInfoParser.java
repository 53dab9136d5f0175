package valsarix.market.rest.parsers;

import com.fasterxml.jackson.databind.JsonNode;

import valsarix.market.models.ItemInfoWrapper;

public class ItemInfoParser extends BaseParser<ItemInfoWrapper> {

    @Override
    public ItemInfoWrapper parse(JsonNode rootNode) {
        JsonNode payload = payload(rootNode);
        ItemInfoWrapper wrapper = new ItemInfoWrapper();
        wrapper.main = ItemArrayParser.parseItem(payload.path("item"));
        wrapper.itemInSet = list(payload.path("items_in_set"), ItemArrayParser::parseItem);
        return wrapper;
    }
}
