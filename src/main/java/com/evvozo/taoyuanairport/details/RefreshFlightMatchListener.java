/*
 * Keeps the details fragment's flight current by searching each downloaded list for the same
 * flight and handing it to updateFlight.
 */
package com.evvozo.taoyuanairport.details;

import com.evvozo.taoyuanairport.model.Flight;
import com.evvozo.taoyuanairport.model.FlightSubscriber;
import com.evvozo.taoyuanairport.model.TimestampedList;

public final class RefreshFlightMatchListener implements FlightSubscriber {

    final FlightDetailsFragment fragment;

    /**
     * Errors are ignored by this subscriber.
     */
    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onFlights(TimestampedList<Flight> timestampedList) {
        for (Flight flight : timestampedList.getItems()) {
            if (flight.isSameFlight(fragment.getFlight())) {
                fragment.updateFlight(flight);
                // Stops at the first match, so later duplicates in the list never replace it; with
                // no match the fragment keeps its flight.
                break;
            }
        }
    }

    RefreshFlightMatchListener(FlightDetailsFragment flightDetailsFragment) {
        this.fragment = flightDetailsFragment;
    }
}
