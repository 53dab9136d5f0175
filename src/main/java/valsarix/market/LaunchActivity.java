/*
 * Entry screen that starts the data refresh, passes a chat id from push extras on to the main
 * screen, and closes itself.
 */
package valsarix.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import valsarix.market.components.main.MainActivity;
import valsarix.market.rest.AppRest;

/**
 * The launcher. Refreshes the session, profile, catalogue and billing state, then opens the main
 * screen. A push intent carries its data pairs as extras; "type" = "chat" with an "id" opens that
 * chat there.
 */
public class LaunchActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppRest.updateInitialData(this);

        Intent intent = new Intent(this, MainActivity.class);
        // An already running main screen is brought up again and gets the chat through onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        String chatId = getIntent().getStringExtra("id");
        // Missing extras read as null; the equals check and isEmpty both reject null, so the main
        // screen opens without a chat.
        if ("chat".equals(getIntent().getStringExtra("type")) && !TextUtils.isEmpty(chatId)) {
            intent.putExtra(MainActivity.CHAT_ID_KEY, chatId);
        }
        startActivity(intent);
        // finish removes the launcher, so pressing back on the main screen does not return here.
        finish();
    }
}
