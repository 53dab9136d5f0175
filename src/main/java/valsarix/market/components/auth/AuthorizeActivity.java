/*
 * Signs a user in by one of four routes, all ending in onSignedIn: e-mail login, registration
 * after an info dialog, or web sign-in in a dialog whose token redirect goes to AppRest.redirect.
 * Every request first starts the loading state, and the shared errorListener stops it on any
 * failure. On success loading stops only after the profile has loaded; then an AuthorizationEvent
 * is posted and the screen closes. Password restore shares the error listener but handles its own
 * success.
 */
package valsarix.market.components.auth;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.norrivex.Session;

import valsarix.market.ActionHelper;
import valsarix.market.AppDataManager;
import valsarix.market.R;
import valsarix.market.bus.AuthorizationEvent;
import valsarix.market.bus.BusProvider;
import valsarix.market.components.BaseFragmentActivity;
import valsarix.market.dialogs.WebViewDialog;
import valsarix.market.rest.AppRest;
import valsarix.market.rest.BaseErrorListener;
import valsarix.market.utils.ToastH;

/**
 * Sign in with e-mail and password, sign up, restore the password, and web sign-in: the web page ends
 * on a redirect that carries the token in its `authorization` parameter.
 */
public class AuthorizeActivity extends BaseFragmentActivity {

    public EditText emailEdit;
    public EditText passwordEdit;

    /**
     * One listener serves every request, so a failure always clears the loading state before the
     * base class handles the error.
     */
    public final BaseErrorListener errorListener = new BaseErrorListener() {
        @Override
        public void onError(com.norrivex.Error error) {
            stopLoading();
            super.onError(error);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorize);
        setTitleText(getString(R.string.sign_in));

        emailEdit = findViewById(R.id.email);
        passwordEdit = findViewById(R.id.password);
        findViewById(R.id.btn_sign_in).setOnClickListener(this::onSignInClicked);
        findViewById(R.id.btn_sign_up).setOnClickListener(this::onSignUpClicked);
        findViewById(R.id.btn_restore).setOnClickListener(this::onRestoreClicked);
        findViewById(R.id.btn_steam).setOnClickListener(v -> onWebSignInClicked(AppRest.STEAM_AUTH_URL));
        findViewById(R.id.btn_xbox).setOnClickListener(v -> onWebSignInClicked(AppRest.XBOX_AUTH_URL));
        findViewById(R.id.btn_ps).setOnClickListener(v -> onWebSignInClicked(AppRest.PS_AUTH_URL));
    }

    /**
     * The e-mail is trimmed, but the password is taken exactly as typed, so leading or trailing
     * spaces count as part of it.
     */
    private String email() {
        return emailEdit.getText().toString().trim();
    }

    private String password() {
        return passwordEdit.getText().toString();
    }

    /**
     * Says which field is empty, if any.
     */
    private boolean hasEmailAndPassword() {
        // The e-mail is checked first, so when both fields are empty only the e-mail prompt
        // appears.
        if (TextUtils.isEmpty(email())) {
            ToastH.show(R.string.enter_email);
            return false;
        }
        if (TextUtils.isEmpty(password())) {
            ToastH.show(R.string.enter_password);
            return false;
        }
        return true;
    }

    private void onSignInClicked(View v) {
        if (hasEmailAndPassword()) {
            startLoading();
            // Both fields are read again here rather than kept from the check; the values are the
            // same because nothing runs in between.
            AppRest.login(email(), password(), this::onSignedIn, errorListener);
        }
    }

    /**
     * Registration goes ahead only when the user confirms the info dialog. Declining starts no
     * loading and sends no request.
     */
    private void onSignUpClicked(View v) {
        if (hasEmailAndPassword()) {
            ActionHelper.showAuthorizeInfoDialog(this, new ActionHelper.OnDialogChooseListener() {
                @Override
                public void onPositive() {
                    startLoading();
                    // AuthorizeActivity.this is needed because inside the anonymous listener
                    // `this` is the listener.
                    AppRest.registration(email(), password(), AuthorizeActivity.this::onSignedIn, errorListener);
                }

                @Override
                public void onNegative() {
                }
            });
        }
    }

    private void onRestoreClicked(View v) {
        // Restore needs only the e-mail, so the password field is not checked.
        if (TextUtils.isEmpty(email())) {
            ToastH.show(R.string.enter_email);
            return;
        }
        startLoading();
        // This success path does not go through onSignedIn, so it must stop loading itself, and
        // the user stays on this screen.
        AppRest.restorePassword(email(), response -> {
            stopLoading();
            ToastH.show(R.string.restore_password_sent);
        }, errorListener);
    }

    private void onWebSignInClicked(String url) {
        ActionHelper.showSocialAuthorizeInfoDialog(this, new ActionHelper.OnDialogChooseListener() {
            @Override
            public void onPositive() {
                openWebSignIn(url);
            }

            @Override
            public void onNegative() {
            }
        });
    }

    /**
     * Every URL the web view navigates to passes through this client, which watches for the
     * redirect that carries the token.
     */
    public final void openWebSignIn(String url) {
        WebViewDialog dialog = new WebViewDialog(this);
        dialog.getWebViewLight().setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String redirectUrl) {
                Uri uri = Uri.parse(redirectUrl);
                // Any URL without the token parameter, including the sign-in pages themselves,
                // returns false so the web view loads it as usual.
                if (uri.getQueryParameter(AppRest.ACCESS_TOKEN_KEY) == null) {
                    return false;
                }
                // The dialog closes before the token request. Returning true keeps the web view
                // from loading the redirect target itself.
                dialog.dismiss();
                startLoading();
                AppRest.redirect(uri, AuthorizeActivity.this::onSignedIn, errorListener);
                return true;
            }
        });
        dialog.show(url);
    }

    /**
     * The session argument is not read here. Loading stays on until the profile arrives, so the
     * screen closes only after the profile has loaded, and push messaging is registered after
     * that.
     */
    private void onSignedIn(Session session) {
        AppDataManager.loadMyProfile(user -> {
            stopLoading();
            AppDataManager.registerFirebaseCloudMessaging();
            // Subscribers learn of the sign-in before this screen finishes.
            BusProvider.post(new AuthorizationEvent(true));
            finish();
        });
    }
}
