/*
 * Contract for a flight source: start fetching, subscribe per flight type, load a flight's extras,
 * report its time zone.
 */
package com.evvozo.taoyuanairport.model;

import rx.Observable;

import java.util.TimeZone;

public interface FlightRepository {
    void start();
    Subscription subscribe(Flight.Type flightType, FlightSubscriber subscriber);
    Observable<FlightExtra> getFlightExtra(String id);
    TimeZone getTimeZone();
}
