package com.evvozo.taoyuanairport.flights

import android.app.SearchManager
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.mikepenz.google_material_typeface_library.GoogleMaterial
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView
import com.evvozo.taoyuanairport.App
import com.evvozo.taoyuanairport.AppPreferences
import com.evvozo.taoyuanairport.R
import com.evvozo.taoyuanairport.ads.AdFragment
import com.evvozo.taoyuanairport.details.FlightDetailsActivity
import com.evvozo.taoyuanairport.details.FlightDetailsFragment
import com.evvozo.taoyuanairport.licensing.AdFreeLicense
import com.evvozo.taoyuanairport.model.Flight
import com.evvozo.taoyuanairport.model.TimestampedList
import com.evvozo.taoyuanairport.b.UiUtils
import java.util.Calendar
import java.util.TimeZone

//
// A list of flights of specific types (e.g. arrival, departure...) and kind (e.g. passenger, cargo...)
//
class FlightListFragment : Fragment(), FlightsView {
    companion object {
        private const val TAG = "FlightListFragment"
        private const val FLIGHT_TYPE = "FLIGHT_TYPE"
        private const val SEARCH_FILTER = "SEARCH_FILTER"
        private const val TERMINAL_FILTER = "TERMINAL_FILTER"

        fun newInstance(flightType: Flight.Type) : FlightListFragment {
            val fragment = FlightListFragment()
            val arguments = Bundle()
            arguments.putInt(FLIGHT_TYPE, flightType.ordinal)
            fragment.arguments = arguments
            return fragment
        }
    }

    internal class FlightSettings(context: Context?) {
        val arrivalCustomField : String = AppPreferences.getArrivalField(context)
        val departureCustomField : String = AppPreferences.getDepartureField(context)
        val showAirlineLogo : Boolean = AppPreferences.isSmallLogoShown(context)
        val preferredTerminal : String = AppPreferences.getPreferredTerminal(context)
    }

    //
    // FlightSection represents a one-hour section in the list
    //
    internal class FlightSection(private val position: Int, dateAndHourOfEstimatedTime: String?, hourOfEstimatedTime: String?) {
        /**
         * getPositionForTime relies on this shape, "yyyy/MM/dd HH:00". For example, "2017/03/05"
         * and "14" give "2017/03/05 14:00", and the date label becomes "03/05 14".
         */
        private val hourLabel = dateAndHourOfEstimatedTime + " " + hourOfEstimatedTime + ":00"
        /**
         * substring(length - 5) keeps the trailing month/day. A date shorter than five characters
         * throws here.
         */
        private val dateLabel = dateAndHourOfEstimatedTime?.substring(dateAndHourOfEstimatedTime.length - 5) + " " + hourOfEstimatedTime

        fun getPosition() = position
        fun getDateLabel() : String = dateLabel
        fun getHourLabel() = hourLabel

        override fun toString(): String {
            return dateLabel
        }
    }

