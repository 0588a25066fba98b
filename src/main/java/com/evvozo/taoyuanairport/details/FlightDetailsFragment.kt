/*
 * Shows one flight's details as a list of typed rows. The flight arrives as JSON in the fragment
 * arguments or the saved state, and is written back on save. Calling updateFlight stores a new
 * flight, rebuilds the `entries` list and installs a fresh EntryAdapter. That adapter reads
 * `entries` by position and picks a row builder from each entry's viewType. A model subscription
 * keyed by flight type is opened in onResume and released in onPause, menu items schedule alarms
 * or a calendar reminder, and permission results run actions queued in pendingActions.
 */
package com.evvozo.taoyuanairport.details

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.ListFragment
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.squareup.picasso.Picasso

import com.mikepenz.google_material_typeface_library.GoogleMaterial
import com.evvozo.taoyuanairport.App
import com.evvozo.taoyuanairport.AppPreferences
import com.evvozo.taoyuanairport.R
import com.evvozo.taoyuanairport.b.AppUtils
import com.evvozo.taoyuanairport.b.UiUtils
import com.evvozo.taoyuanairport.flights.FlightNotification
import com.evvozo.taoyuanairport.model.Flight
import com.evvozo.taoyuanairport.model.Subscription

class FlightDetailsFragment : ListFragment() {
    companion object {
        /**
         * Lookup from weather icon keys to wi_ string resources, with separate d and n keys that
         * sometimes share a resource. It is read only through getWeatherIconRes, which falls back
         * to the sunny resource for any key not listed here.
         */
        private val weatherIcons = mapOf(
                "01d" to R.string.wi_day_sunny,
                "02d" to R.string.wi_day_cloudy,
                "03d" to R.string.wi_cloud,
                "04d" to R.string.wi_cloudy,
                "09d" to R.string.wi_day_showers,
                "10d" to R.string.wi_day_rain,
                "11d" to R.string.wi_thunderstorm,
                "13d" to R.string.wi_snow,
                "50d" to R.string.wi_fog,
                "01n" to R.string.wi_night_clear,
                "02n" to R.string.wi_night_cloudy,
                "03n" to R.string.wi_cloud,
                "04n" to R.string.wi_cloudy,
                "09n" to R.string.wi_night_showers,
                "10n" to R.string.wi_night_rain,
                "11n" to R.string.wi_thunderstorm,
                "13n" to R.string.wi_snow,
                "50n" to R.string.wi_fog
        )

        /**
         * Stores the flight as JSON under "FLIGHT". onCreate reads that key only when the saved
         * state has no "INSTANCE_FLIGHT".
         */
        fun newInstance(flight: Flight): FlightDetailsFragment {
            return FlightDetailsFragment().also {
                it.arguments = Bundle().apply {
                    putString("FLIGHT", flight.toJson())
                }
            }
        }
    }

    /**
     * Computed by ItemIndexArgument on first read and then cached for the life of this fragment
     * instance.
     */
    val shownIndex: Int? by lazy(ItemIndexArgument(this))

    interface PairCallback {
        fun onResult(banner: String, link: String)
    }

    /**
     * Assigned in onCreateView and used by every EntryAdapter builder. Building rows before
     * onCreateView has run would throw UninitializedPropertyAccessException.
     */
    private lateinit var inflater: LayoutInflater
    /**
     * Set once in onActivityCreated. When true, updateFlight leaves the activity title unchanged.
     */
    private var tabsVisible = false
    /**
     * Rows in display order. EntryAdapter reads this list live by position, so it must not be
     * changed while an adapter built from it is showing without a new adapter being set.
     */
    internal val entries = ArrayList<ViewEntry>()

