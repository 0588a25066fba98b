/*
 * Follows flight alarms from the details menu to AlarmManager, to the posted notification and to
 * the alarm list tab. Alarms live in the app's SQLite table as well as in AlarmManager, and only
 * the earliest future one appears to be set at a time. The tests write rows straight to the
 * database, schedule through the app's own calls, and fire alarms by sending their PendingIntent
 * and starting the named service by hand. The poll alarm shares AlarmManager, so flight alarms are
 * picked out by intent action.
 */
package com.evvozo.taoyuanairport.flights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.widget.ListView;

import com.evvozo.taoyuanairport.App;
import com.evvozo.taoyuanairport.R;
import com.evvozo.taoyuanairport.Screens;
import com.evvozo.taoyuanairport.TestApp;
import com.evvozo.taoyuanairport.details.FlightDetailsActivity;
import com.evvozo.taoyuanairport.model.Flight;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) App.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * The flight alarm AlarmManager holds, if any.
	 */
	private static ShadowAlarmManager.ScheduledAlarm flightAlarm() {
		// The poll alarm is scheduled too, so the flight alarm is found by its service action
		// instead of taking the next alarm.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			if (FlightNotification.NotificationService.ACTION_FIRE_ALARM.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm;
			}
		}
		return null;
	}

	/**
	 * Fires the alarm as the system does: its PendingIntent starts the service that it names.
	 */
	private static void fire(PendingIntent alarm) throws PendingIntent.CanceledException {
		// Clearing first makes getNextStartedService return the service this send starts and not
		// an earlier one.
		shadowOf(App.getApplication()).clearStartedServices();
		alarm.send();
		Intent started = shadowOf(App.getApplication()).getNextStartedService();
		// startCommand with flags 0 and start id 1 delivers the saved intent to the service as one
		// start would.
		Robolectric.buildService(FlightNotification.NotificationService.class, started).create().startCommand(0, 1);
	}

	@Test
	public void alarmMenuSetsTheEarliestComingAlarmAndItsNotification() throws Exception {
		SQLiteDatabase db = new FlightsDbHelper(App.getApplication()).getWritableDatabase();
		// An alarm that has passed stays saved and is not set again.
		new FlightAlarm(TestApp.flightIn("JL", "1", -30), 0).saveToDatabase(db);
		Flight flight = TestApp.flightIn("BR", "87", 180);
		FlightDetailsActivity details = Robolectric.buildActivity(FlightDetailsActivity.class,
				FlightDetailsActivity.companion.newIntent(App.getApplication(), flight)).setup().get();
		shadowOf(details).clickMenuItem(R.id.menu_alarm_1_hour);
		// Advancing a second lets the confirmation text show up in the window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(Screens.texts(details.getWindow().getDecorView()).contains("Alarm added for Test Air BR87 Osaka on " + flight.getEstimatedDate()));
		// BR87 leaves in 180 minutes, so its 60-minute alarm is 120 minutes from now; the JL
		// alarm, 30 minutes in the past, must not be the one set.
		long alarmTime = FlightAlarm.companion.alarmTimeFor(flight, 60).getTimeInMillis();
		assertEquals(alarmTime, flightAlarm().triggerAtTime);

		fire(flightAlarm().operation);
		NotificationManager notifications = (NotificationManager) App.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Alarm", posted.getChannelId());
		assertEquals("Flight alarms", notifications.getNotificationChannel("Alarm").getName().toString());
		assertEquals("Test Air BR87 Osaka", shadowOf(posted).getContentTitle().toString());
		assertEquals("Actual: " + flight.getActualDate() + " " + flight.getActualTime(), shadowOf(posted).getContentText().toString());
		assertTrue(shadowOf(posted).getBigText().toString().startsWith("Terminal 1\nScheduled: "));
		// The content intent holds a stack of intents, and index 1 is the one that opens the
		// details activity.
		Intent opens = shadowOf(posted.contentIntent).getSavedIntents()[1];
		assertEquals(FlightDetailsActivity.class.getName(), opens.getComponent().getClassName());

		// A second flight's notification opens that flight, and the first still opens its own.
		Flight second = TestApp.flightIn("TG", "635", 90);
		// TG635's alarm, 30 minutes from now, is earlier than BR87's at 120 minutes, so it is the
		// alarm found and fired next.
		FlightNotification.Companion.scheduleAlarm(App.getApplication(), second, 60);
		fire(flightAlarm().operation);
		for (Notification each : shadowOf(notifications).getAllNotifications()) {
			Intent eachOpens = shadowOf(each.contentIntent).getSavedIntents()[1];
			// Each notification's title must match the flight in its own intent, so two
			// notifications never share one extra.
			assertEquals(shadowOf(each).getContentTitle().toString(), Flight.fromJson(eachOpens.getStringExtra("EXTRA_FLIGHT")).getDisplayTitle());
		}

		// Once deleted, a pending alarm posts nothing; after boot the saved alarms are set again.
		FlightAlarm.companion.deleteAlarm(db, second);
		fire(flightAlarm().operation);
		// Firing an alarm whose row was deleted posts nothing, so the count stays at two.
		assertEquals(2, shadowOf(notifications).getAllNotifications().size());
		// Each call removes one alarm, so the empty loop drains AlarmManager.
		while (alarms().getNextScheduledAlarm() != null) {
			// A reboot leaves AlarmManager empty.
		}
		new FlightNotification.BootCompletedReceiver().onReceive(App.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		// After boot only BR87's alarm is set again: JL has passed and TG was deleted.
		assertEquals(alarmTime, flightAlarm().triggerAtTime);
	}

	@Test
	public void alarmTabListsOpensAndDeletesAlarms() {
		SQLiteDatabase db = new FlightsDbHelper(App.getApplication()).getWritableDatabase();
		// CI100 departs in 10 hours and BR87 in 5, so BR87 lists first even though it was saved
		// second.
		new FlightAlarm(TestApp.flightIn("CI", "100", 600), 90).saveToDatabase(db);
		new FlightAlarm(TestApp.flightIn("BR", "87", 300), 60).saveToDatabase(db);
		ActivityController<FlightsActivity> controller = Robolectric.buildActivity(FlightsActivity.class).setup();
		((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(2);
		// The Alarm tab stays after a recreate, as a rotation does, and a search intent leaves it as it is.
		FlightsActivity activity = controller.recreate().get();
		// A search intent for "BR" arrives after the recreate and must neither switch away from
		// the Alarm tab nor filter its rows.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "BR"));
		shadowOf(Looper.getMainLooper()).idle();
		AlarmListFragment alarmList = (AlarmListFragment) activity.getPagerAdapter().getItem(2);
		ListView rows = alarmList.getListView();
		assertEquals("[Test Air, BR87, " + TestApp.flightIn("BR", "87", 300).getActualDate() + "]",
				Screens.texts(rows.getChildAt(0)).subList(0, 3).toString());
		// The fifth text of a row shows how far ahead its alarm is.
		assertEquals("1 hour ahead", Screens.texts(rows.getChildAt(0)).get(4));
		assertEquals("1H", Screens.texts(rows.getChildAt(1)).get(4));

		rows.performItemClick(rows.getChildAt(1), 1, 0);
		Intent details = shadowOf(activity).getNextStartedActivity();
		// Row 1 holds CI100, so outside edit mode a tap opens that flight's details.
		assertEquals("CI100", Flight.fromJson(details.getStringExtra("EXTRA_FLIGHT")).getFlightId());

		alarmList.onOptionsItemSelected(new RoboMenuItem(R.id.menu_edit));
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		// actionMode is private, so it is read by reflection; in edit mode each tap selects a row
		// and the title counts them.
		ActionMode mode = ReflectionHelpers.getField(alarmList, "actionMode");
		assertEquals("1 selected", mode.getTitle().toString());
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertEquals("2 selected", mode.getTitle().toString());
		mode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Delete removes both selected alarms and then ends the action mode, which clears the
		// field.
		assertEquals(0, rows.getCount());
		assertNull(ReflectionHelpers.getField(alarmList, "actionMode"));
	}
}
