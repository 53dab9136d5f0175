/*
 * Keeps one process-wide socket connection and fans incoming messages out to registered listeners.
 * getInstance creates the instance, which connects at once. The socket lives only while listeners
 * exist, and the last unregister tears it down through destroy. An unexpected disconnect rebuilds
 * the socket at once and connects it two seconds later on the handler. Methods that connect, send
 * or replace the socket synchronize on the instance and skip their work while the field is null.
 */
package valsarix.market.rest;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.norrivex.SessionBehaviorMediator;
import com.norrivex.WebSocketDecorator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.concurrent.CopyOnWriteArraySet;

import valsarix.market.models.Utils;

public class AppWebSocket {
    public static volatile AppWebSocket instance;
    public final SessionBehaviorMediator behaviorMediator;
    /**
     * A copy-on-write set lets onMessage iterate while other threads register or unregister, with
     * no ConcurrentModificationException, and it ignores duplicates.
     */
    public final CopyOnWriteArraySet<OnMessageListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Created at class load with no looper argument, so it posts to the looper of the thread that
     * first loads this class; that thread must have a looper.
     */
    public static final Handler handler = new Handler();
    public volatile WebSocketDecorator webSocket;

    public AppWebSocket(Context context) {
        Log.e("AppWebSocket", "constructor");

        this.behaviorMediator = AppRest.getBehaviorMediator(context);

        createWebSocket();
        connectSocket();
    }

    public static AppWebSocket peekInstance() {
        return instance;
    }

    private synchronized void connectSocket() {
        // A delayed reconnect finds no socket once destroy has run meanwhile.
        if (webSocket != null)
            webSocket.connect();
    }

    /**
     * After destroy, the same instance stays here with no socket until register builds a new one.
     */
    public static synchronized AppWebSocket getInstance(Context context) {
        if (instance != null)
            return instance;

        return instance = new AppWebSocket(context);
    }

    public final void createWebSocket() {
        Log.e("AppWebSocket", "createWebSocket");

        webSocket = new WebSocketDecorator(AppRest.WSOCKETS_CONNECT_URL, behaviorMediator) {
            @Override
            public void onDisconnected(int code, String reason) {
                Log.e("AppWebSocket", "onDisconnected");
                // A close with the reason "closed_by_user_reason" is left alone; any other reason
                // triggers reconnect.
                if (!"closed_by_user_reason".equals(reason))
                    AppWebSocket.this.reconnect();
            }

            @Override
            public void onMessage(WebSocketDecorator.Message message) {
                // Dispatches to the listeners of the current singleton, which need not be this
                // enclosing object.
                for (OnMessageListener listener : peekInstance().listeners) {
                    listener.onMessage(message);
                }
            }
        };
        webSocket.addKey("TYPE_KEY", "type");
        webSocket.addKey("DATA_KEY", "payload");
        webSocket.addKey("USER_SEND_TYPE_KEY", "@WS/chats/SEND_MESSAGE");
    }

    public synchronized void destroy() {
        Log.e("AppWebSocket", "destroy");

        if (webSocket != null) {
            webSocket.close();
            webSocket = null;
        }

        listeners.clear();
    }

    public synchronized boolean hasConnection() {
        return webSocket != null && !webSocket.isClosed();
    }

    /**
     * The replacement socket is created right away but connected only after 2000 ms through the
     * handler.
     */
    public synchronized void reconnect() {
        Log.e("AppWebSocket", "reconnect");

        if (webSocket != null) {
            webSocket.close();
            webSocket = null;
        }

        createWebSocket();

        handler.postDelayed(this::connectSocket, 2000);
    }

    /**
     * A listener already in the set changes nothing. After destroy, the first register builds and
     * connects a socket immediately, with no delay.
     */
    public synchronized void register(OnMessageListener listener) {
        Log.e("AppWebSocket", "register");

        if (!listeners.contains(listener)) {
            if (webSocket == null) {
                createWebSocket();
                webSocket.connect();
            }

            listeners.add(listener);
        }

    }

    public synchronized void send(ObjectNode data) {
        if (webSocket != null)
            webSocket.sendData(data);
    }

    public synchronized void sendMessage(JsonNode data) {
        if (webSocket != null)
            webSocket.sendMessage(data);
    }

    /**
     * Sends a type and payload node; offline and away become an empty payload through
     * formatStatus.
     */
    public synchronized void setStatus(int status) {
        Log.e("AppWebSocket", "setStatus");

        if (webSocket != null) {
            ObjectNode node = new ObjectMapper().createObjectNode();
            node.put("type", "@WS/USER/SET_STATUS");
            node.put("payload", Utils.formatStatus(status));
            webSocket.sendData(node);
        }
    }

    /**
     * Does nothing while no socket exists. Removing the last listener calls destroy, which closes
     * the socket and clears the set.
     */
    public synchronized void unregister(OnMessageListener listener) {
        Log.e("AppWebSocket", "unregister");

        if (webSocket != null) {
            listeners.remove(listener);

            Log.e("onMessageListeners", "" + listeners.size());

            if (listeners.isEmpty())
                destroy();
        }
    }

    public interface OnMessageListener {
        void onMessage(WebSocketDecorator.Message message);
    }
}
