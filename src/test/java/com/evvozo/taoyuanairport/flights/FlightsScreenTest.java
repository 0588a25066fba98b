/*
 * Drives the whole flights screen under Robolectric: a FlightsActivity with three tabs over a
 * ViewPager of FlightListFragment pages. Lists are filled by firing the poll alarm, which
 * downloads from TestApp's server. start() builds the activity and then fires the poll, and it
 * keeps the controller so tests can send new intents or recreate. list() and rows() reach a page
 * through the pager adapter, and shown() turns the laid-out rows into a string of flight ids and
 * hour headers. Tests cover search, the terminal menu, the drawer's cargo lists, the polling
 * schedule, the background job and the two-pane details layout.
 */
package com.evvozo.taoyuanairport.flights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.SearchManager;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.taoyuanairport.App;
import com.evvozo.taoyuanairport.R;
import com.evvozo.taoyuanairport.Screens;
import com.evvozo.taoyuanairport.TestApp;
import com.evvozo.taoyuanairport.ads.AdFragment;
import com.evvozo.taoyuanairport.details.FlightDetailsFragment;
import com.evvozo.taoyuanairport.model.Flight;
import com.evvozo.taoyuanairport.model.FlightSubscriber;
import com.evvozo.taoyuanairport.model.TimestampedList;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import c.a.a.a.f_2;

