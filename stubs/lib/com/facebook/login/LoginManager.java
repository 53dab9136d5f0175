/*
 * Stand-in for com.facebook.login.LoginManager. Facebook's login SDK up to 5.x is built on the pre-AndroidX
 * appcompat-v7, which can't join this AndroidX build; the later AndroidX releases need the
 * Facebook SDK initialised with a Facebook application id and contact Facebook's servers as they start, and neither
 * an application id nor those servers are to be had here. The app has no Facebook sign-in of its own: AppRest only
 * signs the Facebook session out with the app's own sign-out, so this keeps that one call: logOut() forgets the
 * Facebook sign-in, of which this build holds none.
 */
package com.facebook.login;

public class LoginManager {

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    /**
     * Empty in this stub, unlike Facebook's LoginManager, which clears the current access token
     * and profile.
     */
    public void logOut() {
    }
}