    /**
     * Set in onCreate, replaced by updateFlight, and saved in onSaveInstanceState.
     */
    lateinit var flight: Flight
    private var flightSubscription: Subscription? = null
    /**
     * Actions keyed by permission name. onRequestPermissionsResult removes each one before running
     * it, so a granted action runs at most once, while a denied action stays queued.
     */
    val pendingActions = HashMap<String, Runnable>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        val tabs = activity?.findViewById<View>(R.id.tabs)
        // A missing tabs view counts as not visible. This check runs before
        // super.onActivityCreated.
        tabsVisible = tabs != null && tabs.visibility == View.VISIBLE
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins over the arguments, so a flight replaced through updateFlight survives
        // recreation instead of reverting to the flight the fragment was created with.
        flight = Flight.fromJson(savedInstanceState?.getString("INSTANCE_FLIGHT") ?: arguments?.getString("FLIGHT"))
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater) {
        inflater.inflate(R.menu.flight_details, menu)
        UiUtils.setMenuIcon(context, menu, R.id.menu_add_to_calendar, GoogleMaterial.Icon.gmd_insert_invitation)
        UiUtils.setMenuIcon(context, menu, R.id.menu_reminder, GoogleMaterial.Icon.gmd_alarm_add)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Enables this fragment's options menu, so onCreateOptionsMenu and onOptionsItemSelected
        // get called.
        setHasOptionsMenu(true)
        this.inflater = inflater
        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Alarm offsets are in minutes before the flight. For example, menu_alarm_3_hours passes
        // 60 * 3 = 180. Handled ids return true to consume the event, and any other id falls
        // through to the superclass.
        return when (item.itemId) {
            R.id.menu_add_to_calendar -> {
                AppUtils.setReminder(flight, 0, activity)
                true
            }
            R.id.menu_alarm_on_time -> {
                addAlarm(flight, 0)
                true
            }
            R.id.menu_alarm_1_hour -> {
                addAlarm(flight, 60)
                true
            }
            R.id.menu_alarm_2_hours -> {
                addAlarm(flight, 60 * 2)
                true
            }
            R.id.menu_alarm_3_hours -> {
                addAlarm(flight, 60 * 3)
                true
            }
            R.id.menu_alarm_4_hours -> {
                addAlarm(flight, 60 * 4)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        // Pairs with the subscribe in onResume, so each resume holds a single live subscription
        // rather than stacking a new one.
        flightSubscription?.unsubscribe()
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only request code 0 is handled. grantResults is indexed in parallel with permissions, so
        // index i gives the outcome for permission i.
        if (requestCode == 0) {
            // Run the pending action of every permission that was granted
            permissions.forEachIndexed { i, p ->
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    pendingActions.remove(p)?.run()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The listener gets this fragment and is registered for the current flight's type.
        flightSubscription = App.getModel().subscribe(flight.flightType, RefreshFlightMatchListener(this))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("INSTANCE_FLIGHT", flight.toJson())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listView.divider = null
        listView.setFadingEdgeLength(UiUtils.dpToPx(activity, 20f).toInt())
        listView.isVerticalFadingEdgeEnabled = true
        // Hides the activity's logo view while this fragment's view exists. A missing logo view is
        // skipped.
        activity?.findViewById<View>(R.id.logo)?.visibility = View.GONE
    }

    override fun onListItemClick(l: ListView?, v: View?, position: Int, id: Long) {
        // Clicks arrive only for enabled rows, and isEnabled returns the entry's selectable flag,
        // so only DetailEntry rows reach this call. Their bind runs the click action. This needs
        // an attached activity, or !! throws.
        val entry = listAdapter.getItem(position) as ViewEntry
        entry.bind(activity!!)
    }

    private fun subscribeToFlight() {
        // Requires a non-null flight id, or !! throws. Results go to FlightExtraSubscriber and
        // errors to ErrorLogAction.
        App.getModel().getFlightExtra(flight.id!!).subscribe(FlightExtraSubscriber(this), ErrorLogAction.INSTANCE)
    }

    internal fun getWeatherIconRes(key: String): Int {
        return weatherIcons[key] ?: R.string.wi_day_sunny
    }

    /**
     * Order matters here: the new flight must be stored before the extra-data request and
     * buildEntries read it. buildEntries calls getString, so the fragment must be attached.
     */
    fun updateFlight(flight: Flight) {
        Log.i("FlightDetails", "Update flight...")
        this.flight = flight
        if (!tabsVisible) {
            activity?.title = flight.airlines
        }
        subscribeToFlight()
        buildEntries(AppPreferences.isLargeLogoShown(activity))
    }

    /**
     * Layout with the header preference off: separator, flight/route/equipment columns, then for
     * passenger flights a boarding title, separator and three columns, then a time title,
     * separator and three rows. A departing passenger flight therefore gives 8 entries, and 9 with
     * the header. Arrivals show terminal, gate and carousel, while departures show terminal,
     * check-in and gate.
     */
    private fun buildEntries(showHeader: Boolean) {
        entries.clear()

        if (showHeader) {
            entries.add(HeaderEntry())
        }

        entries.add(SeparatorEntry())

        entries.add(MultiColumnDetailEntry(
                listOf(
                        flight.flightId,
                        flight.fromTo,
                        flight.equipment
                ),
                listOf(
                        getString(R.string.flight),
                        getString(if (flight.isArrival) R.string.source else R.string.destination),
                        getString(R.string.equipment)
                )
        ))

        if (flight.isPassengerFlight) {
            entries.add(KindTitleEntry(getString(R.string.boarding)))
            entries.add(SeparatorEntry())
            if (flight.isArrival) {
                entries.add(MultiColumnDetailEntry(
                        listOf(
                                flight.terminal,
                                flight.gate,
                                flight.carousel
                        ),
                        listOf(
                                getString(R.string.terminal),
                                getString(R.string.gate),
                                getString(R.string.carousel)
                        )
                ))
            } else {
                entries.add(MultiColumnDetailEntry(
                        listOf(
                                flight.terminal,
                                flight.checkIn,
                                flight.gate
                        ),
                        listOf(
                                getString(R.string.terminal),
                                getString(R.string.checkin),
                                getString(R.string.gate)
                        )
                ))
            }
        }

        entries.add(KindTitleEntry(getString(R.string.time)))
        entries.add(SeparatorEntry())
        entries.add(MultiRowDetailEntry(
                listOf(
                        "${flight.estimatedDate} ${flight.estimatedTime}",
                        "${flight.actualDate} ${flight.actualTime}",
                        flight.status
                ),
                listOf(
                        getString(R.string.estimated),
                        getString(R.string.actual),
                        getString(R.string.status)
                )
        ))

        // A new adapter on each rebuild makes the ListView drop its recycled views and query every
        // row again.
        listAdapter = EntryAdapter()
    }

    /**
     * Looks up a string resource named phone_ plus s. getIdentifier returns 0 when none exists,
     * which selects the generic phone_service label. For example, "taxi" resolves phone_taxi if
     * that resource is defined. A null s throws at !!.
     */
    internal fun getPhoneLabel(s: String?): String {
        val labelId = resources.getIdentifier("phone_${s!!}", "string", activity?.packageName)
        return getString(if (labelId == 0) R.string.phone_service else labelId)
    }

    private fun addAlarm(flight: Flight, minutes: Int) {
        FlightNotification.scheduleAlarm(activity, flight, minutes)
        val message = String.format(getString(R.string.alarm_added), flight.displayTitle, flight.estimatedDate)
        // Requires the fragment view to exist, or !! throws.
        Snackbar.make(view!!, message, Snackbar.LENGTH_LONG).show()
    }

    internal fun withPermission(activity: Activity, permission: String, message: String, action: Runnable): Runnable {
        // Only builds the wrapper. Nothing is requested until the caller runs the returned
        // Runnable.
        return PermissionRequest(this, activity, permission, action, message)
    }

    /**
     * viewType selects the builder in EntryAdapter.getView and must lie in 0..7. selectable feeds
     * isEnabled. itemId defaults to -1 and is what getItemId reports.
     */
    open class ViewEntry(
            val viewType: Int,
            val selectable: Boolean = false
    ) {
        open fun bind(context: Context) {}

        var itemId = -1L
    }

    class KindTitleEntry(val title: String) : ViewEntry(1)

    /**
     * data and footers are paired by index, so footers must be at least as long as data.
     */
    private class MultiColumnDetailEntry(
            val data: List<String?>,
            val footers: List<String>
    ) : ViewEntry(3)

    /**
     * The three lists are read with the same index, and the number of titles sets the column
     * count. icons and temperatures must each be at least that long.
     */
    class MultiColumnWeatherEntry(
            val titles: List<String>,
            val icons: List<Int>,
            val temperatures: List<String>
    ) : ViewEntry(7)

    private class MultiRowDetailEntry(
            val data: List<String?>,
            var footers: List<String>
    ) : ViewEntry(4)

    class SeparatorEntry : ViewEntry(2)

    private class HeaderEntry : ViewEntry(0)

    /**
     * Always selectable. bind runs the click action if one was set and does nothing otherwise.
     */
    open class DetailEntry(viewType: Int, val title: String?, val footer: String?) : ViewEntry(viewType, true) {
        private var onClick: Runnable? = null

        fun setOnClick(onClick: Runnable?) {
            this.onClick = onClick
        }

        override fun bind(context: Context) {
            onClick?.run()
        }
    }

    class ListItemEntry(title: String?, footer: String?) : DetailEntry(6, title, footer)

    private class HeaderViewHolder(view: View) {
        val logo: ImageView = view.findViewById(R.id.logo)
    }

    private class DetailViewHolder(view: View) {
        val dataView: TextView = view.findViewById(R.id.data)
        val footerView: TextView = view.findViewById(R.id.footer)
    }

    /**
     * areAllItemsEnabled returns false so the ListView asks isEnabled for each row.
     * getViewTypeCount of 8 covers view types 0 through 7, which keeps recycled views matched to
     * their type.
     */
    inner class EntryAdapter : BaseAdapter() {
        override fun areAllItemsEnabled(): Boolean {
            return false
        }

        override fun getCount(): Int {
            return entries.size
        }

        override fun getItem(position: Int): ViewEntry {
            return entries[position]
        }

        override fun getItemId(position: Int): Long {
            return entries[position].itemId
        }

        override fun getItemViewType(position: Int): Int {
            return entries[position].viewType
        }

        override fun getViewTypeCount(): Int {
            return 8
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Multi-column, multi-row and weather rows ignore convertView and inflate fresh,
            // because their child count depends on the entry. The other builders reuse a recycled
            // view of the same type, and an unknown type throws.
            return when (getItemViewType(position)) {
                0 -> buildHeaderView(convertView, parent)
                1 -> buildKindTitleView(position, convertView, parent)
                2 -> buildSeparatorView(convertView, parent)
                3 -> buildMultiColumnDetailView(position, parent)
                4 -> buildMultiRowView(position, parent)
                5 -> buildDetailView(position, convertView, parent, R.layout.flight_detail_list_item_col)
                6 -> buildDetailView(position, convertView, parent, R.layout.flight_detail_list_item)
                7 -> buildMultiColumnWeatherView(position, parent)
                else -> throw IllegalStateException("Invalid view type ID ${getItemViewType(position)}")
            }
        }

        override fun isEnabled(position: Int): Boolean {
            return getItem(position).selectable
        }

        private fun buildMultiColumnWeatherView(position: Int, group: ViewGroup): View {
            val entry = getItem(position) as MultiColumnWeatherEntry
            // Adds one weather cell per title to a horizontal multi-column container.
            return (inflater.inflate(R.layout.flight_detail_multi_columns, group, false) as LinearLayout).apply {
                for (i in 0 until entry.titles.size) {
                    val view = inflater.inflate(R.layout.flight_detail_weather_item, this, false)
                    addView(view)
                    view.findViewById<TextView>(R.id.date).text = entry.titles[i]
                    WeatherIcons.setIconText(view.findViewById(R.id.icon), entry.icons[i])
                    view.findViewById<TextView>(R.id.temperature).let { v ->
                        v.text = "${entry.temperatures[i]} ${group.context.getString(R.string.wi_celsius)}"
                        WeatherIcons.applyIcons(v)
                    }
                }
                requestLayout()
            }
        }

        private fun bindHeader(holder: HeaderViewHolder) {
            // A system property can replace the default URL template. Its %s is filled with the
            // airline code.
            loadLogo(String.format(System.getProperty("taoyuanairport.logo.url", "https://flights.example/v1/images/airlines/%s.png"), flight.airlineCode), holder)
        }

        private fun loadLogo(url: String, holder: HeaderViewHolder) {
            // Only exceptions raised while starting the load are caught and logged, and the header
            // row is still returned.
            try {
                Picasso.with(context).load(url).into(holder.logo)
            } catch (e: Exception) {
                Log.e("FlightDetails", "failed to download logo", e)
            }
        }

        private fun buildHeaderView(convertView: View?, group: ViewGroup): View {
            val (view, holder) = if (convertView == null) {
                val view = inflater.inflate(R.layout.flight_detail_header, group, false)
                val holder = HeaderViewHolder(view)
                view.tag = holder
                view to holder
            } else {
                val holder = convertView.tag as HeaderViewHolder
                // Clears the recycled logo before the new load starts, so the previous airline's
                // image does not stay visible meanwhile.
                holder.logo.setImageResource(android.R.color.transparent)
                convertView to holder
            }
            bindHeader(holder)
            return view
        }

        private fun buildKindTitleView(position: Int, convertView: View?, group: ViewGroup): View {
            val entry = getItem(position) as KindTitleEntry
            val view = convertView ?: inflater.inflate(R.layout.flight_detail_kind_title, group, false)
            // If the inflated layout has no R.id.title view, the title is silently not set.
            view.findViewById<TextView?>(R.id.title)?.let {
                it.text = entry.title
            }
            return view
        }

        private fun buildSeparatorView(convertView: View?, group: ViewGroup): View {
            val view = convertView ?: inflater.inflate(R.layout.flight_detail_separator, group, false)
            // Padding is reset on every call, recycled views included.
            view.setPadding(0, 0, 0, 0)
            return view
        }

        private fun buildMultiColumnDetailView(position: Int, group: ViewGroup): View {
            val entry = getItem(position) as MultiColumnDetailEntry
            return (inflater.inflate(R.layout.flight_detail_multi_columns, group, false) as LinearLayout).apply {
                for (i in 0 until entry.data.size) {
                    val view = inflater.inflate(R.layout.flight_detail_list_item_col, this, false)
                    addView(view)
                    view.findViewById<TextView>(R.id.data).text = entry.data[i]
                    view.findViewById<TextView>(R.id.footer).text = entry.footers[i]
                }
                requestLayout()
            }
        }

        private fun buildMultiRowView(position: Int, group: ViewGroup): View {
            val entry = getItem(position) as MultiRowDetailEntry
            return (inflater.inflate(R.layout.flight_detail_multi_rows, group, false) as LinearLayout).apply {
                for (i in 0 until entry.data.size) {
                    val view = inflater.inflate(R.layout.flight_detail_list_item_row, this, false)
                    addView(view)
                    view.findViewById<TextView>(R.id.data).text = entry.data[i]
                    view.findViewById<TextView>(R.id.footer).text = entry.footers[i]
                }
                requestLayout()
            }
        }

        private fun buildDetailView(position: Int, convertView: View?, group: ViewGroup, layoutId: Int): View {
            val entry = getItem(position) as DetailEntry
            // New views get a DetailViewHolder tag, and recycled views rely on that tag. Types 5
            // and 6 use different layouts but are distinct view types, so a recycled view always
            // matches the layout.
            val view = if (convertView == null) {
                inflater.inflate(layoutId, group, false).also {
                    it.tag = DetailViewHolder(it)
                }
            } else {
                convertView
            }

            bindDetail(view, entry)
            return view
        }

        private fun bindDetail(view: View, entry: DetailEntry) {
            view.tag.let { tag ->
                val holder = tag as DetailViewHolder
                holder.dataView.text = entry.title
                // Visibility is set in both branches because a recycled view may still have its
                // footer hidden from an earlier entry.
                if (entry.footer.isNullOrEmpty()) {
                    holder.footerView.visibility = View.GONE
                } else {
                    holder.footerView.text = entry.footer
                    holder.footerView.visibility = View.VISIBLE
                }
            }
        }
    }
}