    // Create FlightsSection separators from flight list.
    internal inner class FlightsAdapter : RecyclerView.Adapter<FlightViewHolder>() , FastScrollRecyclerView.SectionedAdapter {
        var allFlights = listOf<Flight>()
        var visibleFlights = listOf<Flight>()
        private var sections = arrayOf<FlightSection>()
        private var currentHourPosition: Int = 0

        // find the title for fast scrolling to a specific date.
        override fun getSectionName(position: Int): String {
            val sectionIdx = findSectionIndex(position)
            return sections[sectionIdx].getDateLabel()
        }

        // FlightList + FlightsSection
        override fun getItemCount(): Int {
            return visibleFlights.size + sections.size
        }

        // Looks up the section and corresponding flight for the given index
        fun getItemAt(index: Int): Any? {
            // An empty visible list has no sections either, so every position resolves to null.
            if (visibleFlights.isEmpty()) {
                return null
            }

            // Header rows occupy adapter positions, so each header passed shifts the flight index
            // back by one. With sections at 0 and 3 over flights f0, f1 | f2, adapter position 4
            // maps to flightPosition 4 - 2 = 2, which is f2. Lookup is linear in the number of
            // sections.
            var flightPosition = index
            var sectionIdx = 0
            for (section in sections) {
                ++sectionIdx
                if (index == section.getPosition()) {
                    return section
                }
                flightPosition--
                if (sectionIdx < sections.size && index >= sections[sectionIdx].getPosition()) {
                    continue
                }
                if (flightPosition >= 0 && flightPosition < visibleFlights.size) {
                    return visibleFlights[flightPosition]
                }
            }

            return null
        }

        @Suppress("NON_EXHAUSTIVE_WHEN")
        // Build sections according to the period of each flight. Results in one section every hour.
        fun buildSections() {
            val sections = mutableListOf<FlightSection>()

            var previous : Flight? = null
            // itemIdx counts headers as well as flights, so each section's position is its adapter
            // position and can be compared directly with RecyclerView positions.
            var itemIdx = 0
            var nextGroupId = 0
            for (item in visibleFlights) {
                if (!item.isSameHour(previous)) {
                    sections.add(FlightSection(itemIdx, item.estimatedDate, item.hourOfEstimatedTime))
                    ++itemIdx
                }
                // Consecutive joint flights share one group id, starting at 1. The first flight of
                // a run gets the id after the fact, when its successor turns out to be joint. 0
                // means ungrouped and is written back on every rebuild, because the Flight objects
                // keep the value.
                var groupId = 0
                if (item.isJointFlight(previous)) {
                    if (previous!!.group == 0) {
                        previous.group = ++nextGroupId
                    }
                    // A non-zero previous.group can only be the latest id, so nextGroupId is
                    // correct in both branches.
                    groupId = nextGroupId
                }
                item.group = groupId

                previous = item
                ++itemIdx
            }
            this.sections = sections.toTypedArray()

            // Find positions for ads.
            val nowTime = Calendar.getInstance(timeZone)
            // Recomputed on every rebuild, so the ad header moves with the current hour and the
            // filtered list.
            currentHourPosition = getPositionForTime(nowTime)
        }

        // Find the section an item is in
        private fun findSectionIndex(index: Int) : Int {
            // Returns the last section whose position is at or before the index, or -1 if the
            // index precedes the first header. With headers at 0 and 3, position 2 gives 0 and
            // position 5 gives 1.
            val sectionIdx = sections.indices.firstOrNull { index < sections[it].getPosition() } ?: sections.size
            return sectionIdx-1
        }

        override fun getItemViewType(position: Int) : Int {
            val item = getItemAt(position)
            // The layout resource id doubles as the view type, which lets onCreateViewHolder
            // inflate viewType directly. Only the header at currentHourPosition can carry an ad,
            // and only without an ad-free license. A value of -1 matches no header.
            return if (item is FlightSection) {
                if (item.getPosition() == currentHourPosition) {
                    val license = AdFreeLicense.getInstance(activity)
                    if (!license.isAdFree) {
                        return R.layout.flights_list_item_hour_with_ad
                    }
                }
                R.layout.flights_list_item_hour
            } else R.layout.flights_list_item
        }

        fun updateFlights(flights: Iterable<Flight>) {
            // The flights are copied into a list owned by the adapter. Filtering starts from the
            // full list until a filter replaces visibleFlights.
            this.allFlights = mutableListOf<Flight>().apply{ addAll(flights) }
            this.visibleFlights = (this.allFlights).toMutableList()
            buildSections()
            this@FlightsAdapter.notifyDataSetChanged()
        }

        fun indexOfFlight(flight: Flight) : Int {
            // This is an index into the unfiltered list, not an adapter position.
            return allFlights.indexOf(flight)
        }

        // The list scrolls to the current hour once filtered flights are shown.
        fun scrollToNow() = scrollToCurrentTime()

        fun applyFilter(filter: CharSequence?, terminalFilter: CharSequence?) {
            FlightFilter(this, terminalFilter).filter(filter)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : FlightViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            return FlightViewHolder(view, settings.showAirlineLogo)
        }

        override fun onBindViewHolder(holder: FlightViewHolder, position: Int) {
            val item = getItemAt(position)
            holder.bindItem(item, settings)
        }

        fun getPositionForTime(t: Calendar) : Int {
            // The label has the same fixed-width, zero-padded form as hourLabel, so string order
            // equals time order. Calendar.MONTH is zero-based, hence the +1. For example, 5 March
            // 2017 at 14:20 gives "2017/03/05 14:00".
            val timeLabel = String.format("%d/%02d/%02d %02d:00", t[Calendar.YEAR], t[Calendar.MONTH] + 1, t[Calendar.DAY_OF_MONTH], t[Calendar.HOUR_OF_DAY])
            var sectionIdx = 0
            for (section in sections) {
                // Returns the header of the current hour. If that hour has no flights, it returns
                // the last earlier header. It returns -1 when now is before the first section or
                // after the last one.
                val comparisonResult = section.getHourLabel().compareTo(timeLabel)
                if (comparisonResult == 0) {
                    return section.getPosition()
                } else if (comparisonResult > 0) {
                    return if (sectionIdx != 0) {
                        sections[sectionIdx-1].getPosition()
                    } else -1
                }
                ++sectionIdx
            }
            return -1
        }
    }

