/*
 * Contract between JsonRequest and the code that builds models from reply trees.
 */
package com.norrivex.parsers;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Turns the JSON reply of a request into its model.
 */
public interface Parser<T> {
    T parse(JsonNode rootNode);
}
