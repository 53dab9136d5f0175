/*
 * Exercises the sign-in screen against the stub server. `screen` builds it with the e-mail and
 * password fields filled, and results are read from toasts, from whether the activity finishes and
 * from the stored user. The tests cover refused and empty input, sign-up through a confirming
 * dialog, password restore, and web sign-in through a dialog's web view whose redirect carries a
 * token. They also check whether a saved session survives a restart.
 */
package valsarix.market.components.auth;

import android.view.View;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StartApp;
import valsarix.market.*;
import valsarix.market.dialogs.WebViewDialog;
import valsarix.market.rest.AppRest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AuthorizeActivityTest extends MarketTestCase {

    private AuthorizeActivity screen(String email, String password) {
        AuthorizeActivity a = Robolectric.buildActivity(AuthorizeActivity.class).setup().get();
        a.emailEdit.setText(email);
        a.passwordEdit.setText(password);
        return a;
    }

    /**
     * Compares with the latest toast. It is false when no toast was shown yet, since equals on
     * null is false.
     */
    private static boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInShowsTheServersRefusalAndEmptyFieldsSendNothing() {
        AuthorizeActivity a = screen("kestrel@mail.example", "wrong-pass");
        a.findViewById(R.id.btn_sign_in).performClick();
        assertTrue(settle(() -> toast("Wrong e-mail or password")));
        assertFalse(a.isFinishing() || AppRest.isUserAuthorized());
        // An empty password and a blank e-mail are caught locally. The toast appears without
        // settling and the loading view stays gone, so no request was sent.
        a.passwordEdit.setText("");
        a.findViewById(R.id.btn_sign_in).performClick();
        assertTrue(toast(a.getString(R.string.enter_password)));
        a.emailEdit.setText(" ");
        a.findViewById(R.id.btn_sign_up).performClick();
        assertTrue(toast(a.getString(R.string.enter_email)));
        assertEquals(View.GONE, a.findViewById(R.id.loading_view).getVisibility());
        a.emailEdit.setText("kestrel@mail.example");
        a.passwordEdit.setText("kestrel-pass");
        a.findViewById(R.id.btn_sign_in).performClick();
        assertTrue(settle(a::isFinishing));
        assertEquals("kestrel", AppDataManager.getMyUser().getName());
    }

    @Test
    public void signUpAndRestorePassword() {
        AuthorizeActivity a = screen("newbie@mail.example", "newbie-pass");
        a.findViewById(R.id.btn_sign_up).performClick();
        // Sign-up asks for confirmation in a dialog before registering, and the new account starts
        // unconfirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertTrue(settle(a::isFinishing));
        assertEquals("newbie", AppDataManager.getMyUser().getName());
        assertFalse(AppDataManager.isMyUserConfirmed());
        AuthorizeActivity b = screen("kestrel@mail.example", "");
        b.findViewById(R.id.btn_restore).performClick();
        assertTrue(settle(() -> toast(b.getString(R.string.restore_password_sent))));
    }

    @Test
    public void webSignInTakesTheRedirectToken() {
        AuthorizeActivity a = screen("", "");
        a.findViewById(R.id.btn_steam).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        WebViewDialog web = (WebViewDialog) ShadowDialog.getLatestDialog();
        assertEquals(AppRest.STEAM_AUTH_URL, shadowOf(web.webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(web.webView).getWebViewClient();
        // The client lets pages without an authorization parameter load normally. It intercepts
        // the redirect whose query holds a token issued by the stub server, then signs in as that
        // token's user.
        assertFalse(client.shouldOverrideUrlLoading(web.webView, "https://tradehub.example/auth/steam/next"));
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "https://tradehub.example/app?authorization=" + server.issueToken("quill")));
        assertTrue(settle(a::isFinishing));
        assertEquals("quill", AppDataManager.getMyUser().getName());
    }

    /**
     * Drops the cached mediator and user, points a fresh mediator at the stub server over plain
     * http, and runs LaunchActivity the way a cold start would.
     */
    private void restart() {
        AppRest.behaviorMediator = null;
        AppDataManager.myUser = null;
        AppRest.getBehaviorMediator(app).setScheme("http://");
        AppRest.behaviorMediator.setDomain(server.getDomain());
        Robolectric.buildActivity(LaunchActivity.class).setup();
    }

    @Test
    public void savedSessionSurvivesRestartUnlessTheServerEndedIt() throws Exception {
        AppRest.registration("newbie@mail.example", "newbie-pass", s -> { }, e -> { });
        settle(AppRest::isUserAuthorized);
        server.verify("newbie");
        restart();
        assertTrue(settle(AppDataManager::isMyUserConfirmed));
        // A replacement stub server does not know the saved token, so after the restart the app
        // must be signed out with no user.
        server.shutdown();
        server = StartApp.startServer();
        restart();
        assertTrue(settle(() -> !AppRest.isUserAuthorized() && AppDataManager.getMyUser() == null));
    }
}