    //
    // Represents an item in the flights list. This can either be a one-hour section or a flight.
    //
    internal class FlightViewHolder(container: View, private val showAirlineLogo: Boolean) : RecyclerView.ViewHolder(container) {
        fun bindItem(item: Any?, settings: FlightSettings) {
            when (itemViewType) {
                R.layout.flights_list_item -> bindFlight(item as Flight, settings)
                R.layout.flights_list_item_hour -> bindSection(item as FlightSection)
                R.layout.flights_list_item_hour_with_ad -> {
                    bindSection(item as FlightSection)
                    val adView = itemView.findViewById<AdView>(R.id.adview)
                    // A new ad request is made every time an ad header is bound.
                    adView?.loadAd(AdRequest.Builder().build())
                }
            }
        }

        fun bindSection(section: FlightSection) {
            itemView.findViewById<TextView>(R.id.section_header).text = section.getHourLabel()
        }

        @Suppress("NON_EXHAUSTIVE_WHEN")
        fun bindFlight(flight: Flight, settings: FlightSettings) {
            val vEtd = itemView.findViewById<TextView>(R.id.estimated_time)
            val vAtd = itemView.findViewById<TextView>(R.id.actual_time)
            val vAirline = itemView.findViewById<TextView>(R.id.airlines)
            val vFlight = itemView.findViewById<TextView>(R.id.flight_id)
            val vFromTo = itemView.findViewById<TextView>(R.id.from_to)
            val vTerminal = itemView.findViewById<TextView>(R.id.terminal)
            val vStatus = itemView.findViewById<TextView>(R.id.status)
            val vGroupIndicator = itemView.findViewById<View>(R.id.group_indicator)
            var vAirlineLogo : ImageView? = itemView.findViewById(R.id.smallLogo)

            // Clearing the reference hides the logo and also skips the logo loading at the end.
            if (!showAirlineLogo) {
                if (vAirlineLogo != null) {
                    vAirlineLogo.visibility = View.GONE
                    vAirlineLogo = null
                }
            }

            val context = itemView.context
            val res = context.resources

            vEtd.text = flight.estimatedTime
            vAtd.text = flight.actualTime
            vAirline.text = flight.airlines
            vFlight.text = flight.flightId
            vFromTo.text = flight.fromTo
            vTerminal.text = formatLabel(res, R.string.terminal_p, flight.terminal)

            vStatus.text = flight.status
            vStatus.setTextColor(statusColor(res, flight.status))
            vGroupIndicator.setBackgroundColor(groupColor(context, flight.group))

            // bind the custom field of passenger flights; other rows clear it
            when (flight.flightType) {
                Flight.Type.PASSENGER_ARRIVAL -> bindCustomField(flight, settings.arrivalCustomField, res)
                Flight.Type.PASSENGER_DEPARTURE -> bindCustomField(flight, settings.departureCustomField, res)
                else -> bindCustomField(flight, "", res)
            }

            vAirlineLogo?.let { airlineLogoView ->
                logoLoader.loadInto(context, flight.airlineCode, airlineLogoView)
            }
        }

        // bind custom field information, e.g. gate, check-in, carousel...etc.
        private fun bindCustomField(flight: Flight, field: String, res: Resources) {
            val view = itemView.findViewById<TextView>(R.id.custom_field)
            // The keys must match the values stored for the custom-field preference. Any other
            // value clears the field.
            val label = when(field) {
                "gate" -> formatLabel(res, R.string.gate_p, flight.gate)
                "carousel" -> formatLabel(res, R.string.carousel_p, flight.carousel)
                "checkIn" -> formatLabel(res, R.string.checkin_p, flight.checkIn)
                else -> ""
            }
            view.text = label
        }

