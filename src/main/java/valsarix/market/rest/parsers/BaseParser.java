package valsarix.market.rest.parsers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.norrivex.parsers.ArrayModelParser;
import com.norrivex.parsers.Parser;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads one reply of the server. Replies carry their data under "payload"; the parser gets the whole reply.
 */
public abstract class BaseParser<T> implements Parser<T> {

    public static final ObjectMapper MAPPER = ArrayModelParser.MAPPER;

    /** For the plain models without JSON names of their own (ducat and chart rows). */
    public static final ObjectMapper SNAKE_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE);

    @Override
    public abstract T parse(JsonNode rootNode);

    public static JsonNode payload(JsonNode node) {
        return node.has("payload") ? node.get("payload") : node;
    }

    public static <V> V convert(ObjectMapper mapper, JsonNode node, Class<V> type) {
        if (node == null || node.isMissingNode() || node.isNull())
            return null;
        try {
            return mapper.treeToValue(node, type);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static <V> V convert(JsonNode node, Class<V> type) {
        return convert(MAPPER, node, type);
    }

    public static <V> List<V> list(JsonNode array, Parser<V> parser) {
        List<V> list = new ArrayList<>();
        for (JsonNode node : array) {
            list.add(parser.parse(node));
        }
        return list;
    }
}
