/*
 * Narrows the flights list by a search keyword and, when one is given, a fixed terminal. Filter
 * runs performFiltering off the UI thread, then hands its list to publishResults. That step swaps
 * the adapter's visible flights, rebuilds its sections and scrolls to the current time.
 */
package com.evvozo.taoyuanairport.flights

import android.widget.Filter

import com.evvozo.taoyuanairport.model.Flight

class FlightFilter internal constructor(private val adapter: FlightListFragment.FlightsAdapter,
                                        private val constraint: CharSequence?) : Filter() {

    override fun performFiltering(charSequence: CharSequence?): FilterResults {
        val keyword = charSequence.toString().toLowerCase()

        val visibleFlights = ArrayList<Flight>()
        adapter.allFlights.forEach { flight ->
            if (flight.match(keyword)) {
                // A null or empty constraint lets flights from every terminal through.
                if (constraint.isNullOrEmpty() || flight.terminal == constraint) {
                    visibleFlights.add(flight)
                }
            }
        }

        val filterResults = FilterResults()
        filterResults.count = visibleFlights.size
        filterResults.values = visibleFlights

        return filterResults
    }

    override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
        adapter.visibleFlights = filterResults.values as List<Flight>

        // Sections are rebuilt before the change is announced, so the list never draws headers for
        // the old rows.
        adapter.buildSections()
        adapter.notifyDataSetChanged()

        adapter.scrollToNow()
    }
}
