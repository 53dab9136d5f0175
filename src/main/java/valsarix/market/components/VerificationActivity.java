/*
 * Shows the signed-in user's check code with instructions, copies the code when it is tapped, and
 * closes once the account is confirmed or no longer authorized. While the screen is resumed, a
 * timer checks at once and then every minute. When the account is still unconfirmed, the timer
 * reloads the profile on the UI thread; onPause stops it.
 */
package valsarix.market.components;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import valsarix.market.AppDataManager;
import valsarix.market.R;
import valsarix.market.dao.User;
import valsarix.market.rest.AppRest;
import valsarix.market.utils.ToastH;

public class VerificationActivity extends BaseFragmentActivity {

    /**
     * A cancelled Timer cannot schedule again, so onResume creates a new one each time and onPause
     * cancels it.
     */
    private Timer refreshTimer = new Timer();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        setTitle(R.string.verification);

        // Without a signed-in user, the code and instruction views keep what the layout gives
        // them.
        if (AppDataManager.getMyUser() != null) {
            TextView yourVerificationCode = findViewById(R.id.your_verification_code);
            yourVerificationCode.setText(AppDataManager.getMyUser().getCheckCode());
            yourVerificationCode.setOnClickListener(this::copyVerificationCode);

            String instr = String.format(getString(R.string.verification_account_instruction),
                    AppDataManager.getMyUser().getCheckCode());
            TextView verificationInstruction = findViewById(R.id.verification_account_instruction);
            verificationInstruction.setText(instr);
            // Makes any web address in the instruction text clickable.
            Linkify.addLinks(verificationInstruction, Linkify.WEB_URLS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshTimer.cancel();
        refreshTimer.purge();
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {

            public void run() {
                // Runs on the timer's own thread; only the profile load is posted to the UI
                // thread.
                if (!AppRest.isUserAuthorized() || AppDataManager.isMyUserConfirmed()) {
                    finish();
                } else {
                    VerificationActivity.this.runOnUiThread(this::loadProfile);
                }
            }

            private void loadProfile() {
                AppDataManager.loadMyProfile((User user) -> {
                    onProfileLoaded(user);
                });
            }

            private void onProfileLoaded(User user) {
                // Closes as soon as the refreshed profile is confirmed, rather than waiting for
                // the next tick's check.
                if (AppDataManager.isMyUserConfirmed()) {
                    finish();
                }
            }
        }, 0, TimeUnit.MINUTES.toMillis(1));
    }


    private void copyVerificationCode(View v) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(getString(R.string.your_verification_code), AppDataManager.getMyUser().getCheckCode());
        // The toast is shown only when a clipboard service was found and the code was copied.
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            ToastH.show("Copied: " + AppDataManager.getMyUser().getCheckCode(), Toast.LENGTH_LONG);
        }
    }
}
