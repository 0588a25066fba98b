/*
 * Connects a FlightRepository to a FlightsView. Loading a flight type subscribes a
 * FlightsSubscriber, which forwards results to the view, and the presenter holds at most one
 * subscription at a time. Clicks with a negative index are dropped before they reach the view.
 */
package com.evvozo.taoyuanairport.flights;

import com.evvozo.taoyuanairport.model.Flight;
import com.evvozo.taoyuanairport.model.FlightRepository;
import com.evvozo.taoyuanairport.model.Subscription;

final public class FlightsPresenter implements Refreshable {

    private final FlightRepository airport;
    private final FlightsView view;
    private Subscription subscription;

    public FlightsPresenter(final FlightRepository mAirport, final FlightsView mView) {
        this.airport = mAirport;
        this.view = mView;
    }

    public void loadFlights(Flight.Type flightType) {
        // The previous subscription is dropped first so that an earlier flight type cannot keep
        // pushing lists into the view.
        this.unsubscribe();
        this.subscription = this.airport.subscribe(flightType, new FlightsSubscriber(this));
    }

    public void unsubscribe() {
        if (this.subscription != null) {
            this.subscription.unsubscribe();
        }
        this.subscription = null;
    }

    public void onFlightClicked(final int flightIndex) {
        if (flightIndex < 0) {
            return;
        }

        this.view.onFlightClicked(flightIndex);
    }

    public static final FlightsView getView(FlightsPresenter presenter) {
        return presenter.view;
    }
}
