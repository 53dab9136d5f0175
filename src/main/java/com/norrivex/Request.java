/*
 * Base of sendable requests, plus the two callbacks a request reports to: a result or an Error.
 */
package com.norrivex;

public abstract class Request<T> {

    /**
     * Sends the request and returns it.
     */
    public abstract Request<T> request();

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onError(Error error);
    }
}
