/*
 * Shows the stored flight alarms in a list backed by a database cursor, and lets the user delete
 * several of them at once. The view's creation opens the database, and the adapter queries it on
 * construction, so both live only between onCreateView and onDestroyView. A tap opens the flight's
 * details, unless an action mode is active, in which case it toggles the row's selection. The
 * action mode and the adapter's selection set are kept in step: the first selection starts the
 * mode, and ending the mode clears every selection.
 */
package com.evvozo.taoyuanairport.flights

import android.annotation.SuppressLint
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.ListFragment
import android.support.v4.widget.SimpleCursorAdapter
import android.util.SparseBooleanArray
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.mikepenz.google_material_typeface_library.GoogleMaterial
import com.evvozo.taoyuanairport.R
import com.evvozo.taoyuanairport.b.UiUtils
import com.evvozo.taoyuanairport.details.FlightDetailsActivity
import com.evvozo.taoyuanairport.model.Flight

class AlarmListFragment : ListFragment() {
    private var actionMode: ActionMode? = null
    private lateinit var mDbHelper: FlightsDbHelper
    private lateinit var mDatabase: SQLiteDatabase
    private lateinit var mAlarmListAdapter: FlightAlarmAdapter

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)

        // The helper and database must be set before the adapter is built, because its superclass
        // constructor runs the first alarm query against mDatabase.
        mDbHelper = FlightsDbHelper(activity)
        mDatabase = mDbHelper.writableDatabase

        mAlarmListAdapter = FlightAlarmAdapter()
        listAdapter = mAlarmListAdapter

        return inflater.inflate(R.layout.alarm_list, null)
    }

    override fun onDestroyView() {
        // Passing null makes the adapter close its current cursor before the helper closes the
        // database under it.
        mAlarmListAdapter.changeCursor(null)

        mDbHelper.close()

        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater) {
        inflater.inflate(R.menu.flight_alarm_list, menu)
        UiUtils.setMenuIcon(context, menu, R.id.menu_edit, GoogleMaterial.Icon.gmd_edit)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The edit item starts the mode with nothing selected, so a later toggle back to zero
            // selections finishes it.
            R.id.menu_edit -> actionMode = listView.startActionMode(ActionCallback())
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onListItemClick(listView: ListView?, view: View?, position: Int, id: Long) {
        if (actionMode == null) {
            showFlightDetails(position)
        } else {
            toggleSelection(position)
        }
    }

    private fun showFlightDetails(position: Int) {
        val flight = mAlarmListAdapter.getFlight(position)

        startActivity(FlightDetailsActivity.companion.newIntent(activity, flight))
    }

    /**
     * Finishing the mode runs onDestroyActionMode, which nulls actionMode, so the title update
     * below is skipped once the last row is unselected.
     */
    private fun toggleSelection(position: Int) {
        mAlarmListAdapter.toggleSelection(position)

        val selected = mAlarmListAdapter.selectedCount > 0
        if (selected && actionMode == null) {
            actionMode = listView.startActionMode(ActionCallback())
        } else if (!selected && actionMode != null) {
            actionMode!!.finish()
        }

        if (actionMode != null) {
            actionMode!!.title = String.format(getString(R.string.item_selected), mAlarmListAdapter.selectedCount)
        }
    }

    fun reloadFlights() {
        // A page selected before its view is made, as a tab restored before the pager's first
        // layout is, gets the alarms when onCreateView queries them.
        if (::mAlarmListAdapter.isInitialized) {
            mAlarmListAdapter.changeCursor(FlightAlarm.companion.queryAlarms(mDatabase))
        }
    }

    /**
     * Its callbacks read and clear the adapter's selection and reset actionMode in the outer
     * fragment, so only one mode is tracked at a time.
     */
    private inner class ActionCallback : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.flight_alarm_list_context, menu)
            UiUtils.setMenuIcon(context, menu, R.id.menu_delete, GoogleMaterial.Icon.gmd_delete)

            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Returning false reports that the menu built in onCreateActionMode needs no update.
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return when (item.itemId) {
                R.id.menu_delete -> {
                    val selectedItems = mAlarmListAdapter.selectedItems
                    // Each removeFlight swaps in a fresh cursor, which shifts later rows up. Keys
                    // are sorted ascending, so walking from the highest position down keeps the
                    // lower positions still pointing at their rows. For example, with rows 1 and 3
                    // selected, deleting 3 first leaves row 1 where it was.
                    for (i in selectedItems.size() - 1 downTo 0) {
                        if (selectedItems.valueAt(i)) {
                            mAlarmListAdapter.removeFlight(selectedItems.keyAt(i))
                        }
                    }

                    // Runs once after the whole batch, so the alarm notifications follow what
                    // remains in the database.
                    FlightNotification.restoreAlarms(activity!!)

                    mode.finish()
                    true
                }

                else -> false
            }
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            mAlarmListAdapter.clearSelection()

            actionMode = null
        }
    }

    inner class FlightAlarmAdapter : SimpleCursorAdapter(activity,
            R.layout.flight_alarm,
            FlightAlarm.companion.queryAlarms(mDatabase),
            arrayOf(FlightAlarm.companion.airlinesColumn, FlightAlarm.companion.dateColumn, FlightAlarm.companion.timeColumn, FlightAlarm.companion.flightColumn, FlightAlarm.companion.aheadColumn),
            intArrayOf(R.id.airlines, R.id.date, R.id.time, R.id.flight, R.id.ahead),
            FLAG_AUTO_REQUERY or FLAG_REGISTER_CONTENT_OBSERVER) {

        /**
         * Keys are list positions. Unselecting deletes a key instead of storing false, so the
         * map's size is the selected count.
         */
        val selectedItems = SparseBooleanArray()

        val selectedCount: Int
            get() = selectedItems.size()

        fun getFlight(position: Int): Flight {
            val cursor = getItem(position) as Cursor
            // Each row stores the whole flight as JSON, and that JSON is what the details screen
            // receives.
            val json = cursor.getString(cursor.getColumnIndex(FlightAlarm.companion.jsonColumn))
            return Flight.fromJson(json)
        }

        fun removeFlight(position: Int) {
            val flight = getFlight(position)
            if (FlightAlarm.companion.deleteAlarm(mDatabase, flight) > 0) {
                // The cursor is re-queried only when a row was actually deleted. changeCursor also
                // closes the old cursor.
                changeCursor(FlightAlarm.companion.queryAlarms(mDatabase))
            }
        }

        fun toggleSelection(position: Int) {
            if (selectedItems.get(position)) {
                selectedItems.delete(position)
            } else {
                selectedItems.put(position, true)
            }

            notifyDataSetChanged()
        }

        fun clearSelection() {
            selectedItems.clear()
            notifyDataSetChanged()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            val view = super.getView(position, convertView, parent)

            if (view != null) {
                val cursor = getItem(position) as Cursor
                // translucent highlight for selected rows
                view.setBackgroundColor(if (selectedItems.get(position)) 0x9934B5E4.toInt() else Color.TRANSPARENT)

                // Stored in minutes. The listed values get their own labels, and any other value
                // shows whole hours by integer division, so 300 shows "5H" and 90 shows "1H".
                val ahead = cursor.getInt(cursor.getColumnIndex(FlightAlarm.companion.aheadColumn))
                val aheadView = view.findViewById<TextView>(R.id.ahead)
                aheadView.text = when (ahead) {
                    0 -> getString(R.string.alarm_on_time)
                    60 -> getString(R.string.alarm_1_hour)
                    120 -> getString(R.string.alarm_2_hours)
                    180 -> getString(R.string.alarm_3_hours)
                    240 -> getString(R.string.alarm_4_hours)
                    else -> String.format("%dH", ahead / 60)
                }
            }

            return view
        }
    }

    companion object {
        fun create(): AlarmListFragment {
            return AlarmListFragment()
        }
    }
}
