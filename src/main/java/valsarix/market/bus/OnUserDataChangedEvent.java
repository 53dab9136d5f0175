/*
 * Bus event carrying the user whose data changed.
 */
package valsarix.market.bus;

import valsarix.market.dao.User;

public class OnUserDataChangedEvent {

    public final User user;

    public OnUserDataChangedEvent(User user) {
        this.user = user;
    }
}
