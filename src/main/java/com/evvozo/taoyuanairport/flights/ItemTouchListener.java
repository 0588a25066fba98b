package com.evvozo.taoyuanairport.flights;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps on list rows into onFlightClicked calls with the row's adapter position, without
 * consuming any touch.
 */
public final class ItemTouchListener implements RecyclerView.OnItemTouchListener {

    final Bundle arguments;

    final GestureDetector gestureDetector;

    final FlightListFragment fragment;

    final LayoutInflater inflater;

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
        View findChildViewUnder = rv.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        // A click needs a row under the pointer and a true result from the detector, so touches
        // over empty space never count.
        if (findChildViewUnder != null && gestureDetector.onTouchEvent(motionEvent)) {
            fragment.getPresenter().onFlightClicked(rv.getChildAdapterPosition(findChildViewUnder));
        }
        // Always false, so the RecyclerView keeps scrolling and its children still receive the
        // events.
        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean z) {
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
    }

    ItemTouchListener(GestureDetector gestureDetector, FlightListFragment flightListFragment, LayoutInflater layoutInflater, Bundle bundle) {
        this.gestureDetector = gestureDetector;
        this.fragment = flightListFragment;
        this.inflater = layoutInflater;
        this.arguments = bundle;
    }
}
