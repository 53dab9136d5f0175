/*
 * Debug-only logging switched by the flag; a null text is logged as "null".
 */
package com.norrivex.utils;

import android.util.Log;

public class L {

    public static volatile boolean debug;

    public static void log(String tag, String text) {
        if (debug)
            Log.d(tag, String.valueOf(text));
    }
}
