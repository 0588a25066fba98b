/*
 * Wraps a mutable list together with the time, in milliseconds, it was created or last replaced by
 * `takeItems`.
 */
package com.evvozo.taoyuanairport.model;

import java.util.LinkedList;
import java.util.List;

public final class TimestampedList<T> {
    private List<T> items;
    private long updatedAt;

    public TimestampedList(List<T> list) {
        items = list;
        updatedAt = System.currentTimeMillis();
    }

    public final List<T> getItems() {
        return items;
    }

    public final long getUpdatedAt() {
        return updatedAt;
    }

    public final boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Leaves `updatedAt` unchanged.
     */
    public final void add(T item) {
        items.add(item);
    }

    /**
     * Takes other's list without copying, gives other a fresh empty list, and stamps both with one
     * time. For example, a current list of three flights moves to the cache, and current ends up
     * empty.
     */
    public final void takeItems(TimestampedList<T> other) {
        long currentTime = System.currentTimeMillis();
        items = other.items;
        updatedAt = currentTime;
        other.items = new LinkedList<>();
        other.updatedAt = currentTime;
    }
}
