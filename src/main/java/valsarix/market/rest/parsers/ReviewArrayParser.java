package valsarix.market.rest.parsers;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import valsarix.market.dao.Review;

public class ReviewArrayParser extends BaseParser<List<Review>> {

    @Override
    public List<Review> parse(JsonNode rootNode) {
        return list(payload(rootNode), new ReviewParser());
    }
}
