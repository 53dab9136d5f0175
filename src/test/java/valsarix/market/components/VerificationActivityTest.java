/*
 * Checks the account verification screen after a fresh registration. It shows the user's check
 * code and copies it to the clipboard on tap. Once the stub server marks the user verified, a
 * pause and resume makes the screen finish with a toast and one notification.
 */
package valsarix.market.components;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import valsarix.market.*;
import valsarix.market.dao.User;
import valsarix.market.rest.AppRest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class VerificationActivityTest extends MarketTestCase {

    @Test
    public void showsAndCopiesTheCodeAndClosesOnceConfirmed() {
        AppRest.registration("newbie@mail.example", "newbie-pass", s -> AppDataManager.loadMyProfile(null), e -> { });
        assertTrue(settle(() -> AppDataManager.getMyUser() != null));
        User before = AppDataManager.getMyUser();
        ActivityController<VerificationActivity> controller = Robolectric.buildActivity(VerificationActivity.class).setup();
        VerificationActivity screen = controller.get();
        TextView code = screen.findViewById(R.id.your_verification_code);
        assertEquals(before.getCheckCode(), code.getText().toString());
        code.performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals(before.getCheckCode(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A new user object shows the screen reloaded the profile itself. Still unconfirmed at
        // that point, the screen must not finish yet.
        assertTrue(settle(() -> AppDataManager.getMyUser() != before));
        assertFalse(screen.isFinishing());
        server.verify("newbie");
        // Pausing and resuming makes the screen check again, and this time it sees the verified
        // account.
        controller.pause().resume();
        assertTrue(settle(screen::isFinishing));
        assertEquals(app.getString(R.string.account_confirmed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
        controller.pause();
    }
}
