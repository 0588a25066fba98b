/*
 * Helpers for adding a flight reminder to the device calendar and for loading bitmaps from assets.
 * setReminder wraps insertCalendarEvent and turns an unparsable flight time or a missing calendar
 * app into a log entry and a toast instead of an exception.
 */
package com.evvozo.taoyuanairport.b;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.CalendarContract.Events;
import android.util.Log;
import android.widget.Toast;

import com.evvozo.taoyuanairport.App;
import com.evvozo.taoyuanairport.R;
import com.evvozo.taoyuanairport.model.Flight;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class AppUtils {


	public static void setReminder(Flight flight, int alertMinutes, Context context) {
		try {
			insertCalendarEvent(flight, alertMinutes, context);
		} catch (ParseException e) {
			Log.e("Utils", "Failed to set reminder", e);
			Toast.makeText(context, R.string.failed_operation, Toast.LENGTH_LONG).show();
		} catch (ActivityNotFoundException e) {
			Log.e("Utils", "Failed to set reminder", e);
			Toast.makeText(context, R.string.no_calendar_app, Toast.LENGTH_LONG).show();
		}
	}


	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void insertCalendarEvent(Flight flight, int alertMinutes, Context context) throws ParseException {
		// The pattern accepts an unpadded day, hour and minute. Parsing uses the device's default
		// locale and the airport's time zone, as the flight times are the airport's.
		DateFormat parser = new SimpleDateFormat("yyyy/MM/d H:m");
		parser.setTimeZone(App.getModel().getTimeZone());
		final String dateAndTime = flight.getActualDate() + " " + flight.getActualTime();
		Date end = parser.parse(dateAndTime);
		// The event ends at the flight's actual time and starts alertMinutes earlier: for an
		// actual time of "9:7" and 30 minutes it spans 8:37 to 9:07 airport time. The 1000L turns
		// the result into a long before the last multiplication.
		Date start = new Date(end.getTime() - alertMinutes * 60 * 1000L);
		final String eventName = flight.getFlightId() + " " + dateAndTime;
		final Intent calendar;
		// From API 14 on, the calendar contract's insert intent is used. Older devices get an edit
		// intent with the legacy event MIME type and plain extra keys.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			calendar = new Intent(Intent.ACTION_INSERT)
				.setData(Events.CONTENT_URI)
				.putExtra("beginTime", start.getTime())
				.putExtra("endTime", end.getTime())
				.putExtra(Events.TITLE, eventName)
				.putExtra(Events.DESCRIPTION, flight.getAirlines())
				.putExtra(Events.EVENT_LOCATION, context.getString(R.string.app_name))
				.putExtra(Events.AVAILABILITY, Events.AVAILABILITY_BUSY)
				.putExtra(Events.HAS_ALARM, 1);
		} else {
			calendar = new Intent(Intent.ACTION_EDIT).setType("vnd.android.cursor.item/event")
				.putExtra("beginTime", start.getTime())
				.putExtra("allDay", false)
				.putExtra("endTime", end.getTime())
				.putExtra("title", eventName)
				.putExtra("description", flight.getAirlines())
				.putExtra("eventLocation", context.getString(R.string.app_name))
				.putExtra(Events.HAS_ALARM, 1);
		}
		// Throws ActivityNotFoundException when no app handles the intent, and setReminder catches
		// it.
		context.startActivity(calendar);
	}


	/**
	 * The stream is closed after decoding. A missing asset throws IOException, while data that
	 * cannot be decoded makes BitmapFactory return null.
	 */
	public static Bitmap loadBitmap(Context context, String name) throws IOException {
		try (InputStream in = context.getAssets().open(name)) {
			return BitmapFactory.decodeStream(in);
		}
	}
}
