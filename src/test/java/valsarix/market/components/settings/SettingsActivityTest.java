/*
 * Tests the settings screen against the stub server. It covers the platform and language spinners,
 * and the notifications switch that registers or removes the device's push token. It also covers
 * password change, sign-out, and creating e-mail credentials for an account signed in by token.
 * `screen` builds a fresh activity each time, so visibility reflects the current session.
 */
package valsarix.market.components.settings;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import valsarix.market.*;
import valsarix.market.rest.AppRest;
import valsarix.market.utils.LocaleManager;

import static org.junit.Assert.*;

public class SettingsActivityTest extends MarketTestCase {

    private SettingsActivity screen() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static void type(SettingsActivity s, int id, String text) {
        ((EditText) s.findViewById(id)).setText(text);
    }

    @Test
    public void platformLanguageAndNotifications() throws Exception {
        // Firebase's statics outlive earlier tests' App: start it on this one, holding the token its servers gave before.
        FirebaseApp.clearInstancesForTest();
        // Clears FirebaseMessaging's static store by reflection, so the new instance reads stored
        // data afresh.
        Field store = FirebaseMessaging.class.getDeclaredField("store");
        store.setAccessible(true);
        store.set(null, null);
        FirebaseApp.initializeApp(app);
        // Seeds the app-id preferences with token fcm-1 and a current timestamp. This token is the
        // one the server later receives.
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit().putString("|T|000000000000|*", new JSONObject()
                .put("token", "fcm-1").put("timestamp", System.currentTimeMillis()).put("appVersion", "0").toString()).commit();
        signIn("kestrel@mail.example", "kestrel-pass");
        SettingsActivity s = screen();
        ((Spinner) s.findViewById(R.id.platform_spinner)).setSelection(1);
        ((Spinner) s.findViewById(R.id.language_spinner)).setSelection(2);
        assertTrue(settle(() -> "ps4".equals(AppDataManager.getPlatform(app)) && "de".equals(LocaleManager.getLanguage(app))));
        assertEquals("de", AppRest.behaviorMediator.getHeaders().get("Language"));
        SwitchCompat notifications = s.findViewById(R.id.notifications);
        // Each turn of the switch adds or removes the one push token entry on the server, and
        // logout removes it too.
        notifications.setChecked(true);
        assertTrue(settle(() -> server.getPushTokens().size() == 1));
        assertEquals("[{\"user\":\"kestrel\",\"device\":\"android\",\"push_token\":\"fcm-1\"}]", server.getPushTokens().toString());
        notifications.setChecked(false);
        assertTrue(settle(() -> server.getPushTokens().size() == 0));
        notifications.setChecked(true);
        assertTrue(settle(() -> server.getPushTokens().size() == 1));
        AppRest.logout();
        assertTrue(settle(() -> server.getPushTokens().size() == 0 && !AppRest.isUserAuthorized()));
    }

    @Test
    public void changePasswordOrCreateCredentialsAndSignOut() {
        signIn("kestrel@mail.example", "kestrel-pass");
        SettingsActivity s = screen();
        // An account signed in by password shows no credentials block.
        assertEquals(View.GONE, s.findViewById(R.id.credentials_block).getVisibility());
        type(s, R.id.current_password, "kestrel-pass");
        type(s, R.id.new_password, "kestrel-new");
        s.findViewById(R.id.btn_change_password).performClick();
        assertTrue(settle(() -> s.getString(R.string.password_changed).equals(ShadowToast.getTextOfLatestToast())));
        // Sign-out finishes the screen at once and the session ends. A new screen then hides the
        // signed-in block.
        s.findViewById(R.id.btn_sign_out).performClick();
        assertTrue(s.isFinishing());
        assertTrue(settle(() -> !AppRest.isUserAuthorized()));
        assertEquals(View.GONE, screen().findViewById(R.id.signed_in_block).getVisibility());
        // The changed password now signs in.
        signIn("kestrel@mail.example", "kestrel-new");
        assertTrue(AppRest.isUserAuthorized());
        AppRest.logout();
        // A token sign-in gives an account without a password. Creating credentials makes the
        // password block visible.
        AppRest.redirect(server.issueToken("quill"), session -> { }, error -> { });
        SettingsActivity q = screen();
        assertEquals(View.GONE, q.findViewById(R.id.password_block).getVisibility());
        type(q, R.id.credentials_email, "quill@mail.example");
        type(q, R.id.credentials_password, "quill-pass");
        q.findViewById(R.id.btn_create_credentials).performClick();
        assertTrue(settle(() -> q.getString(R.string.credentials_created).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, q.findViewById(R.id.password_block).getVisibility());
    }
}
