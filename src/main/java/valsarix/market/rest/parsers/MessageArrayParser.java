package valsarix.market.rest.parsers;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import valsarix.market.dao.Message;

public class MessageArrayParser extends BaseParser<List<Message>> {

    @Override
    public List<Message> parse(JsonNode rootNode) {
        return list(payload(rootNode), this::parseMessage);
    }

    /** One message, as in the list and in the socket's message payloads. */
    public Message parseMessage(JsonNode messageNode) {
        return convert(messageNode, Message.class);
    }
}
