/*
 * Describes one HTTP call and also serves as its OkHttp callback. ApiHelper enqueues it, and
 * OkHttp then calls onFailure or onResponse on its own thread. The outcome reaches at most one of
 * the two listeners through a post to the main looper. The reply body is read fully as text before
 * parsing, and the response is closed afterwards on every path.
 */
package com.norrivex;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.norrivex.parsers.Parser;
import com.norrivex.utils.L;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.RequestBody;

/**
 * A request whose reply is read with the parser (or handed over as a String when there is none).
 * The reply is read on OkHttp's thread; the listeners run on the main thread.
 */
public class JsonRequest<T> extends Request<T> implements Callback {

    public static final ObjectMapper MAPPER = new ObjectMapper();

    public final String method;
    public final String url;
    /**
     * Header names mapped to values; entries with a null value are skipped when the call is built.
     */
    public final Map<String, String> headers;
    /**
     * Null for a call without a body, as in the GET constructor.
     */
    public final RequestBody body;
    public final Parser<T> parser;
    public final Listener<T> listener;
    public final ErrorListener errorListener;

    public JsonRequest(String url, Map<String, String> headers, Parser<T> parser,
                       Listener<T> listener, ErrorListener errorListener) {
        this("GET", url, headers, null, parser, listener, errorListener);
    }

    public JsonRequest(String method, String url, Map<String, String> headers, RequestBody body, Parser<T> parser,
                       Listener<T> listener, ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.parser = parser;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    @Override
    public JsonRequest<T> request() {
        return ApiHelper.request(this);
    }

    public okhttp3.Request toOkHttpRequest() {
        return withHeaders(new okhttp3.Request.Builder().url(url).method(method, body), headers).build();
    }

    /** The headers with a value, set on the builder. */
    public static okhttp3.Request.Builder withHeaders(okhttp3.Request.Builder builder, Map<String, String> headers) {
        // header() replaces an earlier value of the same name, so each name is sent once.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getValue() != null)
                builder.header(header.getKey(), header.getValue());
        }
        return builder;
    }

    /**
     * The model of a successful reply; an empty body with no parser gives null.
     */
    @SuppressWarnings("unchecked")
    protected T parse(Response response, String body) throws IOException {
        // With a parser the body must be JSON; a read error is an IOException, which onResponse
        // turns into an Error.
        if (parser != null)
            return parser.parse(MAPPER.readTree(body));
        // Without a parser the text itself is the result, cast unchecked to T.
        return body.isEmpty() ? null : (T) body;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        deliverError(new Error(0, e.toString()));
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // Reads the whole body into memory; a missing body counts as empty text.
            String text = response.body() != null ? response.body().string() : "";
            L.log("ApiHelper", response.code() + " " + url + " " + text);
            if (!response.isSuccessful()) {
                // A status outside 2xx carries the raw reply text as its message, without parsing.
                deliverError(new Error(response.code(), text));
                return;
            }
            // Parsing stays on OkHttp's thread; only the finished result crosses to the main
            // thread.
            final T result = parse(response, text);
            runOnMainThread(() -> {
                if (listener != null)
                    listener.onResponse(result);
            });
        } catch (IOException | RuntimeException e) {
            // Parse failures keep the HTTP status: a 200 reply with malformed JSON gives code 200
            // and the exception text.
            deliverError(new Error(response.code(), e.toString()));
        } finally {
            response.close();
        }
    }

    public void deliverError(final Error error) {
        runOnMainThread(() -> {
            if (errorListener != null)
                errorListener.onError(error);
        });
    }

    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
