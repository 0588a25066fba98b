/*
 * Receives flight lists; `onFlights` defaults to doing nothing, and `onError` must be implemented.
 */
package com.evvozo.taoyuanairport.model;

public interface FlightSubscriber {
    default void onFlights(TimestampedList<Flight> flights) {
    }

    void onError(Throwable e);
}
