/*
 * Immutable record of one failed request, handed to error listeners; toString joins both parts, so
 * a network failure reads as "0: " followed by the exception text.
 */
package com.norrivex;

/**
 * A failed request: the HTTP status (0 when there was none) and the reply body or the exception's text.
 */
public class Error {

    public final int code;
    public final String message;

    public Error(String message) {
        this(0, message);
    }

    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
