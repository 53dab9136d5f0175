package valsarix.market.rest.composers;

import com.fasterxml.jackson.databind.node.ObjectNode;

import valsarix.market.dao.Order;
import valsarix.market.rest.parsers.BaseParser;

public class OrderComposer {

    /** The body of a new or changed order. */
    public ObjectNode composeToCreate(Order order) {
        ObjectNode node = BaseParser.MAPPER.createObjectNode();
        node.put("item_id", order.getItemId());
        node.put("action_type", order.getActionType());
        node.put("price", order.getPrice());
        node.put("quantity", order.getQuantity());
        node.put("mod_rank", order.getModRank());
        node.put("subtype", order.getSubtype());
        node.put("platform", order.getPlatform());
        return node;
    }
}
