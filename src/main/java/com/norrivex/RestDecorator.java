/*
 * Builds JsonRequests aimed at the mediator's server: each path gets the scheme and domain
 * prepended, and the headers come from the mediator when the request is created.
 */
package com.norrivex;

import com.norrivex.parsers.Parser;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Builds requests to the mediator's server with its current headers.
 */
public class RestDecorator {

    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    public final SessionBehaviorMediator behaviorMediator;

    public RestDecorator(SessionBehaviorMediator behaviorMediator) {
        this.behaviorMediator = behaviorMediator;
    }

    public <T> JsonRequest<T> create(String url, Parser<T> parser, Request.Listener<T> listener,
                                     Request.ErrorListener errorListener) {
        // getHeaders returns a copy, so a later sign-in or sign-out does not change a request that
        // is already built.
        return new JsonRequest<>(behaviorMediator.url(url), behaviorMediator.getHeaders(), parser, listener, errorListener);
    }

    public <T> JsonRequest<T> create(String method, String url, String body, Parser<T> parser,
                                     Request.Listener<T> listener, Request.ErrorListener errorListener) {
        // A null body means a call with no body; any other string is sent as given, as UTF-8 JSON.
        return new JsonRequest<>(method, behaviorMediator.url(url), behaviorMediator.getHeaders(),
                body == null ? null : RequestBody.create(MEDIA_TYPE_JSON, body), parser, listener, errorListener);
    }

    public <T> JsonRequest<T> create(JsonRequest<T> request) {
        return request;
    }
}
