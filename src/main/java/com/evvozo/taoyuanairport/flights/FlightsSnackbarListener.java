/*
 * Shows download results on the flights screen using two long snackbars made once over the content
 * view: the success text gives the list's update time, and failures are logged and reported. A
 * snackbar already showing or queued is left alone, so a burst of results shows one message.
 */
package com.evvozo.taoyuanairport.flights;

import android.support.design.widget.Snackbar;
import android.util.Log;

import com.evvozo.taoyuanairport.R;
import com.evvozo.taoyuanairport.model.Flight;
import com.evvozo.taoyuanairport.model.FlightSubscriber;
import com.evvozo.taoyuanairport.model.TimestampedList;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class FlightsSnackbarListener implements FlightSubscriber {

    final FlightsActivity activity;

    private final Snackbar errorSnackbar;

    private final Snackbar successSnackbar;

    FlightsSnackbarListener(FlightsActivity flightsActivity) {
        this.activity = flightsActivity;
        this.errorSnackbar = Snackbar.make(flightsActivity.findViewById(android.R.id.content), R.string.failed_to_download, Snackbar.LENGTH_LONG);
        this.successSnackbar = Snackbar.make(flightsActivity.findViewById(android.R.id.content), R.string.flights_downloaded, Snackbar.LENGTH_LONG);
    }

    @Override
    public void onFlights(TimestampedList<Flight> timestampedList) {
        if (!successSnackbar.isShownOrQueued()) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
            Calendar updatedAt = Calendar.getInstance();
            updatedAt.setTimeInMillis(timestampedList.getUpdatedAt());
            // flights_downloaded serves both as the initial text and as a format whose one
            // argument is updatedAt in the default zone, with hours on a 24-hour clock, so 2:07 pm
            // shows as 14:07 after the month and day.
            successSnackbar.setText(String.format(activity.getString(R.string.flights_downloaded), simpleDateFormat.format(updatedAt.getTime())));
            successSnackbar.show();
        }
    }

    @Override
    public void onError(Throwable e) {
        Log.e("FlightsActivity", "Failed to download flights", e);
        if (!errorSnackbar.isShownOrQueued()) {
            errorSnackbar.show();
        }
    }
}
