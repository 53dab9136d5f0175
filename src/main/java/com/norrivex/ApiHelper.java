/*
 * Keeps the single OkHttp client that all requests go through, and enqueues each request on it
 * with the request itself as the callback.
 */
package com.norrivex;

import android.content.Context;

import com.norrivex.utils.L;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class ApiHelper {

    public static final long CACHE_SIZE = 10 * 1024 * 1024;

    /**
     * Replaced by init; requests sent before init use this client, which has no disk cache.
     */
    public static volatile OkHttpClient client = new OkHttpClient();

    public static void init(Context context) {
        client = new OkHttpClient.Builder()
                .cache(new Cache(new File(context.getCacheDir(), "http"), CACHE_SIZE))
                .build();
    }

    public static void setDebug(boolean debug) {
        L.debug = debug;
    }

    public static <T> JsonRequest<T> request(JsonRequest<T> request) {
        L.log("ApiHelper", request.method + " " + request.url);
        client.newCall(request.toOkHttpRequest()).enqueue(request);
        return request;
    }
}
