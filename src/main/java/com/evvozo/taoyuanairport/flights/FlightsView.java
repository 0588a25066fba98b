/*
 * Callbacks a screen implements to show flight lists, show load errors and react to a clicked
 * flight index.
 */
package com.evvozo.taoyuanairport.flights;

import com.evvozo.taoyuanairport.model.Flight;
import com.evvozo.taoyuanairport.model.TimestampedList;

public interface FlightsView {
    void showFlights(TimestampedList<Flight> flights);

    void showError(Throwable e);

    void onFlightClicked(int index);
}
