/*
 * Bus event carrying the new login state and whether the logout was forced.
 */
package valsarix.market.bus;

public class AuthorizationEvent {

    public final boolean isAuthorized;
    public final boolean isForcedLogout;
    public AuthorizationEvent(boolean isAuthorized) {
        // An ordinary authorization change is never treated as a forced logout.
        this(isAuthorized, false);
    }

    public AuthorizationEvent(boolean isAuthorized, boolean isForcedLogout) {
        this.isAuthorized = isAuthorized;
        this.isForcedLogout = isForcedLogout;
    }
}
