/*
 * Receives Firebase pushes and token refreshes. When the app is not active, a push becomes a
 * system notification that opens LaunchActivity with every data pair as an extra. When the app is
 * active, only chat pushes are handled: each is turned into a Message and posted on the event bus
 * from the main thread. A refreshed token is passed straight to AppRest.registerGCM for
 * registration.
 */
package valsarix.market.gcm;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.Map;

import valsarix.market.App;
import valsarix.market.LaunchActivity;
import valsarix.market.bus.BusProvider;
import valsarix.market.bus.OnNewMessageChatEvent;
import valsarix.market.dao.Message;
import valsarix.market.rest.AppRest;
import valsarix.market.rest.BaseListener;

public class AppFirebaseMessagingService extends FirebaseMessagingService {
    public Handler handler = new Handler(Looper.getMainLooper());

    public final void logTaskDone() {
        Log.d("AppFirebaseMsgService", "Short lived task is done.");
    }

    /**
     * Title and body come from the notification payload when present, otherwise from the data keys
     * header and body; an empty title shows nothing. Chat pushes are grouped by their data id,
     * while all others go through send with a null tag, share notification id 0 and replace one
     * another.
     */
    public final void showNotification(RemoteMessage remoteMessage) {
        final Intent intent = new Intent(this, LaunchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        for (Map.Entry<String, String> pair : remoteMessage.getData().entrySet()) {
            intent.putExtra(pair.getKey(), pair.getValue());
        }

        final String type = intent.getStringExtra("type");

        String title = "";
        String message = "";

        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            message = remoteMessage.getNotification().getBody();
        } else if (remoteMessage.getData().containsKey("header")) {
            title = remoteMessage.getData().get("header");
            message = remoteMessage.getData().get("body");
        }
        if (!TextUtils.isEmpty(title)) {
            if ("chat".equals(type)) {
                NotificationSender.sendChatMessage(
                        this,
                        intent.getStringExtra("id"),
                        title,
                        message,
                        intent);
            } else {
                NotificationSender.send(
                        this,
                        null,
                        title,
                        message,
                        intent);
            }
        }
    }

    public final void registerToken(String token) {
        AppRest.registerGCM(token, new BaseListener());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage.getData().size() > 0) {
            logTaskDone();
        }

        if (!App.isActive()) {
            showNotification(remoteMessage);
        } else if ("chat".equals(remoteMessage.getData().get("type"))) {
            final String chatId = remoteMessage.getData().get("id");
            final Message message = new Message();
            message.setCreated(new Date());
            message.setChatId(chatId);

            // Html.fromHtml drops the markup so the bus gets plain text; with no notification body
            // setText is skipped.
            if (remoteMessage.getNotification() != null && remoteMessage.getNotification().getBody() != null) {
                message.setText(Html.fromHtml(remoteMessage.getNotification().getBody()).toString());
            }

            // onMessageReceived runs on a background thread, so the bus post is handed to the main
            // looper.
            handler.post(()-> {
                BusProvider.post(new OnNewMessageChatEvent("@WS/chats/NEW_MESSAGE", message));
            });
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d("AppFirebaseMsgService", "Refreshed token: " + token);
        registerToken(token);
    }
}
