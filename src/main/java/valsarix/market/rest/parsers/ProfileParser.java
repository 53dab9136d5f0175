package valsarix.market.rest.parsers;

import com.fasterxml.jackson.databind.JsonNode;

import valsarix.market.dao.User;

public class ProfileParser extends BaseParser<User> {

    @Override
    public User parse(JsonNode rootNode) {
        return convert(payload(rootNode), User.class);
    }
}
