/*
 * Stand-in for com.afollestad.materialdialogs.Theme. The served material-dialogs core 0.9.6.0 is built on the
 * pre-AndroidX appcompat-v7 27, whose resources clash with AndroidX's in one aapt run and whose classes take
 * android.support types. Written from the app's callers: LIGHT shows the dialog with the
 * AppCompat light alert dialog theme.
 */
package com.afollestad.materialdialogs;

public enum Theme {
    /**
     * Has no DARK constant, unlike the library's Theme.
     */
    LIGHT
}
