/*
 * Prepares the process for the app under test, then lets App.onCreate run. Static singletons are
 * cleared, a stub HTTP server is started over a dated copy of the stub data, and the billing bind
 * intent is routed to a local service. The server lives in a static field and is made only once.
 * Every onCreate still rewrites the two URL system properties, because a test may point them
 * elsewhere. The static helpers then drive what a device would do: fire the poll alarm, wait for
 * answers from the server's threads, and make Flight objects for airport-local times.
 */
package com.evvozo.taoyuanairport;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;
import com.evvozo.taoyuanairport.flights.FlightsPoller;
import com.evvozo.taoyuanairport.model.Flight;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import standin.FlightsApiServer;

/**
 * The host's part of every run (Robolectric uses this Test-prefixed App): before the app starts,
 * the flights stand-in server serves the data set of stubs/data with today's dates on a loopback
 * port, the app's URL settings point at it, and the billing stand-in answers the intent that
 * BillingController binds.
 */
public class TestApp extends App {
	public static final String PRODUCT = "{\"productId\":\"adfree\",\"type\":\"inapp\",\"price\":\"NT$90\",\"title\":\"Ad-free\",\"description\":\"Removes the ads\"}";
	/**
	 * Started once, on the first onCreate; later onCreate calls reuse it while the field is
	 * non-null.
	 */
	public static FlightsApiServer server;

	@Override
	public void onCreate() {
		// Each test is a new process: statics that outlive a test start empty again.
		for (String[] field : new String[][] {{"android.support.design.widget.SnackbarManager", "snackbarManager"},
				{"com.evvozo.taoyuanairport.App", "model"}, {"com.evvozo.taoyuanairport.licensing.AdFreeLicense", "instance"},
				{"com.evvozo.taoyuanairport.licensing.LicenseSecurity", "cipher"}, {"com.evvozo.taoyuanairport.licensing.InstallationId", "cachedId"}}) {
			// The fields are named by string, so renaming any of them in the app fails here at run
			// time, not at compile time.
			ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClassLoader(), field[0]), field[1], null);
		}
		try {
			// The server and its URL properties are in place before super.onCreate, so the app
			// starts with them already pointing at the loopback server.
			startServer();
		} catch (IOException e) {
			throw new IllegalStateException("The flights stand-in server did not start", e);
		}
		Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(billing,
				new ComponentName("com.android.vending", "BillingService"), new BillingServiceStandIn(this, PRODUCT));
		super.onCreate();
	}

	private static void startServer() throws IOException {
		if (server == null) {
			// The stubs are copied into target/, so the date rewrite and tests that edit
			// flights.json never touch the source files; REPLACE_EXISTING overwrites a previous
			// run's copy.
			Path source = new File("stubs/data").toPath();
			Path data = new File("target/flights-data").toPath();
			try (Stream<Path> files = Files.walk(source)) {
				for (Path file : (Iterable<Path>) files::iterator) {
					// Files.walk yields the root first, and relativizing the root gives "", which
					// resolves to data itself; directories come before their contents, so
					// createDirectories always precedes the copies into them.
					Path copy = data.resolve(source.relativize(file).toString());
					if (Files.isDirectory(file)) {
						Files.createDirectories(copy);
					} else {
						Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
			// Dates are formatted in the airport's GMT+08:00 zone, not the host's, so a flight
			// with today's date is "today" for the app whatever zone the build machine uses.
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
			format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			String today = format.format(new Date());
			Path flightsFile = data.resolve("flights.json");
			// flights.json must hold a top-level array of objects; anything else makes
			// getAsJsonArray or getAsJsonObject throw.
			JsonArray flights = new JsonParser().parse(new String(Files.readAllBytes(flightsFile), StandardCharsets.UTF_8)).getAsJsonArray();
			for (JsonElement flight : flights) {
				JsonObject object = flight.getAsJsonObject();
				// Only the dates are replaced and each stub's times stay, so the lists always show
				// the stub flights as today's.
				object.addProperty("schedule_date", today);
				object.addProperty("actual_date", today);
			}
			Files.write(flightsFile, flights.toString().getBytes(StandardCharsets.UTF_8));
			server = new FlightsApiServer(data.toFile());
		}
		// This is set on every onCreate, so a test that redirects the API URL (DetailsTest points
		// it at missing/) does not affect the next test.
		System.setProperty("taoyuanairport.api.url", server.getBaseUrl());
		// %s is left in the URL for the app to fill in.
		System.setProperty("taoyuanairport.logo.url", server.getBaseUrl() + "images/airlines/%s.png");
	}

	/**
	 * Fires the pending poll alarm as the system would: its intent reaches the poller's service,
	 * which downloads the lists; then the main looper delivers them.
	 */
	public static void firePollAlarm() throws ReflectiveOperationException {
		Context context = App.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		// getNextScheduledAlarm also removes the alarm from the shadow's list, so each call
		// consumes one alarm; with none scheduled it returns null and this line throws.
		Intent intent = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		FlightsPoller.BackgroundService service = Robolectric.buildService(FlightsPoller.BackgroundService.class, intent).create().get();
		// onHandleIntent is protected, so it is reached by reflection; calling it directly runs
		// the download on this thread, so it has finished when invoke returns.
		Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		onHandleIntent.setAccessible(true);
		onHandleIntent.invoke(service, intent);
		// The download's results are posted to the main looper, and idling it delivers them to the
		// screens before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets the main looper run until the condition holds: answers from the stand-in server arrive
	 * on other threads.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 250 rounds of 20 ms, about 5 seconds; each round idles the main looper so
		// results posted from other threads are handled.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The condition is checked once more after the loop, so a condition met on the last idle
		// still passes.
		if (!condition.getAsBoolean()) {
			throw new AssertionError("Condition not met in time");
		}
	}

	/**
	 * A departure of the given airline code and number at the given airport time ("yyyy/MM/dd H:m").
	 */
	public static Flight flight(String code, String number, String dateAndTime) {
		// The text must have one space: "yyyy/MM/dd H:m" splits into the date at[0] and the time
		// at[1]; without a space at[1] does not exist and this throws.
		String[] at = dateAndTime.split(" ");
		// The id is code plus number, e.g. "CI" and "100" give "CI100"; both scheduled and actual
		// take the same date and time.
		return Flight.fromJson("{\"id\":\"" + code + number + "\",\"airlines_code\":\"" + code + "\",\"flight_no\":\"" + number
				+ "\",\"airlines\":\"Test Air\",\"location\":\"Osaka\",\"schedule_date\":\"" + at[0] + "\",\"schedule_time\":\"" + at[1]
				+ "\",\"actual_date\":\"" + at[0] + "\",\"actual_time\":\"" + at[1] + "\",\"status\":\"On Time\",\"type\":\"D\",\"terminal\":\"1\",\"kind\":\"passenger\"}");
	}

	/**
	 * A departure the given minutes from now.
	 */
	public static Flight flightIn(String code, String number, int minutes) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		// The multiplier is a long so large offsets cannot overflow int; e.g. 180 gives 10,800,000
		// ms, and a negative value gives a flight already gone.
		return flight(code, number, format.format(new Date(System.currentTimeMillis() + minutes * 60000L)));
	}
}
