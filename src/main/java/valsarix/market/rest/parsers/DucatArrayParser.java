package valsarix.market.rest.parsers;

import com.fasterxml.jackson.databind.JsonNode;

import valsarix.market.dao.DucatStat;
import valsarix.market.models.DucatsStatWrapper;

public class DucatArrayParser extends BaseParser<DucatsStatWrapper> {

    @Override
    public DucatsStatWrapper parse(JsonNode rootNode) {
        JsonNode payload = payload(rootNode);
        DucatsStatWrapper wrapper = new DucatsStatWrapper();
        wrapper.previousHour = list(payload.path("previous_hour"), node -> convert(SNAKE_MAPPER, node, DucatStat.class));
        wrapper.previousDay = list(payload.path("previous_day"), node -> convert(SNAKE_MAPPER, node, DucatStat.class));
        return wrapper;
    }
}
