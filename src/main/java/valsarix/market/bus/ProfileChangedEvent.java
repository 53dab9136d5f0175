/*
 * Creating the event with an old and a new user compares their verification flags. When the
 * account has just turned verified, it posts a notification that opens LaunchActivity and shows a
 * toast. The no-argument constructor does no check.
 */
package valsarix.market.bus;

import android.content.Intent;

import valsarix.market.App;
import valsarix.market.LaunchActivity;
import valsarix.market.R;
import valsarix.market.dao.User;
import valsarix.market.gcm.NotificationSender;
import valsarix.market.utils.ToastH;

public class ProfileChangedEvent {

    public ProfileChangedEvent() {
    }

    /**
     * The notification title is the app name and the user's name; CLEAR_TOP brings an existing
     * LaunchActivity forward instead of stacking a new one.
     */
    public final void notifyAccountConfirmed(User me) {
        String title = App.getContext().getString(R.string.app_name) +
                ": " + me.getName();
        String text = App.getContext().getString(R.string.account_confirmed);
        Intent intent = new Intent(App.getContext(), LaunchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationSender.send(App.getContext(), "212", title,
                text, intent);
        ToastH.show(R.string.account_confirmed);
    }

    public ProfileChangedEvent(User oldUser, User newUser) {
        // With no old user there is nothing to compare, so no notice is sent; newUser must be
        // non-null whenever oldUser is not.
        if (oldUser != null) {
            // Compares by reference against Boolean.FALSE and Boolean.TRUE, so a null flag on
            // either side never triggers the notice.
            if (oldUser.getVerification() == Boolean.FALSE
                    && newUser.getVerification() == Boolean.TRUE) {
                notifyAccountConfirmed(newUser);
            }
        }
    }
}
