/*
 * Jackson deserializer for String fields that may arrive as either a string or an array of
 * strings.
 */
package com.norrivex.parsers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

/**
 * Joins a JSON array of strings into one string ("a, b"); a plain string stays as it is.
 */
public class StringArrayToStringDeserializer extends JsonDeserializer<String> {

    public static final String SEPARATOR = ", ";

    @Override
    public String deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        JsonNode node = parser.getCodec().readTree(parser);
        if (!node.isArray())
            return node.asText();
        StringBuilder builder = new StringBuilder();
        for (JsonNode item : node) {
            // Whether a separator is added depends on text already written, so an empty first item
            // adds none: ["", "b"] gives "b", and an empty array gives "".
            if (builder.length() > 0)
                builder.append(SEPARATOR);
            builder.append(item.asText());
        }
        return builder.toString();
    }
}
