package valsarix.market.rest.parsers;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import valsarix.market.dao.Category;
import valsarix.market.dao.Item;

public class ItemArrayParser extends BaseParser<List<Item>> {

    @Override
    public List<Item> parse(JsonNode rootNode) {
        return list(payload(rootNode), ItemArrayParser::parseItem);
    }

    /** The item with its category set, so it can be stored and listed without a session. */
    public static Item parseItem(JsonNode node) {
        Item item = convert(node, Item.class);
        if (item != null) {
            String category = item.getCategoryId() == null ? "" : item.getCategoryId();
            item.setCategory(new Category(category, category));
        }
        return item;
    }
}
