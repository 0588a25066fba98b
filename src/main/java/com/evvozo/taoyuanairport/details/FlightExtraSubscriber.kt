/*
 * Turns one FlightExtra result into rows on a flight details fragment. An ad goes to the hosting
 * activity, phone numbers become tappable rows that need the CALL_PHONE permission, and city
 * weather becomes a single multi-column forecast row. Rows are appended to fragment.entries in
 * that order. The adapter is redrawn once at the end, and only if a phone or weather step added
 * rows. The Ref.BooleanRef flag that records this is also handed to every CallPhoneRunnable.
 */
package com.evvozo.taoyuanairport.details

import android.Manifest
import com.evvozo.taoyuanairport.R
import com.evvozo.taoyuanairport.model.FlightExtra
import kotlin.jvm.internal.Ref
import rx.functions.Action1
import java.util.ArrayList
import java.util.Locale

/**
 * Entries are only appended here, never cleared, so each call adds its rows after whatever the
 * list already holds.
 */
internal class FlightExtraSubscriber(@JvmField val fragment: FlightDetailsFragment): Action1<FlightExtra> {
    override fun call(flightExtra: FlightExtra) {

        // This is null when the fragment is not attached: the ad step then does nothing, while the
        // phone step's activity!! throws.
        val activity = fragment.activity

        // The ad is delivered only when the host activity implements PairCallback; otherwise it is
        // dropped.
        flightExtra.ad?.let { ad ->
            if (activity is FlightDetailsFragment.PairCallback) {
                activity.onResult(ad.banner, ad.link)
            }
        }

        // Shared with the call-phone callbacks
        val refresh = Ref.BooleanRef()
        // Starting false means a FlightExtra with neither phones nor city causes no redraw.
        refresh.element = false

        flightExtra.phones?.let { phones ->
            if (phones.isNotEmpty()) {
                // An empty phone list adds nothing, not even this title and separator.
                fragment.entries.add(FlightDetailsFragment.KindTitleEntry(fragment.getString(R.string.phones)))
                fragment.entries.add(FlightDetailsFragment.SeparatorEntry())
                for (p: FlightExtra.Phone in phones) {
                    val entry: FlightDetailsFragment.DetailEntry = FlightDetailsFragment.ListItemEntry(p.number, fragment.getPhoneLabel(p.type))
                    val call: Runnable = CallPhoneRunnable(p, this, activity!!, refresh)
                    // Whatever fragment.withPermission builds from the permission, its rationale
                    // text and the runnable becomes the row's click handler.
                    entry.setOnClick(fragment.withPermission(
                        activity,
                        Manifest.permission.CALL_PHONE,
                        fragment.getString(R.string.call_phone_permission), call
                    ))
                    fragment.entries.add(entry)
                }

                refresh.element = true
            }
        }

        flightExtra.city?.let { city ->
            fragment.entries.add(FlightDetailsFragment.KindTitleEntry(fragment.flight.fromTo + " " +
                    fragment.getString(R.string.forecasts)))
            fragment.entries.add(FlightDetailsFragment.SeparatorEntry())

            // These three lists are parallel, one index per column, so every branch adds to all
            // three together.
            val titles: MutableList<String> = ArrayList<String>()
            val temps: MutableList<String> = ArrayList<String>()
            val icons: MutableList<Int> = ArrayList<Int>()

            // The "now" column appears only when the weather has a non-empty icon; its temperature
            // is rounded to whole degrees, e.g. 23.6 becomes "24".
            city.weather?.let { w ->
                w.icon?.let { icon ->
                    if (icon.isNotEmpty()) {
                        titles.add(fragment.getString(R.string.now))
                        icons.add(fragment.getWeatherIconRes(w.icon))
                        temps.add(String.format(Locale.getDefault(), "%.0f", w.temp))
                    }
                }
            }

            // Takes at most four forecasts (indexes 0 to 3) and stops early if the list is
            // shorter.
            city.forecasts?.let { forecasts ->
                for (i in 0..3) {
                    if (i >= forecasts.size) {
                        break
                    }

                    val f: FlightExtra.Forecast = forecasts[i]
                    // Keeps characters 5 through 9 of dt; dt must be non-null and at least 10
                    // characters long, or this throws.
                    titles.add(f.dt!!.substring(5, 10))
                    icons.add(fragment.getWeatherIconRes(f.icon))
                    val t = f.temp!!
                    // Minimum and maximum are each rounded, so 18.2 and 25.7 give "18-26".
                    temps.add(String.format(Locale.getDefault(), "%.0f-%.0f", t.min, t.max))
                }
            }

            // Added even when all three lists are empty, which gives a row with no columns.
            fragment.entries.add(FlightDetailsFragment.MultiColumnWeatherEntry(titles, icons, temps))
            refresh.element = true
        }

        // The cast throws if listAdapter is not an EntryAdapter.
        if (refresh.element) {
            (fragment.listAdapter as FlightDetailsFragment.EntryAdapter).notifyDataSetChanged()
        }
    }
}
