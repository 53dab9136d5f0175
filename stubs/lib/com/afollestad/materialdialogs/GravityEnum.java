/*
 * Stand-in for com.afollestad.materialdialogs.GravityEnum. The served material-dialogs core 0.9.6.0 is built on the
 * pre-AndroidX appcompat-v7 27, whose resources clash with AndroidX's in one aapt run and whose classes take
 * android.support types. Written from the app's callers: where a dialog's title, items or
 * buttons sit.
 */
package com.afollestad.materialdialogs;

import android.view.Gravity;

public enum GravityEnum {
    START(Gravity.START | Gravity.CENTER_VERTICAL),
    /**
     * There is no END constant, unlike the library's GravityEnum, which also has END.
     */
    CENTER(Gravity.CENTER);

    private final int gravity;

    GravityEnum(int gravity) {
        this.gravity = gravity;
    }

    int getGravityInt() {
        return gravity;
    }
}
