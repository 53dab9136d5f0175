/*
 * Handles taps on the action buttons of chat notifications. Every received intent calls
 * AppRest.requestMessages for its chat id with no-op callbacks, then clears that chat's stored
 * lines and visible notification. The in-game action first starts the online keeper service with a
 * bundle holding the chat id and the preset write_ingame text; any other action goes straight to
 * the shared steps.
 */
package valsarix.market.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import valsarix.market.R;
import valsarix.market.components.services.OnlineKeeperService;
import valsarix.market.rest.AppRest;

public class ActionsBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_MARK_AS_READ = "valsarix.market.gcm.MARK_AS_READ";

    public static final String ACTION_INGAME_CHAT = "valsarix.market.gcm.INGAME_CHAT";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        final String chatId = intent.getStringExtra("chat_id");

        if (ACTION_INGAME_CHAT.equals(action)) {
            final Bundle data = new Bundle();
            data.putString("chat_id", chatId);
            data.putString("message", context.getString(R.string.write_ingame));
            OnlineKeeperService.startIngameWithMessage(context, data);
        }

        AppRest.requestMessages(chatId, messages -> {}, error -> {});
        NotificationSender.resetChatMessage(context, chatId);
    }
}
