package valsarix.market.rest.parsers;

import com.fasterxml.jackson.databind.JsonNode;

import valsarix.market.dao.Review;

public class ReviewParser extends BaseParser<Review> {

    @Override
    public Review parse(JsonNode node) {
        return convert(payload(node), Review.class);
    }
}
