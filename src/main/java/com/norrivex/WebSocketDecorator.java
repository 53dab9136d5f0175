/*
 * Wraps one OkHttp WebSocket at a time for a subclass that handles messages and disconnects.
 * connect and close flip the closed flag under the lock. disconnected accepts callbacks only from
 * the socket currently held, so events from an older socket are dropped after a reconnect. Frames
 * are JSON objects whose type and data field names come from keys, which must be filled before
 * use.
 */
package com.norrivex;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.norrivex.utils.L;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * An OkHttp WebSocket that sends the session's headers. Received frames come to onMessage and a close or
 * failure to onDisconnected, both on the main thread; a close of our own reports CLOSED_BY_USER_REASON.
 */
public abstract class WebSocketDecorator {

    public static final String CLOSED_BY_USER_REASON = "closed_by_user_reason";
    public static final int NORMAL_CLOSURE = 1000;

    public static final String TYPE_KEY = "TYPE_KEY";
    public static final String DATA_KEY = "DATA_KEY";
    public static final String USER_SEND_TYPE_KEY = "USER_SEND_TYPE_KEY";

    public final String url;
    public final SessionBehaviorMediator behaviorMediator;
    /**
     * Maps TYPE_KEY, DATA_KEY and USER_SEND_TYPE_KEY to the actual JSON field names and to the
     * type value that sendMessage sends.
     */
    public final Map<String, String> keys = new HashMap<>();
    public volatile WebSocket webSocket;
    /**
     * Starts true, so the first connect opens a socket.
     */
    public volatile boolean closed = true;
    public volatile boolean closedByUser;

    public WebSocketDecorator(String url, SessionBehaviorMediator behaviorMediator) {
        this.url = url;
        this.behaviorMediator = behaviorMediator;
    }

    public abstract void onDisconnected(int code, String reason);

    public abstract void onMessage(Message message);

    public void addKey(String key, String value) {
        keys.put(key, value);
    }

    /**
     * Opens the socket; does nothing while one is open.
     */
    public synchronized void connect() {
        if (!closed)
            return;
        // The headers are a snapshot taken now; a later sign-in needs a new connect before its
        // token is sent.
        okhttp3.Request.Builder builder = JsonRequest.withHeaders(new okhttp3.Request.Builder().url(url), behaviorMediator.getHeaders());
        // Derived from the shared client, so it shares that client's connection pool; a read
        // timeout of 0 means none, so a quiet socket is not dropped.
        OkHttpClient client = ApiHelper.client.newBuilder().readTimeout(0, TimeUnit.MILLISECONDS).build();
        closed = false;
        closedByUser = false;
        webSocket = client.newWebSocket(builder.build(), listener);
    }

    public synchronized void close() {
        closedByUser = true;
        closed = true;
        // webSocket is not cleared here; disconnected clears it when the close completes, unless
        // connect has replaced it first.
        if (webSocket != null)
            webSocket.close(NORMAL_CLOSURE, CLOSED_BY_USER_REASON);
    }

    /**
     * True until connect() and after the socket closes.
     */
    public boolean isClosed() {
        return closed;
    }

    public void sendData(ObjectNode data) {
        L.log("WebSocketDecorator", "send " + data);
        // Frames are dropped silently while no socket is open.
        if (webSocket != null)
            webSocket.send(data.toString());
    }

    public void sendMessage(JsonNode data) {
        ObjectNode node = JsonRequest.MAPPER.createObjectNode();
        // For example, if keys map TYPE_KEY to "type", USER_SEND_TYPE_KEY to "chat" and DATA_KEY
        // to "data", the frame is {"type":"chat","data":<data>}.
        node.put(keys.get(TYPE_KEY), keys.get(USER_SEND_TYPE_KEY));
        node.set(keys.get(DATA_KEY), data);
        sendData(node);
    }

    public final WebSocketListener listener = new WebSocketListener() {
        @Override
        public void onMessage(WebSocket socket, String text) {
            L.log("WebSocketDecorator", "received " + text);
            try {
                JsonNode node = JsonRequest.MAPPER.readTree(text);
                // A missing field gives a missing node, so the type becomes an empty string rather
                // than null.
                final Message message = new Message(node.path(keys.get(TYPE_KEY)).asText(), node.path(keys.get(DATA_KEY)));
                JsonRequest.runOnMainThread(() -> WebSocketDecorator.this.onMessage(message));
            } catch (IOException e) {
                // Unparseable frames are logged and dropped; the socket stays open.
                L.log("WebSocketDecorator", e.toString());
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            // Answers the peer's close with a normal close before reporting it.
            socket.close(NORMAL_CLOSURE, null);
            disconnected(socket, code, reason);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            // A failure before any HTTP reply reports code 0.
            disconnected(socket, response != null ? response.code() : 0, t.toString());
        }
    };

    /**
     * Reports the end of the current socket once.
     */
    public synchronized void disconnected(WebSocket socket, final int code, final String reason) {
        // Ignores callbacks from a socket that a later connect has replaced.
        if (socket != webSocket)
            return;
        webSocket = null;
        closed = true;
        final String why = closedByUser ? CLOSED_BY_USER_REASON : reason;
        JsonRequest.runOnMainThread(() -> onDisconnected(code, why));
    }

    public static class Message {
        public final String type;
        public final JsonNode data;

        public Message(String type, JsonNode data) {
            this.type = type;
            this.data = data;
        }

        public String getType() {
            return type;
        }

        public JsonNode getData() {
            return data;
        }
    }
}
