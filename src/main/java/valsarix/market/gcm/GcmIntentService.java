/*
 * Runs as an IntentService whose only work per intent is releasing the wake lock taken by
 * WakefulBroadcastReceiver. On Android O and later it creates the notification channel and enters
 * the foreground with id 1 as soon as it is created.
 */
package valsarix.market.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import valsarix.market.R;

public class GcmIntentService extends IntentService {
    public static final String TAG = GcmIntentService.class.getName();

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationSender.createNotificationChannel(this);

            final String CHANNEL_ID = getString(R.string.default_notification_channel_id);

            startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_stat_ic_notification)
                    .setAutoCancel(true)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                    .build());
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * The super call still queues the intent for onHandleIntent; START_STICKY asks the system to
     * recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        return START_STICKY;
    }
}
