/*
 * Reports failed flight downloads on the details screen: onError logs the throwable and shows one
 * long snackbar over the activity's content view, while flight lists go to FlightSubscriber's
 * default handling.
 */
package com.evvozo.taoyuanairport.details;

import android.support.design.widget.Snackbar;
import android.util.Log;

import com.evvozo.taoyuanairport.R;
import com.evvozo.taoyuanairport.model.Flight;
import com.evvozo.taoyuanairport.model.FlightSubscriber;
import com.evvozo.taoyuanairport.model.TimestampedList;

public final class DownloadErrorListener implements FlightSubscriber {

    final FlightDetailsActivity activity;

    /**
     * Made once and reused, so errors that arrive while it is showing or queued don't stack extra
     * snackbars.
     */
    private final Snackbar snackbar;

    DownloadErrorListener(FlightDetailsActivity flightDetailsActivity) {
        this.activity = flightDetailsActivity;
        // Needs the activity's content view, so the listener is created after setContentView, as
        // FlightDetailsActivity.onCreate does.
        this.snackbar = Snackbar.make(flightDetailsActivity.findViewById(android.R.id.content), R.string.failed_to_download, Snackbar.LENGTH_LONG);
    }

    @Override
    public void onFlights(TimestampedList<Flight> timestampedList) {
        FlightSubscriber.super.onFlights(timestampedList);
    }

    @Override
    public void onError(Throwable e) {
        Log.e("FlightDetailsActivity", "Failed to download flights", e);
        if (!snackbar.isShownOrQueued()) {
            snackbar.show();
        }
    }
}
