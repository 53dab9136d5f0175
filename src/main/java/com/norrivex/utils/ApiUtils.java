/*
 * Builds org.json objects in a chain, turning JSONException into an unchecked
 * IllegalArgumentException.
 */
package com.norrivex.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiUtils {

    public static JSONObject toJsonObject(String key, Object value) {
        return new JsonBuilder().put(key, value).build();
    }

    public static class JsonBuilder {
        public final JSONObject json = new JSONObject();

        public JsonBuilder put(String key, Object value) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                // org.json rejects, for example, a null key or a non-finite number.
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        public JSONObject build() {
            // Returns the live object, not a copy; later puts on this builder change it.
            return json;
        }
    }
}
