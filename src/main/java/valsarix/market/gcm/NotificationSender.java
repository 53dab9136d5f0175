/*
 * Builds and posts the app's system notifications. createBuilder supplies the shared look and tap
 * intent used by send for one-off alerts and by sendChatMessage for per-chat inbox notifications,
 * while getForegroundNotification builds a quiet status notification on the low-importance
 * channel. Chat notifications keep their recent lines in the SharedPreferences file wmarket.gcm
 * under chat:<id>. That same key, hashed by IdUtils.stringToNumber, is the notification id, which
 * lets resetChatMessage clear the buffer and the notification together.
 */
package valsarix.market.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import org.json.JSONArray;
import org.json.JSONException;

import valsarix.market.App;
import valsarix.market.AppDataManager;
import valsarix.market.LaunchActivity;
import valsarix.market.R;
import valsarix.market.models.Utils;
import valsarix.market.utils.IdUtils;
import valsarix.market.utils.SharedPreferencesHelper;

public class NotificationSender {

    public static final int FOREGROUND_NOTIFICATION_ID = 6001;

    /**
     * Returns a builder with icon, sound, vibration and tap intent but no title or text, so
     * callers must add the content. On O and later the channel is created before the caller posts,
     * because notifications sent to a missing channel are not shown.
     */
    public static NotificationCompat.Builder createBuilder(Context context, Intent intent) {
        // FLAG_ONE_SHOT lets this pending intent be sent only once. Intents that differ only in
        // extras share one pending intent, so the request code follows the whole intent.
        final PendingIntent pendingIntent = PendingIntent.getActivity(
                context, IdUtils.stringToNumber(intent.toUri(0)),
                intent, PendingIntent.FLAG_ONE_SHOT);
        final String CHANNEL_ID = context.getString(R.string.default_notification_channel_id);
        final Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationSender.createNotificationChannel(context);
        }
        return builder;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createNotificationChannel(Context context) {
        final String CHANNEL_ID = context.getString(R.string.default_notification_channel_id);
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                "Valsarix market",
                NotificationManager.IMPORTANCE_HIGH);

        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager notificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createNotificationChannelLow(@NonNull Context context) {
        final String CHANNEL_ID = context.getString(R.string.default_notification_channel_low_id);
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                "Valsarix market",
                NotificationManager.IMPORTANCE_LOW);

        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * The title is the current user's name, or the unknown_tenno string when there is no user or
     * the name is empty. The text is the statuses array entry at the stored status, which defaults
     * to Utils.OFFLINE_STATUS, so the stored value must be a valid index into that array.
     * setOnlyAlertOnce keeps a re-posted rebuild from sounding again.
     */
    public static Notification getForegroundNotification(Context context) {
        Intent resultIntent = new Intent(context, LaunchActivity.class);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
        // extras each time.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context, 0,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final SharedPreferences sp = SharedPreferencesHelper.getDefault(context);
        final int currentStatus = sp.getInt(SharedPreferencesHelper.MY_USER_STATUS_KEY, Utils.OFFLINE_STATUS);

        String name = AppDataManager.getMyUser() != null && !TextUtils.isEmpty(AppDataManager.getMyUser().getName()) ? AppDataManager.getMyUser().getName() : context.getString(R.string.unknown_tenno);
        String status = context.getResources().getStringArray(R.array.statuses)[currentStatus];

        final String CHANNEL_ID = context.getString(R.string.default_notification_channel_low_id);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icn_tabbar_orders_active)
                .setContentTitle(name)
                .setContentText(status)
                .setOnlyAlertOnce(true)
                .setContentIntent(resultPendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationSender.createNotificationChannelLow(context);
        }

        return builder.build();
    }

    /**
     * A null context returns early; otherwise the buffer entry is dropped and the notification
     * cancelled, both keyed by chat:<id>, so the next chat message starts a fresh list.
     */
    public static void resetChatMessage(Context context, String chatId) {
        if (context == null) {
            return;
        }
        final String key = "chat:" + chatId;
        final SharedPreferences messageBuffers = SharedPreferencesHelper.get(context, "wmarket.gcm");
        messageBuffers.edit().remove(key).apply();

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(IdUtils.stringToNumber(key));
    }

    /**
     * An empty title or message falls back to the app name or the new_message string, and the
     * message may hold HTML. A null or empty tag posts with id 0, so such notifications replace
     * each other, while a tag gets its own hashed id.
     */
    public static void send(Context context, String tag, String title, String message, Intent resultIntent) {
        title = TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title;
        message = TextUtils.isEmpty(message) ? context.getString(R.string.new_message) : message;

        NotificationCompat.Builder builder = NotificationSender
                .createBuilder(context, resultIntent)
                .setContentTitle(title)
                .setContentText(Html.fromHtml(message));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(TextUtils.isEmpty(tag) ? 0 : IdUtils.stringToNumber(tag), builder.build());
    }

    public static void sendChatMessage(Context context, String id, String title, String message, Intent resultIntent) {
        final String key = "chat:" + id;
        // The vibrate pattern alternates off and on durations in milliseconds, starting with an
        // off delay.
        NotificationCompat.Builder builder = NotificationSender
                .createBuilder(context, resultIntent)
                .setContentTitle(title)
                .setVibrate(new long[]{1000,1000,1000,1000,1000});

        // The buffer keeps at most five lines: with five stored, the oldest is removed, leaving
        // four, and the new message brings it back to five. If the stored text is not valid JSON,
        // the parse fails and buffer stays the empty array, so only the new message is kept.
        JSONArray buffer = new JSONArray();
        final SharedPreferences messageBuffers = SharedPreferencesHelper.get(context, "wmarket.gcm");

        if (messageBuffers.contains(key)) {
            try {
                buffer = new JSONArray(messageBuffers.getString(key, "[]"));
                if (buffer.length() > 4) {
                    buffer.remove(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        buffer.put(message);
        messageBuffers.edit().putString(key, buffer.toString()).apply();

        /** BEGIN mark as read action */
        Intent actionIntent = new Intent(context, ActionsBroadcastReceiver.class);
        actionIntent.setAction("valsarix.market.gcm.MARK_AS_READ");
        actionIntent.putExtra("chat_id", id);

        // Its action differs from the in-game intent below, so the two pending intents stay
        // distinct. The chat's request code keeps each chat's own chat_id.
        PendingIntent markAsReadIntent = PendingIntent.getBroadcast(context, IdUtils.stringToNumber(key), actionIntent, 0);
        builder.addAction(0, context.getString(R.string.mark_as_read), markAsReadIntent);
        /** END mark as read action */

        final NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        // Lines are added oldest first; an entry that cannot be read as a string is logged and
        // skipped.
        for (int i = 0; i < buffer.length(); i++) {
            try {
                style.addLine(buffer.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        builder.setStyle(style);

        /** BEGIN in-game invite action */
        final Intent actionIntentInGame = new Intent(context, ActionsBroadcastReceiver.class);
        actionIntentInGame.setAction("valsarix.market.gcm.INGAME_CHAT");
        actionIntentInGame.putExtra("chat_id", id);

        PendingIntent inGameInviteIntent = PendingIntent.getBroadcast(context, IdUtils.stringToNumber(key), actionIntentInGame, 0);
        builder.addAction(0, context.getString(R.string.write_ingame), inGameInviteIntent);
        /** END in-game invite action*/

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This is the same id that resetChatMessage cancels, so each new message updates the
        // chat's single notification instead of adding another.
        notificationManager.notify(IdUtils.stringToNumber(key), builder.build());
    }
}
