/*
 * Stand-in for com.afollestad.materialdialogs.DialogAction. The served material-dialogs core 0.9.6.0 is built on the
 * pre-AndroidX appcompat-v7 27, whose resources clash with AndroidX's in one aapt run and whose classes take
 * android.support types. Written from the app's callers: which button of a MaterialDialog
 * was pressed.
 */
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