/**
 * The h1000dp qualifier gives a tall screen, so RecyclerView lays out every row as a child.
 * shown() and getChildAt read only laid-out children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FlightsScreenTest {

	/**
	 * Kept so tests can call newIntent or recreate on the activity that start() built.
	 */
	private ActivityController<FlightsActivity> controller;

	/**
	 * The poll is fired after setup so the downloaded flights reach pages that already exist.
	 */
	private FlightsActivity start() throws Exception {
		controller = Robolectric.buildActivity(FlightsActivity.class).setup();
		TestApp.firePollAlarm();
		return controller.get();
	}

	/**
	 * Returns the fragment the pager adapter gives for the page. After a recreate this may not be
	 * the fragment on screen, which is why one test finds that fragment by tag instead.
	 */
	private static FlightListFragment list(FlightsActivity activity, int page) {
		return (FlightListFragment) activity.getPagerAdapter().getItem(page);
	}

	private static RecyclerView rows(FlightsActivity activity, int page) {
		return list(activity, page).getView().findViewById(android.R.id.list);
	}

	/**
	 * Flight ids and section headers of a list, in order.
	 */
	private static String shown(RecyclerView rows) {
		// Runs the pending main-thread work (adapter updates and layout) so the children read
		// below are current.
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			TextView id = row.findViewById(R.id.flight_id);
			// A flight row has a flight_id view. Any other child is a section header, and dropping
			// its first 11 characters (a ten-character date and a space) leaves the hour, such as
			// "12:00".
			shown.append(id != null ? id.getText() : ((TextView) row.findViewById(R.id.section_header)).getText().toString().substring(11)).append(' ');
		}
		return shown.toString().trim();
	}

	private static int groupColor(View row) {
		// The group colour is the ColorDrawable background of the row's group_indicator. It is
		// transparent when the flight has no group.
		return ((ColorDrawable) row.findViewById(R.id.group_indicator).getBackground()).getColor();
	}

	@Test
	public void startShowsToolbarTabsAndTheInitialTab() {
		assertSame(App.getApplication(), f_2.instance.context);
		FlightsActivity activity = Robolectric.buildActivity(FlightsActivity.class).setup().get();
		assertNotNull(activity.getSupportActionBar());
		assertNotNull(activity.findViewById(R.id.fab));
		TabLayout tabs = activity.findViewById(R.id.tabs);
		// Three tabs: the second is titled Arrival and the third shows an icon.
		assertEquals(3, tabs.getTabCount());
		assertEquals("Arrival", tabs.getTabAt(1).getText());
		assertNotNull(tabs.getTabAt(2).getIcon());
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		// The phone screen has no ad bar: its ad is the list's current-hour header.
		assertNull(activity.findViewById(R.id.adview));

		// commit() writes the preference synchronously, so the next activity reads "arrival" when
		// it is created and opens on page 1.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("initial-tab", "arrival").commit();
		activity = Robolectric.buildActivity(FlightsActivity.class).setup().get();
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void downloadedFlightsShowUnderHourlyHeaders() throws Exception {
		FlightsActivity activity = start();
		RecyclerView departures = rows(activity, 0);
		// Departures expect CI100 and BR2100 under 00:00 and CX465 under 12:00. Arrivals expect
		// JL802 under 09:00 and BR87 under 23:00.
		assertEquals("00:00 CI100 BR2100 12:00 CX465", shown(departures));
		assertEquals("09:00 JL802 23:00 BR87", shown(rows(activity, 1)));

		// Child 4 is CX465: header, CI100, BR2100, header, CX465.
		View cancelled = departures.getChildAt(4);
		assertEquals("Cancelled", ((TextView) cancelled.findViewById(R.id.status)).getText().toString());
		assertEquals(ContextCompat.getColor(activity, R.color.cancelled), ((TextView) cancelled.findViewById(R.id.status)).getCurrentTextColor());
		assertEquals("Check-in 1-3", ((TextView) cancelled.findViewById(R.id.custom_field)).getText().toString());
		assertEquals("T2", ((TextView) cancelled.findViewById(R.id.terminal)).getText().toString());
		// "On Time 準時" loses its other-language part; the code-share pair shares a group colour.
		assertEquals("On Time", ((TextView) departures.getChildAt(1).findViewById(R.id.status)).getText().toString());
		// Children 1 and 2 are CI100 and BR2100, the code-share pair.
		int pairColor = groupColor(departures.getChildAt(1));
		assertEquals(pairColor, groupColor(departures.getChildAt(2)));
		assertNotEquals(Color.TRANSPARENT, pairColor);
		assertEquals(Color.TRANSPARENT, groupColor(cancelled));
		// Row 1 of the arrivals list is JL802, whose custom field shows its carousel.
		assertEquals("Carousel 7", ((TextView) rows(activity, 1).getChildAt(1).findViewById(R.id.custom_field)).getText().toString());
		// The "Flights downloaded at" message is checked after one second of looper time, then
		// searched among all texts in the window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(Screens.texts(activity.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("Flights downloaded at")));
	}

	@Test
	public void failedDownloadShowsTheFailurePage() throws Exception {
		// The activity is built before the API URL property points at a missing path, so only the
		// poll fired afterwards fails. The screen then shows both messages and hides the list.
		FlightsActivity activity = Robolectric.buildActivity(FlightsActivity.class).setup().get();
		System.setProperty("taoyuanairport.api.url", TestApp.server.getBaseUrl() + "missing/");
		TestApp.firePollAlarm();
		List<String> texts = Screens.texts(activity.getWindow().getDecorView());
		assertTrue(texts.contains("No flight information available"));
		assertTrue(texts.contains("Failed to download flights"));
		assertEquals(View.INVISIBLE, rows(activity, 0).getVisibility());
	}

	@Test
	public void searchFiltersByFlightAirlineOrCity() throws Exception {
		// A search that starts the screen filters the list once it exists and shows in the search box.
		controller = Robolectric.buildActivity(FlightsActivity.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Hong Kong")).setup();
		TestApp.firePollAlarm();
		assertEquals("12:00 CX465", shown(rows(controller.get(), 0)));
		Toolbar toolbar = controller.get().findViewById(R.id.toolbar);
		assertEquals("Hong Kong", ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).getQuery().toString());

		FlightsActivity activity = start();
		// The padded query is trimmed and matches BR2100 by airline.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, " EVA "));
		assertEquals("00:00 BR2100", shown(rows(activity, 0)));
		// SearchQueryListener passes both typed and submitted text to the fragment. Matching
		// ignores case ("hong") and accepts part of a flight id ("ci1").
		new SearchQueryListener(list(activity, 0)).onQueryTextChange("hong");
		assertEquals("12:00 CX465", shown(rows(activity, 0)));
		new SearchQueryListener(list(activity, 0)).onQueryTextSubmit("ci1");
		assertEquals("00:00 CI100", shown(rows(activity, 0)));
		// An empty search shows every flight again.
		list(activity, 0).setFilter("");
		assertEquals("00:00 CI100 BR2100 12:00 CX465", shown(rows(activity, 0)));
	}

	@Test
	public void terminalMenuFiltersAndRetitles() throws Exception {
		// The preferred terminal is stored before start(), so both pages open filtered to terminal
		// 1. Arrivals have no terminal-1 flight, so that list is empty.
		PreferenceManager.getDefaultSharedPreferences(App.getApplication()).edit().putString("preferred-terminal", "1").commit();
		FlightsActivity activity = start();
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		assertEquals("00:00 CI100 BR2100", shown(rows(activity, 0)));
		// The page not shown, whose menu is not made, filters its list too.
		assertEquals("", shown(rows(activity, 1)));
		assertEquals("Terminal 1", toolbar.getMenu().findItem(R.id.menu_filter).getTitle().toString());
		// Each menu click is followed by idle() so the list and the menu title update before they
		// are read.
		shadowOf(activity).clickMenuItem(R.id.menu_filter_t2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("12:00 CX465", shown(rows(activity, 0)));
		assertEquals("Terminal 2", toolbar.getMenu().findItem(R.id.menu_filter).getTitle().toString());
		shadowOf(activity).clickMenuItem(R.id.menu_filter_all);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00:00 CI100 BR2100 12:00 CX465", shown(rows(activity, 0)));
		assertEquals("All terminals", toolbar.getMenu().findItem(R.id.menu_filter).getTitle().toString());
	}

	@Test
	public void drawerSwitchesListsToCargoAndBack() throws Exception {
		FlightsActivity activity = start();
		NavigationView drawer = activity.findViewById(R.id.nav_view);
		// Choosing cargo in the drawer swaps both pages to cargo flights. Choosing passenger swaps
		// them back.
		activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_cargo));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("03:00 CI5102", shown(rows(activity, 0)));
		// A cargo row shows no gate, check-in or carousel, even in a row that showed a passenger flight.
		assertEquals("", ((TextView) rows(activity, 0).getChildAt(1).findViewById(R.id.custom_field)).getText().toString());
		assertEquals("18:00 FX5021", shown(rows(activity, 1)));
		activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_passenger));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00:00 CI100 BR2100 12:00 CX465", shown(rows(activity, 0)));

		// After a recreate, as a rotation does, the drawer and a search intent reach the page on screen.
		activity = controller.recreate().get();
		RecyclerView onScreen = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView().findViewById(android.R.id.list);
		activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_cargo));
		assertEquals("03:00 CI5102", shown(onScreen));
		activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_passenger));
		// The drawer is set back to passenger before the search, so the search filters the
		// passenger list on screen.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "BR"));
		assertEquals("00:00 BR2100", shown(onScreen));
	}

	@Test
	public void pollingFollowsTheIntervalAndRefresh() throws Exception {
		FlightsActivity activity = start();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		// After the first poll, the next one is scheduled between nine and ten minutes ahead.
		long next = alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
		assertTrue(next > 9 * 60 * 1000 && next <= 10 * 60 * 1000);
		// Start keeps a pending poll.
		FlightsPoller.INSTANCE.start(activity);
		assertEquals(1, alarms.getScheduledAlarms().size());

		// An update interval of "0" turns polling off: firing the poll schedules no further alarm.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("update-interval", "0").commit();
		TestApp.firePollAlarm();
		assertNull(alarms.peekNextScheduledAlarm());

		// The refresh button schedules a poll that is due at once, even with the interval at 0.
		// onLowMemory then cancels that pending poll.
		activity.findViewById(R.id.fab).performClick();
		assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime <= System.currentTimeMillis());
		App.getApplication().onLowMemory();
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void backgroundJobPollsAndSchedulesTheNext() throws Exception {
		// The subscriber collects cargo arrivals that the job downloads. onError fails the test,
		// so any download error shows up.
		FlightsPoller.BackgroundJob job = Robolectric.buildService(FlightsPoller.BackgroundJob.class).create().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) job.getSystemService(Context.ALARM_SERVICE));
		List<Flight> received = new ArrayList<>();
		App.getModel().subscribe(Flight.Type.CARGO_ARRIVAL, new FlightSubscriber() {
			@Override
			public void onFlights(TimestampedList<Flight> flights) {
				received.addAll(flights.getItems());
			}

			@Override
			public void onError(Throwable e) {
				throw new AssertionError(e);
			}
		});
		// onStartJob returning true means the work carries on after the call. The test waits for
		// the next alarm to be set, then checks that the job reported itself finished and that the
		// next poll is more than nine minutes out.
		assertTrue(job.onStartJob(new JobParameters(null, null, 1, null, null, null, 0, false, false, false, null, null, null)));
		TestApp.waitFor(() -> alarms.peekNextScheduledAlarm() != null);
		assertTrue(shadowOf(job).getIsJobFinished());
		assertEquals("FX5021", received.get(0).getFlightId());
		assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime > System.currentTimeMillis() + 9 * 60 * 1000);
	}

	@Test
	@Config(qualifiers = "large-land")
	public void twoPaneShowsDetailsInThePane() throws Exception {
		// In the large landscape layout the details pane starts with an AdFragment.
		FlightsActivity activity = start();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.details) instanceof AdFragment);
		FlightListFragment departures = list(activity, 0);
		// Position 2 is BR2100, since position 0 is the hour header. Clicking it again leaves the
		// same fragment instance in the pane.
		departures.onFlightClicked(2);
		shadowOf(Looper.getMainLooper()).idle();
		Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.details);
		assertEquals("BR2100", ((FlightDetailsFragment) shown).flight.getFlightId());
		departures.onFlightClicked(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(shown, activity.getSupportFragmentManager().findFragmentById(R.id.details));
		departures.onFlightClicked(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("CI100", ((FlightDetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.details)).flight.getFlightId());
		// The banner of its extras goes to the screen's ad bar, not to the list's ad header.
		View bar = activity.findViewById(R.id.adview);
		assertNotSame(bar, rows(activity, 0).findViewById(R.id.adview));
		ViewGroup adSpace = (ViewGroup) bar.getParent();
		TestApp.waitFor(() -> adSpace.getChildAt(adSpace.getChildCount() - 1) instanceof ImageView);
	}
}