        // Update flight status color according to their content.
        private fun statusColor(res: Resources, statusTextRaw: String?) : Int {
            // The status is upper-cased before matching, while the resource strings are not. They
            // match only where their text is already upper case or has no case. Null is treated as
            // empty text.
            val statusText = statusTextRaw?.toUpperCase() ?: ""
            // The first match wins, so the order of these checks decides the colour when a status
            // contains several keywords.
            val colorId = when {
                statusText.contains(res.getString(R.string.status_on_time)) -> R.color.onTime         // On time
                statusText.contains(res.getString(R.string.status_schedule_change)) -> R.color.scheduleChange // Scheduling change
                statusText.contains(res.getString(R.string.status_departed)) -> R.color.departed
                statusText.contains(res.getString(R.string.status_arrived)) -> R.color.arrived
                statusText.contains(res.getString(R.string.status_cancelled)) -> R.color.cancelled
                statusText.contains(res.getString(R.string.delay)) -> R.color.delay
                else -> R.color.unknown
            }
            val statusView = itemView.findViewById<TextView>(R.id.status)
            return ContextCompat.getColor(statusView.context, colorId)
        }

        // Group color indicator colors.
        private fun groupColor(context: Context, group: Int) : Int {
            if (group == 0) {
                return android.graphics.Color.TRANSPARENT
            }
            val array = getGroupColors(context)
            // Group ids cycle through the palette. With 4 colours, group 5 uses index 1.
            return array[group % array.size]
        }

        companion object {
            private var colorCache: IntArray? = null

            private val logoLoader = SmallLogoCache()

            fun getGroupColors(context: Context) : IntArray {
                // Loaded once and shared by every holder in the process through the companion
                // object. The TypedArray is recycled only after all colours are read.
                var cached = colorCache
                if (cached == null) {
                    val typedArray = context.resources.obtainTypedArray(R.array.groupColors)
                    cached = IntArray(typedArray.length())
                    for (idx in cached.indices) {
                        cached[idx] = typedArray.getColor(idx, 0)
                    }
                    colorCache = cached
                    typedArray.recycle()
                }
                return cached
            }
        }

        // Return empty string when there is no data. This is to prevent prefixes be shown without values.
        fun formatLabel(res: Resources, id: Int, value: String?) : String {
            if (value == null || value.isEmpty()) {
                return ""
            }
            return res.getString(id, value)
        }
    }

    // View elements
    private var searchView : SearchView? = null
    private var filterMenuItem: MenuItem? = null
    private var detailsVisible : Boolean = false
    private var timeZone : TimeZone? = null
    private lateinit var settings : FlightSettings
    private lateinit var flightsView : RecyclerView
    private lateinit var flightsAdapter : FlightsAdapter
    private lateinit var emptyView: ViewGroup

    lateinit var presenter: FlightsPresenter

