/*
 * Turns taps on RecyclerView rows into onFlightClicked calls on the fragment's presenter with the
 * row's adapter position, while never claiming the touch stream, so scrolling is left to the
 * RecyclerView.
 */
package com.evvozo.taoyuanairport.flights;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

public final class ItemTouchListener implements RecyclerView.OnItemTouchListener {

    final Bundle arguments;

    final GestureDetector gestureDetector;

    final FlightListFragment fragment;

    final LayoutInflater inflater;

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
        View child = rv.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        // Short-circuiting means the detector sees only events over a row; it decides which of
        // them count as a click.
        if (child != null && gestureDetector.onTouchEvent(motionEvent)) {
            // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) while the adapter's
            // data is changing; that value is passed on as is.
            fragment.getPresenter().onFlightClicked(rv.getChildAdapterPosition(child));
        }
        // Returning false means the RecyclerView never routes events to onTouchEvent below, so its
        // empty body is never reached.
        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
    }

    ItemTouchListener(GestureDetector gestureDetector, FlightListFragment fragment, LayoutInflater inflater, Bundle arguments) {
        this.gestureDetector = gestureDetector;
        this.fragment = fragment;
        this.inflater = inflater;
        this.arguments = arguments;
    }
}
