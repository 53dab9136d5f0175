/*
 * Maps each element of a JSON array to modelClass with a Jackson mapper that ignores unknown
 * fields, so extra fields from the server do not fail the parse.
 */
package com.norrivex.parsers;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON array of one model, read with Jackson: the root array, or the one under "payload".
 */
public class ArrayModelParser<T> implements Parser<List<T>> {

    public static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public final Class<T> modelClass;

    public ArrayModelParser(Class<T> modelClass) {
        this.modelClass = modelClass;
    }

    @Override
    public List<T> parse(JsonNode rootNode) {
        // With neither a root array nor a "payload" field, path gives a missing node and the
        // result is an empty list.
        JsonNode array = rootNode.isArray() ? rootNode : rootNode.path("payload");
        List<T> result = new ArrayList<>();
        for (JsonNode node : array) {
            result.add(MAPPER.convertValue(node, modelClass));
        }
        return result;
    }
}
