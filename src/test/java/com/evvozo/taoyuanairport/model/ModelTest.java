/*
 * Tests the flight model under Robolectric: JSON parsing with post-processing, matching and
 * comparing flights, handing a TimestampedList's items over, and how RetrofitFlightRepository's
 * per-type observers deliver flights, cached lists and errors, plus the zze factories and the URL
 * downgrade. parse builds one fixed flight whose type, kind and status vary.
 */
package com.evvozo.taoyuanairport.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evvozo.taoyuanairport.TestApp;
import com.evvozo.taoyuanairport.UrlUtilsKt;
import com.google.android.gms.common.util.zze;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

	/**
	 * Airline, number, place and both times are fixed; a null type or kind leaves that key out of
	 * the JSON so the defaults can be tested, while status is always written.
	 */
	private static Flight parse(String type, String kind, String status) {
		return Flight.fromJson("{\"airlines_code\":\"CI\",\"flight_no\":\"100\",\"location\":\"Osaka\",\"schedule_time\":\"14:35:00\",\"actual_time\":\"9:05\""
				+ (type == null ? "" : ",\"type\":\"" + type + "\"") + (kind == null ? "" : ",\"kind\":\"" + kind + "\"") + ",\"status\":\"" + status + "\"}");
	}

	@Test
	public void postProcessCutsTimesMapsTypesAndFiltersStatus() {
		Flight flight = parse("A", "passenger", "準時 On Time");
		// The seconds are cut from schedule_time, so 14:35:00 gives 14:35, while 9:05 has none and
		// stays as it is.
		assertEquals("14:35", flight.getEstimatedTime());
		assertEquals("9:05", flight.getActualTime());
		assertEquals("CI100", flight.getFlightId());
		assertEquals("Osaka", flight.getFromTo());
		assertEquals(Flight.Type.PASSENGER_ARRIVAL, flight.getFlightType());
		// Of the two-language status only On Time is kept, while a status in one language (next
		// line) stays whole.
		assertEquals("On Time", flight.getStatus());
		assertEquals("準時", parse("D", "cargo", "準時").getStatus());
		// Type D with kind cargo gives CARGO_DEPARTURE; the next two lines show that a missing
		// kind counts as cargo and a missing type as departure.
		assertEquals(Flight.Type.CARGO_DEPARTURE, parse("D", "cargo", "").getFlightType());
		assertEquals(Flight.Type.CARGO_ARRIVAL, parse("A", null, "").getFlightType());
		assertEquals(Flight.Type.PASSENGER_DEPARTURE, parse(null, "passenger", "").getFlightType());
		// switchKind keeps the direction and swaps the kind; ANY has no kind and stays ANY.
		assertEquals(Flight.Type.CARGO_ARRIVAL, Flight.Type.PASSENGER_ARRIVAL.switchKind(Flight.Kind.CARGO));
		assertEquals(Flight.Type.PASSENGER_DEPARTURE, Flight.Type.CARGO_DEPARTURE.switchKind(Flight.Kind.PASSENGER));
		assertEquals(Flight.Type.ANY, Flight.Type.ANY.switchKind(Flight.Kind.CARGO));
		// Types that are not post-processable pass the factory untouched.
		assertEquals(Arrays.asList(1.0, 2.0), Flight.gson.fromJson("[1,2]", List.class));
	}

	@Test
	public void matchJointFlightsAndSameHour() {
		Flight ci = TestApp.flight("CI", "100", "2026/12/16 08:10");
		Flight br = TestApp.flight("BR", "2100", "2026/12/16 08:50");
		// Lower-case queries match the id prefix, the airline name and the location, but
		// upper-case CI1 does not, so only a lower-case query matches.
		assertTrue(ci.match("ci1") && ci.match("test air") && ci.match("osaka"));
		assertFalse(ci.match("CI1"));
		// isSameHour needs the same day and the same hour: a flight a day later, one an hour
		// later, and null all give false.
		assertTrue(ci.isSameHour(br));
		assertFalse(ci.isSameHour(TestApp.flight("CI", "100", "2026/12/17 08:10")));
		assertFalse(ci.isSameHour(TestApp.flight("CI", "100", "2026/12/16 09:10")));
		assertFalse(ci.isSameHour(null));
		// isJointFlight needs an equal, non-empty code share and the same day: no code share,
		// another day or two empty code shares all give false.
		assertFalse(ci.isJointFlight(br));
		ci.setCodeShare("CI100");
		br.setCodeShare("CI100");
		assertTrue(br.isJointFlight(ci));
		assertFalse(br.isJointFlight(null));
		Flight otherDay = TestApp.flight("BR", "2100", "2026/12/17 08:50");
		otherDay.setCodeShare("CI100");
		assertFalse(otherDay.isJointFlight(ci));
		ci.setCodeShare("");
		br.setCodeShare("");
		assertFalse(br.isJointFlight(ci));
		assertTrue(ci.isSameFlight(Flight.fromJson(ci.toJson())));
	}

	@Test
	public void takeItemsMovesTheListAndLeavesAnEmptyOne() {
		// takeItems hands over the list itself, not a copy, leaves the source empty, and both end
		// with the same updatedAt.
		TimestampedList<String> current = new TimestampedList<>(new LinkedList<>(Arrays.asList("a", "b")));
		TimestampedList<String> cache = new TimestampedList<>(new LinkedList<>());
		List<String> items = current.getItems();
		cache.takeItems(current);
		assertSame(items, cache.getItems());
		assertTrue(current.isEmpty());
		assertEquals(cache.getUpdatedAt(), current.getUpdatedAt());
	}

	@Test
	public void observersDeliverByTypeCacheAndErrors() {
		// One observer filters passenger departures and one takes any type; both feed a subscriber
		// that logs flight ids and error messages in order.
		RetrofitFlightRepository.FlightTypeObserver departures = new RetrofitFlightRepository.FlightTypeObserver(Flight.Type.PASSENGER_DEPARTURE);
		RetrofitFlightRepository.FlightTypeObserver any = new RetrofitFlightRepository.FlightTypeObserver(Flight.Type.ANY);
		List<String> received = new ArrayList<>();
		FlightSubscriber subscriber = new FlightSubscriber() {
			@Override
			public void onFlights(TimestampedList<Flight> flights) {
				for (Flight flight : flights.getItems()) {
					received.add(flight.getFlightId());
				}
			}

			@Override
			public void onError(Throwable e) {
				received.add(e.getMessage());
			}
		};
		Subscription subscription = departures.subscribe(subscriber);
		any.subscribe(subscriber);
		Flight departure = parse("D", "passenger", "");
		Flight cargo = parse("A", "cargo", "");
		// postProcess runs again after the number changes so the id is rebuilt as CI5021.
		cargo.setFlightNumber("5021");
		cargo.postProcess();
		// The departures observer passes only the passenger departure and ANY passes both, which
		// gives CI100 followed by CI100 and CI5021.
		for (RetrofitFlightRepository.FlightTypeObserver observer : Arrays.asList(departures, any)) {
			observer.onNext(departure);
			observer.onNext(cargo);
			observer.onCompleted();
		}
		assertEquals(Arrays.asList("CI100", "CI100", "CI5021"), received);

		received.clear();
		departures.onError(new IllegalStateException("offline"));
		subscription.unsubscribe();
		departures.onError(new IllegalStateException("unheard"));
		// A new subscriber gets the cached list at once; the error did not clear it.
		departures.subscribe(subscriber);
		assertEquals(Arrays.asList("offline", "CI100"), received);
	}

	@Test
	public void smallSetsAndMapsAreUnmodifiable() {
		// The set factory drops the duplicate a (four arguments, three elements) and keeps all 300
		// of a large array; six pairs give six map entries.
		assertEquals(0, zze.zzb().size());
		Set<String> four = zze.zzb("a", "b", "c", "a");
		assertEquals(3, four.size());
		assertTrue(zze.zza("a", "b", "c").containsAll(Arrays.asList("a", "b", "c")));
		Integer[] many = new Integer[300];
		for (int i = 0; i < many.length; i++) {
			many[i] = i;
		}
		assertEquals(300, zze.zzb(many).size());
		Map<String, Integer> map = zze.zza("a", 1, "b", 2, "c", 3, "d", 4, "e", 5, "f", 6);
		assertEquals(6, map.size());
		assertEquals(Integer.valueOf(4), map.get("d"));
		try {
			four.add("d");
			fail();
		} catch (UnsupportedOperationException expected) {
			// Unmodifiable.
		}
		try {
			zze.zza("a", 1, "b", 2, "c", 3).put("d", 4);
			fail();
		} catch (UnsupportedOperationException expected) {
			// Unmodifiable.
		}
		assertEquals("http://flights.example/v1/", UrlUtilsKt.downgradeToHttp("https://flights.example/v1/"));
		assertEquals("http://flights.example/", UrlUtilsKt.downgradeToHttp("http://flights.example/"));
	}
}
