/*
 * Opens flight details the way a person does: it loads the lists by firing the poll alarm, taps a
 * row of the departures list with real touch events, and builds the details activity from the
 * intent that tap started. The tests then read the details list as text joined by "|", so both the
 * order and the content of labels and values are checked. Extras such as phones, weather, the
 * airline logo and the ad arrive from the stub server on other threads, so those tests wait or
 * sleep and idle the main looper. Changes to the served data or the API URL are made inside a test
 * and undone, or reset by TestApp on the next start.
 */
package com.evvozo.taoyuanairport.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.evvozo.taoyuanairport.App;
import com.evvozo.taoyuanairport.R;
import com.evvozo.taoyuanairport.Screens;
import com.evvozo.taoyuanairport.TestApp;
import com.evvozo.taoyuanairport.b.AppUtils;
import com.evvozo.taoyuanairport.flights.FlightsActivity;
import com.evvozo.taoyuanairport.flights.FlightListFragment;
import com.evvozo.taoyuanairport.model.Flight;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DetailsTest {

	/**
	 * Taps the flight at the given list position of the departures, as a person does.
	 */
	private static FlightDetailsActivity openDetails(int position) throws Exception {
		FlightsActivity flights = Robolectric.buildActivity(FlightsActivity.class).setup().get();
		TestApp.firePollAlarm();
		// Pager item 0 is the departures list, read from the fragment's own view.
		RecyclerView rows = ((FlightListFragment) flights.getPagerAdapter().getItem(0)).getView().findViewById(android.R.id.list);
		View row = rows.getChildAt(position);
		// The touch lands 10 px inside the row's top-left corner, and a down and an up 50 ms apart
		// count as a tap.
		float x = row.getX() + 10, y = row.getY() + 10;
		long now = SystemClock.uptimeMillis();
		rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		Intent details = shadowOf(flights).getNextStartedActivity();
		return Robolectric.buildActivity(FlightDetailsActivity.class, details).setup().get();
	}

	private static FlightDetailsFragment fragment(FlightDetailsActivity activity) {
		// The details activity adds its fragment under the tag "details"; a different tag would
		// make this null.
		return (FlightDetailsFragment) activity.getSupportFragmentManager().findFragmentByTag("details");
	}

	private static String texts(FlightDetailsActivity activity) {
		// Idling first lets pending updates reach the list before its texts are read.
		shadowOf(Looper.getMainLooper()).idle();
		return String.join("|", Screens.texts(fragment(activity).getListView()));
	}

	@Test
	public void tappedFlightOpensItsDetailsKeptCurrent() throws Exception {
		FlightDetailsActivity activity = openDetails(4);
		String texts = texts(activity);
		assertTrue(texts, texts.contains("CX465|Flight|Hong Kong|To|A330-300|Aircraft"));
		assertTrue(texts, texts.contains("Boarding|2|Terminal|1-3|Check-in|D7|Gate"));
		// The expected time is built from the flight's own dates, so the check holds whatever day
		// the stub data was dated.
		assertTrue(texts, texts.endsWith("Time|Scheduled|" + fragment(activity).flight.getEstimatedDate() + " 12:10|Actual|" + fragment(activity).flight.getActualDate() + " 12:10|Status|Cancelled"));

		Path data = Paths.get("target/flights-data/flights.json");
		String flights = new String(Files.readAllBytes(data), StandardCharsets.UTF_8);
		try {
			// The served copy is edited in place, so the next poll returns "Departed" and the open
			// details screen must follow it.
			Files.write(data, flights.replace("\"Cancelled\"", "\"Departed\"").getBytes(StandardCharsets.UTF_8));
			TestApp.firePollAlarm();
			assertTrue(texts(activity).contains("Departed"));
		} finally {
			// Restoring in finally keeps the shared copy unchanged for later tests, since the
			// server and its files outlive this test.
			Files.write(data, flights.getBytes(StandardCharsets.UTF_8));
		}

		// Pointing the API at a missing path makes the next poll fail; TestApp.onCreate sets the
		// property again for the next test.
		System.setProperty("taoyuanairport.api.url", TestApp.server.getBaseUrl() + "missing/");
		TestApp.firePollAlarm();
		// Advancing the looper's clock one second runs delayed messages so the error text is
		// shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(Screens.texts(activity.getWindow().getDecorView()).contains("Failed to download flights"));
	}

	@Test
	public void extrasAddPhonesWeatherAndTheAd() throws Exception {
		FlightDetailsActivity activity = openDetails(1);
		FlightDetailsFragment fragment = fragment(activity);
		// Phones and weather come from the stub server off the main thread, so the test waits up
		// to about 5 seconds for them.
		TestApp.waitFor(() -> texts(activity).contains("Phones"));
		String texts = texts(activity);
		assertTrue(texts, texts.contains("Phones|+886-2-412-9000|Reservation|+886-3-398-2468|Service|Tokyo Narita Weather"));
		assertTrue(texts, texts.contains("Now|☀|12 ℃|12-16|⛅|7-13 ℃|12-17|☔|6-10 ℃|12-18|☀|5-12 ℃|12-19|❄|-1-4 ℃"));
		// The forecast shows "Now" and four more days, and no fifth day.
		assertTrue(texts, !texts.contains("12-20"));

		ListAdapter entries = fragment.getListAdapter();
		int phone = 0;
		// Skips header entries to the first tappable phone row; the data must hold one, or getItem
		// runs past the end.
		while (!(entries.getItem(phone) instanceof FlightDetailsFragment.ListItemEntry)) {
			phone++;
		}
		fragment.getListView().performItemClick(null, phone, 0);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
		// Granting the requested permission is what lets the tap go on to place the call with the
		// number shown.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("+886-2-412-9000", call.getData().getSchemeSpecificPart());

		ImageView logo = fragment.getListView().findViewById(R.id.logo);
		// The airline logo and the ad image also load asynchronously, so each is waited for before
		// it is checked.
		TestApp.waitFor(() -> logo.getDrawable() != null);
		ViewGroup adSpace = (ViewGroup) activity.findViewById(R.id.adview).getParent();
		TestApp.waitFor(() -> adSpace.getChildAt(adSpace.getChildCount() - 1) instanceof ImageView);
		assertTrue(((ImageView) adSpace.getChildAt(adSpace.getChildCount() - 1)).getDrawable() != null);
	}

	@Test
	public void extraWithoutPhonesOrCityAddsNothing() throws Exception {
		FlightDetailsActivity activity = openDetails(4);
		int entries = fragment(activity).getListAdapter().getCount();
		// 300 ms with a looper idle gives any late extras time to arrive; the entry count must
		// stay the same.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(entries, fragment(activity).getListAdapter().getCount());
		assertTrue(!texts(activity).contains("Phones"));
	}

	@Test
	public void intentWithoutFlightClosesTheDetails() {
		FlightDetailsActivity activity = Robolectric.buildActivity(FlightDetailsActivity.class).setup().get();
		// Without a flight extra the activity finishes during setup.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void calendarMenuInsertsTheFlight() throws Exception {
		FlightDetailsActivity activity = openDetails(1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(activity).clickMenuItem(R.id.menu_add_to_calendar);
		Intent insert = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
		// Position 1 is CI100, so the calendar title starts with its flight id followed by a
		// space.
		assertTrue(insert.getStringExtra(CalendarContract.Events.TITLE).startsWith("CI100 "));
		// Begin and end are read with different defaults (0 and 1), so equality proves both extras
		// exist; the menu item makes an event of zero length.
		assertEquals(insert.getLongExtra("endTime", 0), insert.getLongExtra("beginTime", 1));

		Flight flight = fragment(activity).flight;
		AppUtils.setReminder(flight, 90, activity);
		insert = shadowOf(activity).getNextStartedActivity();
		// A 90-minute reminder spans 90 × 60 × 1000 = 5,400,000 ms.
		assertEquals(90 * 60 * 1000L, insert.getLongExtra("endTime", 0) - insert.getLongExtra("beginTime", 0));
		TimeZone device = TimeZone.getDefault();
		try {
			// Flight times are the airport's, whatever the device's zone.
			TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
			AppUtils.setReminder(TestApp.flight("CI", "100", "2026/12/16 9:05"), 0, activity);
			// 9:05 at the airport's GMT+08:00 is 01:05 UTC, even with the device set to New York.
			assertEquals(Instant.parse("2026-12-16T01:05:00Z").toEpochMilli(), shadowOf(activity).getNextStartedActivity().getLongExtra("endTime", 0));
		} finally {
			// The default zone is JVM-wide, so it is restored even when the assertion fails.
			TimeZone.setDefault(device);
		}

		// With activity checking on, an intent no activity resolves fails, and the app reports the
		// missing calendar app.
		shadowOf(App.getApplication()).checkActivities(true);
		AppUtils.setReminder(flight, 0, activity);
		assertEquals("No calendar app is installed.", ShadowToast.getTextOfLatestToast());

		// An unreadable actual date makes setReminder show a toast instead of starting the insert.
		flight.setActualDate("soon");
		AppUtils.setReminder(flight, 0, activity);
		assertEquals("The flight time cannot be read.", ShadowToast.getTextOfLatestToast());
	}
}
