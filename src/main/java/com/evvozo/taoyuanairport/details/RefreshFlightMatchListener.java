package com.evvozo.taoyuanairport.details;

import com.evvozo.taoyuanairport.model.Flight;
import com.evvozo.taoyuanairport.model.FlightSubscriber;
import com.evvozo.taoyuanairport.model.TimestampedList;

import java.util.Iterator;

/**
 * Keeps the details fragment current by pushing in the first refreshed item that isSameFlight as
 * the shown flight.
 */
public final class RefreshFlightMatchListener implements FlightSubscriber {

    final FlightDetailsFragment fragment;

    @Override
    public void onError(Throwable th) {
    }

    @Override
    public void onFlights(TimestampedList<Flight> timestampedList) {
        Iterator it = timestampedList.getItems().iterator();
        Object obj = null;
        while (it.hasNext()) {
            Object next = it.next();
            if (((Flight) next).isSameFlight(fragment.getFlight())) {
                obj = next;
                break;
            }
        }
        Flight flight = (Flight) obj;
        // A flight absent from the new list leaves the fragment's old copy in place; errors are
        // ignored.
        if (flight != null) {
            fragment.updateFlight(flight);
        }
    }

    RefreshFlightMatchListener(FlightDetailsFragment flightDetailsFragment) {
        this.fragment = flightDetailsFragment;
    }
}
