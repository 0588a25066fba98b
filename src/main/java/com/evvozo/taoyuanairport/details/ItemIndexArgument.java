package com.evvozo.taoyuanairport.details;

import android.os.Bundle;

// Reads the item index from the fragment's arguments, or null when there are none.
final class ItemIndexArgument extends kotlin.jvm.internal.Lambda<Integer> implements kotlin.jvm.functions.Function0<Integer> {

    final FlightDetailsFragment fragment;

    @Override
    public final Integer invoke() {
        Bundle arguments = fragment.getArguments();
        if (arguments != null) {
            // A bundle without "itemIndex" yields 0, not null; null means there are no arguments.
            return arguments.getInt("itemIndex", 0);
        }
        return null;
    }

    ItemIndexArgument(FlightDetailsFragment flightDetailsFragment) {
        super(0);
        this.fragment = flightDetailsFragment;
    }
}
