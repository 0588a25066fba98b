/*
 * Passes each submitted or edited search query to the list fragment's applyTrimmedQuery, dropping
 * queries while the fragment isn't resumed.
 */
package com.evvozo.taoyuanairport.flights;

import android.support.v7.widget.SearchView;

public final class SearchQueryListener implements SearchView.OnQueryTextListener {

    final FlightListFragment fragment;

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (fragment.isResumed()) {
            fragment.applyTrimmedQuery(query);
        }
        // True marks the submit as handled, so SearchView doesn't launch its default search.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        if (fragment.isResumed()) {
            fragment.applyTrimmedQuery(query);
        }
        return true;
    }

    SearchQueryListener(FlightListFragment flightListFragment) {
        this.fragment = flightListFragment;
    }
}
