/*
 * Makes a GestureDetector report true for a tap's up event; other callbacks keep
 * SimpleOnGestureListener's false.
 */
package com.evvozo.taoyuanairport.flights;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return true;
    }

    SingleTapListener() {
    }
}
