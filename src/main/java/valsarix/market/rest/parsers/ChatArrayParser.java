package valsarix.market.rest.parsers;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import valsarix.market.dao.Chat;

public class ChatArrayParser extends BaseParser<List<Chat>> {

    @Override
    public List<Chat> parse(JsonNode rootNode) {
        return list(payload(rootNode), node -> convert(node, Chat.class));
    }
}
