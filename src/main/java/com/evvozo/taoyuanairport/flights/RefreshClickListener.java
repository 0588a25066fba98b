/*
 * Restarts the flights poller for the flights activity whenever the clicked view is tapped,
 * letting the user force a refresh.
 */
package com.evvozo.taoyuanairport.flights;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {

    final FlightsActivity activity;

    @Override
    public final void onClick(View view) {
        FlightsPoller.INSTANCE.restart(activity);
    }

    RefreshClickListener(FlightsActivity flightsActivity) {
        this.activity = flightsActivity;
    }
}