    // Filtering conditions for flights.
    private var searchFilter: CharSequence? = null
    private var terminalFilter : CharSequence? = null
    private var flightType = Flight.Type.INVALID

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        val detailsView = activity?.findViewById<View>(R.id.details)
        // A visible details pane in the activity layout means two-pane mode. This flag is what
        // decides between showing flight details in the pane and starting a separate activity.
        detailsVisible = detailsView?.visibility == View.VISIBLE
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Preferences are read once per fragment creation. Later changes show only after the
        // fragment is recreated.
        settings = FlightSettings(activity)
        presenter = FlightsPresenter(App.getModel(), this)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (!isAdded) {
            return
        }

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.flights_tools, menu)
        // This must be assigned before updateTerminalTitle, which writes the title through it.
        filterMenuItem = menu.findItem(R.id.menu_filter)
        updateTerminalTitle()

        UiUtils.setMenuIcon(context, menu, R.id.menu_scroll_to_current_time, GoogleMaterial.Icon.gmd_schedule)
        // Set icon for action item.
        UiUtils.setMenuIcon(context, menu, R.id.menu_search, GoogleMaterial.Icon.gmd_search)

        // Retrieve and set up the SearchView
        val searchItem = menu.findItem(R.id.menu_search)
        val searchView = MenuItemCompat.getActionView(searchItem) as SearchView?
        searchView?.let { view ->
            val searchManager = activity?.getSystemService(Context.SEARCH_SERVICE) as SearchManager
            val searchInfo = searchManager.getSearchableInfo(activity?.componentName)
            view.setSearchableInfo(searchInfo)
            // A kept query, such as one of a search intent that started the screen, shows in the
            // box. The list already has it, so it is set before the listener, which would filter
            // again (and, on expanding, with an empty query first).
            if (!searchFilter.isNullOrEmpty()) {
                searchItem.expandActionView()
                view.setQuery(searchFilter, false)
            }
            view.setOnQueryTextListener(SearchQueryListener(this))
        }
        this.searchView = searchView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View {
        // The type travels as an enum ordinal, so the order of Flight.Type must stay stable
        // between saving and restoring. Saved state takes precedence over the creation arguments.
        val flightTypeOrdinal = savedInstanceState?.getInt(FLIGHT_TYPE, 0) ?: arguments!!.getInt(FLIGHT_TYPE, 0)
        this.flightType = Flight.Type.values()[flightTypeOrdinal]

        setHasOptionsMenu(true)

        val view = inflater.inflate(R.layout.flights_list, container, false)
        val emptyView = view.findViewById<ViewGroup>(android.R.id.empty)

        // Custom text
        inflater.inflate(R.layout.flights_list_downloading, emptyView, true)
        val messageView = emptyView.findViewById<TextView>(android.R.id.message)
        messageView?.setText(R.string.downloading_flight_info)
        this.emptyView = emptyView

        // Time zone of the airport, used to find the current hour. Set before the first filter,
        // whose results rebuild the sections at the current hour.
        timeZone = App.getModel().getTimeZone()

        // Create flights adapter with filters.
        val adapter = FlightsAdapter()
        searchFilter = savedInstanceState?.getCharSequence(SEARCH_FILTER) ?: searchFilter ?: ""
        // settings is read here, so onCreate must have run first. Without a saved value, the
        // preferred terminal is the initial filter.
        terminalFilter = savedInstanceState?.getCharSequence(TERMINAL_FILTER) ?: settings.preferredTerminal
        // This runs on an adapter that has no flights yet. The filter takes effect on the data
        // once it arrives.
        adapter.applyFilter(searchFilter, terminalFilter)
        flightsAdapter = adapter

        // setup flight list UI binding it with the created adapter.
        val flightsView = view.findViewById<RecyclerView>(android.R.id.list)
        flightsView.isFocusable = true
        flightsView.layoutManager = LinearLayoutManager(flightsView.context)
        flightsView.adapter = flightsAdapter
        flightsView.addOnItemTouchListener(ItemTouchListener(GestureDetector(flightsView.context, SingleTapListener()), this, inflater, savedInstanceState))
        this.flightsView = flightsView

        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (!isAdded) {
            Log.e(TAG, "Failed to get activity!")
            return false
        }

        return when (item.itemId) {
            R.id.menu_filter_all -> {
                applyTerminalFilter("")
                true
            }
            R.id.menu_filter_t1 -> {
                applyTerminalFilter("1")
                true
            }
            R.id.menu_filter_t2 -> {
                applyTerminalFilter("2")
                true
            }
            R.id.menu_scroll_to_current_time -> {
                scrollToCurrentTime()
                true
            }
            else -> {
                false
            }
        }
    }

    override fun onPause() {
        // Updates stop while paused. onResume reloads the flights every time the fragment returns.
        presenter.unsubscribe()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        presenter.loadFlights(flightType)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(FLIGHT_TYPE, flightType.ordinal)
        outState.putCharSequence(SEARCH_FILTER, searchFilter)
        outState.putCharSequence(TERMINAL_FILTER, terminalFilter)
    }

    // Applies trimmed query text as filter.
    fun applyTrimmedQuery(query: CharSequence) {
        // Characters at or below ' ' are stripped from both ends, as String.trim does. "  CI 123 "
        // becomes "CI 123", and all-blank input becomes "".
        searchFilter = query.toString().trim { it <= ' ' }
        // Before the list exists the query is only kept; onCreateView applies it.
        if (::flightsAdapter.isInitialized) {
            flightsAdapter.applyFilter(searchFilter, terminalFilter)
        }
    }

    // Apply the flight filters to the list adapter.
    private fun setTerminalFilter(terminal: CharSequence) {
        terminalFilter = terminal
        flightsAdapter.applyFilter(searchFilter, terminalFilter)
    }

    // Apply the terminal filter to the list adapter.
    private fun applyTerminalFilter(terminal: CharSequence) {
        setTerminalFilter(terminal)
        updateTerminalTitle()
    }

    // Switch kinds of flights, e.g. passenger --> cargo.
    fun switchKind(kind : Flight.Kind) {
        // The filters are kept. Only the flight type changes before reloading.
        flightType = flightType.switchKind(kind)
        presenter.loadFlights(flightType)
    }

    // Update flights shown by view elements.
    override fun showFlights(timestampedFlights: TimestampedList<Flight>?) {
        if (!isAdded) {
            Log.d(TAG, "Ignore flight update of detached fragment.")
            return
        }

        if (timestampedFlights != null) {
            // Show flight lists after downloading.
            emptyView.visibility = View.INVISIBLE
            flightsView.visibility = View.VISIBLE
            flightsAdapter.updateFlights(timestampedFlights.items)
            // updateFlights reset the list to unfiltered. The page's own search and terminal
            // filters are applied again, whether or not its search view exists.
            flightsAdapter.applyFilter(searchFilter, terminalFilter)

            scrollToCurrentTime()

        } else {
            // If failed to retrieve flights, show the failure page.
            // The downloading message is replaced by the failure layout. The success path only
            // hides the empty view.
            emptyView.removeAllViews()

            activity!!.layoutInflater.inflate(R.layout.flights_list_failed, emptyView, true)
            emptyView.visibility = View.VISIBLE
            flightsView.visibility = View.INVISIBLE

            Snackbar.make(flightsView, R.string.no_flights, Snackbar.LENGTH_LONG).show()
        }
    }

    // returns the index of the flight at the given list position, or -1 if it is not a flight
    private fun getFlightPosition(position: Int): Int {
        val item = flightsAdapter.getItemAt(position)
        if (item is Flight) {
            return flightsAdapter.indexOfFlight(item)
        }
        return -1
    }

    // Fill terminal title according to the setting.
    private fun updateTerminalTitle() {
        // Only "", "1" and "2" are recognised. They must stay in step with the menu handlers and
        // the preferred-terminal values.
        val terminal = terminalFilter.toString()
        when(terminal) {
            "" -> filterMenuItem?.title = getString(R.string.terminal_all)
            "1" -> filterMenuItem?.title = getString(R.string.terminal_1)
            "2" -> filterMenuItem?.title = getString(R.string.terminal_2)
            else -> Log.e(TAG, "Unknown terminal filter")
        }
    }

    fun setFilter(filter: CharSequence) {
        // Passing false sets the text without submitting the query. The filter is applied directly
        // below.
        searchView?.setQuery(filter, false)
        applyTrimmedQuery(filter)
    }

    override fun showError(e: Throwable) {
        // A failed retrieval shows the failure page.
        showFlights(null)
    }

    // Click listener in the UI
    override fun onFlightClicked(position: Int) {
        val flightPosition = getFlightPosition(position)
        if (flightPosition < 0) {
            Log.e(TAG, "Cannot find corresponding flight!")
            return
        }

        val flight = flightsAdapter.getItemAt(position) as Flight
        // Select the detail view in the right panel if exists.
        if (detailsVisible) {
            val fm = fragmentManager
            val details = fm?.findFragmentById(R.id.details)
            if (details is FlightDetailsFragment) {
                val similarPosition = details.shownIndex
                // The pane is replaced only when it shows a different flight. Both sides compare
                // indexes into the unfiltered list.
                if (similarPosition== null || similarPosition != flightPosition) {
                    showFlightDetails(flight, flightPosition)
                }
            } else if (details is AdFragment) {
                // Showing the flight details. Remove ads in tablet mode.
                val ft = fm!!.beginTransaction()
                // The ad fragment is taken out of the pane before the details are shown in it.
                ft.remove(details)
                ft.commit()
                showFlightDetails(flight, flightPosition)
            } else if (details == null) {
                showFlightDetails(flight, flightPosition)
            }
        } else {
            // Display a flight card on a new activity in phone mode.
            startActivity(FlightDetailsActivity.companion.newIntent(activity!!, flight))
        }
    }

    // Shows the details of a flight given.
    private fun showFlightDetails(flight: Flight, flightPosition: Int) {
        val details = FlightDetailsFragment.newInstance(flight)
        // The pane's fragment knows its flight's index, so a tap on the same flight keeps it.
        details.arguments!!.putInt("itemIndex", flightPosition)
        val ft = fragmentManager!!.beginTransaction()
        ft.replace(R.id.details, details)
        ft.commit()
    }

    // Scroll to the current corresponding current time of the view.
    private fun scrollToCurrentTime() {
        if (view == null) {
            Log.e(TAG, "Content view not yet created")
            return
        }

        val timeZone = timeZone
        if (timeZone == null) {
            Log.e(TAG, "No time zone detected")
            return
        }

        val now = Calendar.getInstance(timeZone)
        val hourSectionPosition = flightsAdapter.getPositionForTime(now)
        // With -1, meaning no usable header, the list stays where it is.
        if (hourSectionPosition >= 0) {
            flightsView.scrollToPosition(hourSectionPosition)
        }
    }
}
