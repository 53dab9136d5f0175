/*
 * Builds the settings screen: platform and language spinners for everyone, then, only for a
 * signed-in user, the notification switch, the password or credentials form, and sign-out. Each
 * spinner acts only when the chosen position differs from the saved value, which also ignores the
 * callback for the initial selection. hasPassword, taken from the session type, picks whether
 * showPasswordBlock shows the password block or the credentials block. Creating credentials flips
 * it, so the password form appears.
 */
package valsarix.market.components.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import java.util.Arrays;
import java.util.List;

import valsarix.market.AppDataManager;
import valsarix.market.R;
import valsarix.market.bus.BusProvider;
import valsarix.market.bus.RecreateEvent;
import valsarix.market.components.BaseFragmentActivity;
import valsarix.market.models.Utils;
import valsarix.market.rest.AppRest;
import valsarix.market.rest.BaseErrorListener;
import valsarix.market.utils.LocaleManager;
import valsarix.market.utils.SharedPreferencesHelper;
import valsarix.market.utils.ToastH;

/**
 * Platform and language for everyone; notifications, password and sign-out for a signed-in user. An
 * account signed in on the web ("jwt" session) has no password yet and gets the credentials form instead.
 */
public class SettingsActivity extends BaseFragmentActivity {

    /**
     * The platform spinner's positions index this array.
     */
    public String[] platforms;
    public List<String> languageCodes;
    public boolean hasPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitleText(getString(R.string.settings));

        platforms = getResources().getStringArray(R.array.platforms);
        Spinner platformSpinner = findViewById(R.id.platform_spinner);
        // Set with animate false, before the listener is attached.
        platformSpinner.setSelection(Utils.getPlatformPosition(this), false);
        platformSpinner.setOnItemSelectedListener(new OnSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only a choice other than the saved one counts.
                if (position != Utils.getPlatformPosition(SettingsActivity.this)) {
                    AppDataManager.changePlatform(platforms[position]);
                }
            }
        });

        languageCodes = Arrays.asList(getResources().getStringArray(R.array.language_codes));
        Spinner languageSpinner = findViewById(R.id.language_spinner);
        // An unknown saved language, where indexOf gives -1, falls back to the first entry.
        languageSpinner.setSelection(Math.max(0, languageCodes.indexOf(LocaleManager.getLanguage(this))), false);
        languageSpinner.setOnItemSelectedListener(new OnSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With an unknown saved language indexOf is -1, so any choice, position 0
                // included, counts as new.
                if (position != languageCodes.indexOf(LocaleManager.getLanguage(SettingsActivity.this))) {
                    onLanguageSelected(languageCodes.get(position));
                }
            }
        });

        // Signed-out users see only platform and language; the rest of onCreate is skipped, so the
        // signed-in listeners are never attached.
        if (!AppRest.isUserAuthorized()) {
            findViewById(R.id.signed_in_block).setVisibility(View.GONE);
            return;
        }

        SwitchCompat notifications = findViewById(R.id.notifications);
        notifications.setChecked(SharedPreferencesHelper.getDefault(this).getBoolean(SharedPreferencesHelper.NOTIFICATIONS_KEY));
        notifications.setOnCheckedChangeListener(this::onNotificationsChanged);

        // A session of type "jwt" gets the credentials form, and every other type gets the
        // password change form.
        hasPassword = !"jwt".equals(AppRest.behaviorMediator.getSession().getType());
        showPasswordBlock();
        findViewById(R.id.btn_change_password).setOnClickListener(this::onChangePasswordClicked);
        findViewById(R.id.btn_create_credentials).setOnClickListener(this::onCreateCredentialsClicked);
        findViewById(R.id.btn_sign_out).setOnClickListener(this::onSignOutClicked);
    }

    public final void showPasswordBlock() {
        findViewById(R.id.password_block).setVisibility(hasPassword ? View.VISIBLE : View.GONE);
        findViewById(R.id.credentials_block).setVisibility(hasPassword ? View.GONE : View.VISIBLE);
    }

    private void onLanguageSelected(String code) {
        // commit writes synchronously, so the new language is stored before anything is recreated.
        SharedPreferencesHelper.getDefault(this).edit().putString(LocaleManager.LANGUAGE_KEY, code).commit();
        AppDataManager.changeLanguage(this);
        // Asks subscribers to recreate so that they show the new language.
        BusProvider.post(new RecreateEvent());
    }

    private void onNotificationsChanged(CompoundButton button, boolean checked) {
        // Toggling registers or unregisters messaging at once; this method does not save the
        // switch state.
        if (checked) {
            AppDataManager.registerFirebaseCloudMessaging();
        } else {
            AppDataManager.unregisterFirebaseCloudMessaging();
        }
    }

    private void onChangePasswordClicked(View v) {
        EditText current = findViewById(R.id.current_password);
        EditText newPassword = findViewById(R.id.new_password);
        // The fields are cleared only on success; errors go to the default listener and leave them
        // filled.
        AppRest.changePassword(current.getText().toString(), newPassword.getText().toString(), response -> {
            current.setText("");
            newPassword.setText("");
            ToastH.show(R.string.password_changed);
        }, new BaseErrorListener());
    }

    private void onCreateCredentialsClicked(View v) {
        EditText email = findViewById(R.id.credentials_email);
        EditText password = findViewById(R.id.credentials_password);
        // The email is trimmed, but the password is sent as typed.
        AppRest.createCredentials(email.getText().toString().trim(), password.getText().toString(), response -> {
            ToastH.show(R.string.credentials_created);
            // The account now has a password, so the password block replaces the credentials form.
            hasPassword = true;
            showPasswordBlock();
        }, new BaseErrorListener());
    }

    private void onSignOutClicked(View v) {
        AppRest.logout();
        // Closes settings right after starting the logout.
        finish();
    }

    /**
     * Lets the spinner listeners implement only onItemSelected.
     */
    public abstract static class OnSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
