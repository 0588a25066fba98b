/*
 * Links a subscriber to its per-type observer so `unsubscribe` can remove it. `LinkedList.remove`
 * drops only the first match, so a subscriber added twice remains once.
 */
package com.evvozo.taoyuanairport.model;

public final class TypeSubscription implements Subscription {
    final RetrofitFlightRepository.FlightTypeObserver observer;
    final FlightSubscriber subscriber;

    TypeSubscription(RetrofitFlightRepository.FlightTypeObserver observer, FlightSubscriber subscriber) {
        this.observer = observer;
        this.subscriber = subscriber;
    }

    @Override
    public void unsubscribe() {
        this.observer.getSubscribers().remove(this.subscriber);
    }
}
