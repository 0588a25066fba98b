package com.evvozo.taoyuanairport.flights;

import android.support.design.widget.Snackbar;
import android.util.Log;

import com.evvozo.taoyuanairport.R;
import com.evvozo.taoyuanairport.model.Flight;
import com.evvozo.taoyuanairport.model.FlightSubscriber;
import com.evvozo.taoyuanairport.model.TimestampedList;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Reports downloads on the flights screen: a success message carrying the list's update time, and
 * a logged error with a fixed message.
 */
public final class FlightsSnackbarListener implements FlightSubscriber {

    final FlightsActivity activity;

    private final Snackbar errorSnackbar;

    private final Snackbar successSnackbar;

    /**
     * Both snackbars are built once and reused, so the activity's content view must already exist.
     */
    FlightsSnackbarListener(FlightsActivity flightsActivity) {
        this.activity = flightsActivity;
        Snackbar snackbar = Snackbar.make(flightsActivity.findViewById(android.R.id.content), R.string.failed_to_download, Snackbar.LENGTH_LONG);
        this.errorSnackbar = snackbar;
        snackbar = Snackbar.make(flightsActivity.findViewById(android.R.id.content), R.string.flights_downloaded, Snackbar.LENGTH_LONG);
        this.successSnackbar = snackbar;
    }

    @Override
    public void onFlights(TimestampedList<Flight> timestampedList) {
        if (!successSnackbar.isShownOrQueued()) {
            // Month-day and 24-hour time, zero padded, in the device's default locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(timestampedList.getUpdatedAt());
            String format = simpleDateFormat.format(instance.getTime());
            Snackbar snackbar = successSnackbar;
            // flights_downloaded must hold one format placeholder for the time; the same resource
            // is also the snackbar's initial text.
            String string = activity.getString(R.string.flights_downloaded);
            Object[] objArr = new Object[]{format};
            String format2 = String.format(string, Arrays.copyOf(objArr, objArr.length));
            snackbar.setText(format2);
            successSnackbar.show();
        }
    }

    @Override
    public void onError(Throwable th) {
        Log.e("FlightsActivity", "Failed to download flights", th);
        if (!errorSnackbar.isShownOrQueued()) {
            errorSnackbar.show();
        }
    }
}
