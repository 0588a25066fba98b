/*
 * Thin wrapper that forwards info messages to Android's Log.i.
 */
package com.evvozo.taoyuanairport.b;

import android.util.Log;

public final class Logger {


    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
