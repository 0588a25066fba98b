/*
 * Handle from subscribe; `unsubscribe` stops further callbacks to that subscriber.
 */
package com.evvozo.taoyuanairport.model;

public interface Subscription {
    void unsubscribe();
}
