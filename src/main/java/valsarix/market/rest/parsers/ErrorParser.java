package valsarix.market.rest.parsers;

import android.text.TextUtils;

import java.io.IOException;

/**
 * The server's text out of an error reply {"error": "..."}; "" when the reply holds none.
 */
public class ErrorParser {

    public String parse(String reply) throws IOException {
        if (TextUtils.isEmpty(reply) || !reply.trim().startsWith("{"))
            return "";
        return BaseParser.MAPPER.readTree(reply).path("error").asText("");
    }
}
