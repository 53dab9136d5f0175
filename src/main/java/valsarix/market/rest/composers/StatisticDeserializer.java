package valsarix.market.rest.composers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import valsarix.market.dao.Statistic;

/**
 * An item's "statistic": one statistic object or an array of them.
 */
public class StatisticDeserializer extends JsonDeserializer<List<Statistic>> {

    @Override
    public List<Statistic> deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        JsonNode node = parser.readValueAsTree();
        List<Statistic> statistics = new ArrayList<>();
        for (JsonNode statNode : node.isArray() ? node : Collections.singletonList(node)) {
            statistics.add(parser.getCodec().treeToValue(statNode, Statistic.class));
        }
        return statistics;
    }
}
