/*
 * Keeps the user's status on the socket, with a foreground notification, while the status is not
 * offline. Callers use changeStatus or startIngameWithMessage, which start the service with the
 * status in the intent. onStartCommand passes that status to AppWebSocket. Then it either stops
 * for offline, or stays in the foreground and sends any bundled chat message. onCreate and
 * onDestroy register the service with App and the socket, so App.onlineKeeperService is set while
 * an instance lives.
 */
package valsarix.market.components.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.norrivex.WebSocketDecorator;

import valsarix.market.App;
import valsarix.market.gcm.NotificationSender;
import valsarix.market.models.Utils;
import valsarix.market.rest.AppWebSocket;
import valsarix.market.utils.SharedPreferencesHelper;

/**
 * Keeps the socket open and the user's status (an index of R.array.statuses) on the server while the user is
 * not offline, as a foreground service with the status notification. Status 0 (offline) stops it.
 */
public class OnlineKeeperService extends Service implements AppWebSocket.OnMessageListener {

    public static final String STATUS_KEY = "status";
    public static final String MESSAGE_DATA_KEY = "message_data";

    public static void changeStatus(Context context, int status) {
        Intent intent = new Intent(context, OnlineKeeperService.class).putExtra(STATUS_KEY, status);
        // A service started with startForegroundService must call startForeground soon after, and
        // onStartCommand does so for every status that is not offline.
        if (status != Utils.OFFLINE_STATUS) {
            ContextCompat.startForegroundService(context, intent);
        } else if (App.onlineKeeperService != null) {
            context.startService(intent);
        }
    }

    /**
     * Goes in game and sends the bundle's "message" to the chat of its "chat_id".
     */
    public static void startIngameWithMessage(Context context, Bundle data) {
        // Saves the status first, so a sticky restart without an intent comes back in game.
        SharedPreferencesHelper.getDefault(context).edit()
                .putInt(SharedPreferencesHelper.MY_USER_STATUS_KEY, Utils.INGAME_STATUS).apply();
        ContextCompat.startForegroundService(context, new Intent(context, OnlineKeeperService.class)
                .putExtra(STATUS_KEY, Utils.INGAME_STATUS)
                .putExtra(MESSAGE_DATA_KEY, data));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        App.setOnlineKeeperService(this);
        // Unregistered in onDestroy, so the registration lasts as long as the service.
        AppWebSocket.getInstance(this).register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart after the process was killed comes without an intent: the saved status is used.
        int status = intent != null ? intent.getIntExtra(STATUS_KEY, Utils.OFFLINE_STATUS)
                : SharedPreferencesHelper.getDefault(this).getInt(SharedPreferencesHelper.MY_USER_STATUS_KEY, Utils.OFFLINE_STATUS);
        // The status reaches the socket before the offline check, so offline is sent too.
        AppWebSocket.getInstance(this).setStatus(status);
        if (status == Utils.OFFLINE_STATUS) {
            stopForeground(true);
            // START_NOT_STICKY keeps the system from restarting the stopped service.
            stopSelf();
            return START_NOT_STICKY;
        }
        // Runs on every command that is not offline, as startForegroundService requires.
        startForeground(NotificationSender.FOREGROUND_NOTIFICATION_ID, NotificationSender.getForegroundNotification(this));
        // Sticky restarts have no intent, so they never resend a message.
        Bundle data = intent != null ? intent.getBundleExtra(MESSAGE_DATA_KEY) : null;
        if (data != null) {
            ObjectNode message = new ObjectMapper().createObjectNode();
            // A missing bundle key gives a null value in the JSON.
            message.put("chat_id", data.getString("chat_id"));
            message.put("message", data.getString("message"));
            AppWebSocket.getInstance(this).sendMessage(message);
        }
        // START_STICKY lets the system restart the service with a null intent, which is handled
        // above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        AppWebSocket.getInstance(this).unregister(this);
        App.setOnlineKeeperService(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onMessage(WebSocketDecorator.Message message) {
        // Registered only to keep the socket open.
    }
}
