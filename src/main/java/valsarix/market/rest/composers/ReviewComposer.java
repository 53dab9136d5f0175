package valsarix.market.rest.composers;

import com.fasterxml.jackson.databind.node.ObjectNode;

import valsarix.market.dao.Review;
import valsarix.market.rest.parsers.BaseParser;

public class ReviewComposer {

    public ObjectNode compose(Review review) {
        ObjectNode node = BaseParser.MAPPER.createObjectNode();
        node.put("reputation", review.getReputation());
        node.put("text", review.getText());
        return node;
    }
}
