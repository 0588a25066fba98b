/*
 * Logs a failed extra download under the FlightDetails tag; the stateless INSTANCE can be shared
 * by every caller.
 */
package com.evvozo.taoyuanairport.details;

import android.util.Log;

import rx.functions.Action1;

final class ErrorLogAction implements Action1<Throwable> {

    public static final ErrorLogAction INSTANCE = new ErrorLogAction();

    @Override
    public final void call(Throwable e) {
        Log.e("FlightDetails", "Failed to download extra", e);
    }
}
