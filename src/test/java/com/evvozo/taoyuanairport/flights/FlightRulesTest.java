/*
 * Uses Robolectric to check the flight list's rules without the network. One test shows three
 * hand-made flights in the first page's list, then reads the adapter for section rows, code-share
 * groups, the time-to-position lookup and the query-plus-terminal filter. Another test starts two
 * logo loads into one ImageView and checks that the older load, when it finishes, leaves the newer
 * drawable in place. The last test computes alarm times from a flight's time and checks how
 * FlightAlarm rows are saved, counted, read back and deleted.
 */
package com.evvozo.taoyuanairport.flights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.evvozo.taoyuanairport.App;
import com.evvozo.taoyuanairport.TestApp;
import com.evvozo.taoyuanairport.model.Flight;
import com.evvozo.taoyuanairport.model.TimestampedList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlightRulesTest {

	/**
	 * Builds a calendar in UTC+8 in the same month as the test flights. clear() runs first so
	 * seconds and milliseconds are zero, which lets getTimeInMillis match computed alarm times
	 * exactly.
	 */
	private static Calendar at(int day, int hour, int minute) {
		Calendar time = new GregorianCalendar(TimeZone.getTimeZone("GMT+08:00"));
		time.clear();
		time.set(2026, Calendar.DECEMBER, day, hour, minute);
		return time;
	}

	@Test
	public void sectionsGroupsAndPositionsOfTheList() {
		FlightsActivity activity = Robolectric.buildActivity(FlightsActivity.class).setup().get();
		FlightListFragment fragment = (FlightListFragment) activity.getPagerAdapter().getItem(0);
		Flight first = TestApp.flight("CI", "100", "2026/12/16 08:10");
		Flight joint = TestApp.flight("BR", "2100", "2026/12/16 08:50");
		Flight later = TestApp.flight("CX", "465", "2026/12/16 10:00");
		first.setCodeShare("CI100");
		joint.setCodeShare("CI100");
		later.setTerminal("2");
		// Two flights fall in the 08 hour and one at 10:00, so the list should hold two hour
		// headers and three flight rows.
		fragment.showFlights(new TimestampedList<>(new ArrayList<>(Arrays.asList(first, joint, later))));
		FlightListFragment.FlightsAdapter adapter = (FlightListFragment.FlightsAdapter) ((RecyclerView) fragment.getView().findViewById(android.R.id.list)).getAdapter();
		// Rows are: header 08:00, CI100, BR2100, header 10:00, CX465.
		assertEquals(5, adapter.getItemCount());
		assertEquals("2026/12/16 08:00", ((FlightListFragment.FlightSection) adapter.getItemAt(0)).getHourLabel());
		assertSame(joint, adapter.getItemAt(2));
		assertEquals("2026/12/16 10:00", ((FlightListFragment.FlightSection) adapter.getItemAt(3)).getHourLabel());
		assertSame(later, adapter.getItemAt(4));
		// getSectionName takes a flight row's position and returns the shorter label (month/day
		// and hour) of the section that row belongs to.
		assertEquals("12/16 08", adapter.getSectionName(2));
		assertEquals("12/16 10", adapter.getSectionName(4));
		// first and joint carry the same code-share value, so both get group 1. later has no code
		// share and keeps group 0.
		assertEquals(1, first.getGroup());
		assertEquals(1, joint.getGroup());
		assertEquals(0, later.getGroup());
		// getPositionForTime returns the index of a header. At 09:30 there is no 09 section, so it
		// falls back to the earlier 08 section at index 0. 10:05 maps to the 10:00 header at index
		// 3. A time before the first section (07:00) or past the last section's hour (11:00) gives
		// -1.
		assertEquals(0, adapter.getPositionForTime(at(16, 8, 30)));
		assertEquals(0, adapter.getPositionForTime(at(16, 9, 30)));
		assertEquals(3, adapter.getPositionForTime(at(16, 10, 5)));
		assertEquals(-1, adapter.getPositionForTime(at(16, 7, 0)));
		assertEquals(-1, adapter.getPositionForTime(at(16, 11, 0)));

		// applyFilter takes a query and a terminal. An empty query with terminal "2" keeps only
		// CX465 and its header, which gives 2 rows.
		adapter.applyFilter("", "2");
		assertEquals(2, adapter.getItemCount());
		assertSame(later, adapter.getItemAt(1));
		// With terminal "1" and the query "test", three rows are left: the 08 header and both
		// terminal-1 flights.
		adapter.applyFilter("test", "1");
		assertEquals(3, adapter.getItemCount());
		// "cx" matches only CX465, which is in terminal 2, so the two filters together leave no
		// rows. getItemAt past the end then returns null and does not throw.
		adapter.applyFilter("cx", "1");
		assertEquals(0, adapter.getItemCount());
		assertNull(adapter.getItemAt(0));
	}

	@Test
	public void aRecycledRowKeepsTheLogoItWasGivenLast() throws Exception {
		Context context = App.getApplication();
		SmallLogoCache logos = new SmallLogoCache();
		ImageView row = new ImageView(context);
		logos.loadInto(context, "CI", row);
		AsyncTask<?, ?, ?> olderLoad = ((SmallLogoCache.LogoDrawable) row.getDrawable()).getTask();
		// The BR logo is requested before its loadInto. The test only needs the drawable set right
		// after that loadInto to survive the older CI task's finish.
		logos.getLogo(context, "BR");
		logos.loadInto(context, "BR", row);
		Drawable shown = row.getDrawable();
		TestApp.waitFor(() -> olderLoad.getStatus() == AsyncTask.Status.FINISHED);
		assertSame(shown, row.getDrawable());
	}

	@Test
	public void alarmTimesAndAlarmRows() {
		Flight flight = TestApp.flight("CI", "100", "2026/12/16 0:10");
		// alarmTimeFor subtracts the minutes ahead from the flight time. 00:10 minus 30 minutes
		// gives 23:40 on the day before, so the result crosses midnight.
		Calendar alarm = FlightAlarm.companion.alarmTimeFor(flight, 30);
		assertEquals(at(15, 23, 40).getTimeInMillis(), alarm.getTimeInMillis());
		assertEquals("2026/12/15 23:40", FlightAlarm.companion.formatAlarmDate(alarm));
		// An actual time that is not a clock time gives no alarm time (null), so it is put back to
		// "0:10" before saving.
		flight.setActualTime("soon");
		assertNull(FlightAlarm.companion.alarmTimeFor(flight, 30));
		flight.setActualTime("0:10");

		SQLiteDatabase db = new FlightsDbHelper(App.getApplication()).getWritableDatabase();
		// Saving a second alarm for the same flight leaves one row for it (countAlarms is 1), and
		// the row read back holds 60 minutes ahead. There are two rows in all: CI100 and BR87.
		new FlightAlarm(flight, 30).saveToDatabase(db);
		new FlightAlarm(flight, 60).saveToDatabase(db);
		Flight other = TestApp.flight("BR", "87", "2026/12/16 0:05");
		new FlightAlarm(other, 0).saveToDatabase(db);
		assertEquals(1, FlightAlarm.companion.countAlarms(db, flight));
		Cursor rows = FlightAlarm.companion.queryAlarms(db);
		assertEquals(2, rows.getCount());
		rows.moveToFirst();
		// CI100 with 60 minutes ahead is due at 23:10 on the day before, earlier than BR87's
		// 00:05, and it is the first row read. The FlightAlarm(Cursor) constructor rebuilds the
		// flight and the minutes ahead from that row.
		FlightAlarm earliest = new FlightAlarm(rows);
		assertEquals("CI100", earliest.getFlight().getFlightId());
		assertEquals(60, earliest.getAheadMinutes());
		rows.close();
		// deleteAlarm returns the number of rows it removed and removes only this flight's alarm,
		// so BR87's alarm remains.
		assertEquals(1, FlightAlarm.companion.deleteAlarm(db, flight));
		assertEquals(0, FlightAlarm.companion.countAlarms(db, flight));
		assertEquals(1, FlightAlarm.companion.countAlarms(db, other));
	}
}
