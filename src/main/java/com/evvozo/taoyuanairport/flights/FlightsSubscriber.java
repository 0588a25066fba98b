/*
 * Receives flight lists and errors from the repository and passes each one straight to the view of
 * the presenter that created it. It reaches that view through FlightsPresenter.getView because the
 * view field is private.
 */
package com.evvozo.taoyuanairport.flights;

import com.evvozo.taoyuanairport.model.Flight;
import com.evvozo.taoyuanairport.model.FlightSubscriber;
import com.evvozo.taoyuanairport.model.TimestampedList;

final class FlightsSubscriber implements FlightSubscriber {
    final FlightsPresenter presenter;

    FlightsSubscriber(FlightsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFlights(TimestampedList<Flight> flights) {
        FlightsPresenter.getView(presenter).showFlights(flights);
    }

    @Override
    public void onError(Throwable e) {
        FlightsPresenter.getView(presenter).showError(e);
    }
}
