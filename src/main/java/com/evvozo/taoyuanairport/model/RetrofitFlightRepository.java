/*
 * Serves flight lists per `Flight.Type` and per-flight extras from an HTTP API through Retrofit
 * and RxJava. The constructor makes one `FlightTypeObserver` per type. `start()` downloads the
 * passenger and cargo lists and feeds each list to the matching observers and to the `ANY`
 * observer. Each observer gathers matching flights in `current`, hands them to its subscribers on
 * completion, then keeps them in `cache` for late subscribers. `subscribe` must be called on the
 * thread results are observed on, the Android main thread, because subscriber lists are plain
 * `LinkedList`s without locking.
 */
package com.evvozo.taoyuanairport.model;

import android.util.Log;


import okhttp3.OkHttpClient;

import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.schedulers.Schedulers;

public final class RetrofitFlightRepository implements FlightRepository {
    /**
     * A compile-time false, so `Companion.log` drops every message.
     */
    private static final boolean DEBUG = false;

    private static final String TAG = RetrofitFlightRepository.class.getSimpleName();

    /**
     * Filled once in the constructor with every `Flight.Type` as a key, so a lookup misses only
     * for a null type.
     */
    private final Map<Flight.Type, FlightTypeObserver> observersByType;

    /**
     * Collects the flights of one type from a stream and fans them out to its `FlightSubscriber`
     * list.
     */
    public static final class FlightTypeObserver implements Observer<Flight> {
        private final Flight.Type type;
        /**
         * Accumulates flights of the stream in progress; emptied by `takeItems` at each
         * completion.
         */
        private final TimestampedList<Flight> current = new TimestampedList<>(new LinkedList<>());
        /**
         * The last completed batch, replayed to new subscribers.
         */
        private final TimestampedList<Flight> cache = new TimestampedList<>(new LinkedList<>());
        private final LinkedList<FlightSubscriber> subscribers = new LinkedList<>();

        public FlightTypeObserver(Flight.Type ft) {
            type = ft;
        }

        public final LinkedList<FlightSubscriber> getSubscribers() {
            return this.subscribers;
        }

        /**
         * Hands subscribers the same `current` object they will see emptied right after, so a
         * subscriber needing the flights later should copy the items or use `cache`.
         */
        @Override
        public void onCompleted() {
            for (FlightSubscriber subscriber : subscribers) {
                subscriber.onFlights(this.current);
            }
            // Moves the batch into `cache` without copying and resets `current` to a fresh empty
            // list. The `ANY` observer completes once per stream, so each completion replaces the
            // cache with the batch gathered since the previous completion.
            this.cache.takeItems(this.current);
        }

        /**
         * Forwards the error without clearing `current` or `cache`.
         */
        @Override
        public void onError(Throwable e) {
            for (FlightSubscriber subscriber : subscribers) {
                subscriber.onError(e);
            }
        }

        /**
         * A late subscriber first gets the cached batch synchronously, then is added. With an
         * empty cache it waits for the next completion.
         */
        public final Subscription subscribe(FlightSubscriber o) {

            if (!this.cache.isEmpty()) {
                o.onFlights(this.cache);
            }
            this.subscribers.add(o);
            return new TypeSubscription(this, o);
        }

        /**
         * A flight is kept if its type equals this observer's type, or if this observer is `ANY`.
         * For example, the `PASSENGER_ARRIVAL` observer skips a `PASSENGER_DEPARTURE` flight,
         * while `ANY` keeps both.
         */
        @Override
        public void onNext(Flight t) {
            Flight.Type flightType = t.getFlightType();
            if (flightType == type) {
                current.add(t);
            } else if (type == Flight.Type.ANY) {
                current.add(t);
            }
        }
    }

    public static final boolean isDebug() {
        return DEBUG;
    }

    public static final String getTag() {
        return TAG;
    }

    /**
     * Fixed UTC+8 offset, independent of the device zone and of the timezone in `FlightExtra`.
     */
    @Override
    public TimeZone getTimeZone() {
        return TimeZone.getTimeZone("GMT+08:00");
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Writes to logcat only when `isDebug()` returns true.
         */
        private void log(String message) {
            if (isDebug()) {
                Log.d(getTag(), message);
            }
        }
    }

    /**
     * Sizes the `LinkedHashMap` with Kotlin's `mapCapacity`, raised to at least 16, so inserting
     * every type never triggers a resize.
     */
    public RetrofitFlightRepository() {
        Flight.Type[] types = Flight.Type.values();
        int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(types.length), 16);
        Map<Flight.Type, FlightTypeObserver> destination = new LinkedHashMap<>(capacity);

        for (int i = 0; i < types.length; ++i) {
            destination.put(types[i], new FlightTypeObserver(types[i]));
        }
        observersByType = destination;
    }

    /**
     * The downloads run synchronously on the calling thread inside `fetchFlights`; only delivery
     * to observers is moved to the main thread.
     */
    @Override
    public void start() {
        companion.log("Start querying flights");
        // `Observable.from` replays the list to each subscriber, so all three observers below see
        // every passenger flight and filter by type themselves.
        Observable<Flight> passengerFlights = this.fetchFlights(Flight.Kind.PASSENGER).observeOn(AndroidSchedulers.mainThread());
        passengerFlights.subscribe(observersByType.get(Flight.Type.PASSENGER_DEPARTURE));
        passengerFlights.subscribe(observersByType.get(Flight.Type.PASSENGER_ARRIVAL));
        passengerFlights.subscribe(observersByType.get(Flight.Type.ANY));
        Observable<Flight> cargoFlights = this.fetchFlights(Flight.Kind.CARGO).observeOn(AndroidSchedulers.mainThread());
        cargoFlights.subscribe(observersByType.get(Flight.Type.CARGO_DEPARTURE));
        cargoFlights.subscribe(observersByType.get(Flight.Type.CARGO_ARRIVAL));
        cargoFlights.subscribe(observersByType.get(Flight.Type.ANY));
    }

    @Override
    public Subscription subscribe(Flight.Type flightType, FlightSubscriber subscriber) {
        FlightTypeObserver observer = this.observersByType.get(flightType);

        // Reached only for a null `flightType`, since the constructor maps every enum value.
        if (observer == null) {
            throw new NullPointerException();
        }

        return observer.subscribe(subscriber);
    }

    @Override
    public Observable<FlightExtra> getFlightExtra(String flightId) {
        return fetchFlightExtra(System.getProperty("taoyuanairport.api.url", "https://api.example/v1/"), flightId);
    }

    /**
     * Exceptions thrown while building the API, such as Retrofit rejecting a malformed base URL,
     * become an error `Observable`. Failures of the request itself arrive later through the
     * returned `Observable`.
     */
    public final Observable<FlightExtra> fetchFlightExtra(String endpoint, String flightId) {
        Observable<FlightExtra> o;

        try {
            FlightApi api = this.createApi(endpoint);
            o = api.getFlightExtra(flightId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        } catch (final Exception e) {
            Log.e(TAG, "failed to download flight extra", e);
            o = Observable.error(e);
        }

        return o;
    }

    /**
     * Builds a new `OkHttpClient` and `Retrofit` instance on every call, with a 10 s connect
     * timeout, a 30 s read timeout and retry on connection failure. The RxJava adapter lets
     * `FlightApi` return `Observable`.
     */
    private final FlightApi createApi(String baseUrl) {
        return new Retrofit.Builder().baseUrl(baseUrl)
                .client(new OkHttpClient.Builder()
                        .connectTimeout(10L, TimeUnit.SECONDS)
                        .readTimeout(30L, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true).build())
                .addConverterFactory(GsonConverterFactory.create(Flight.gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(FlightApi.class);
    }

    /**
     * The base URL comes from a system property, falling back to a built-in default.
     */
    private Observable<Flight> fetchFlights(Flight.Kind flightKind) {
        return this.fetchFlights(System.getProperty("taoyuanairport.api.url", "https://api.example/v1/"), flightKind);
    }

    /**
     * Any failure ends as `Observable.error`, which reaches every subscribed observer's `onError`.
     */
    private Observable<Flight> fetchFlights(String baseUrl, Flight.Kind flightKind) {
        Observable<Flight> o;
        try {
            FlightApi api = this.createApi(baseUrl);
            Call<List<Flight>> call = api.getFlights(flightKind);
            // Blocks until the response arrives; Retrofit returns a null body for an unsuccessful
            // response.
            List<Flight> found = call.execute().body();
            // Turns a null body into an exception so it takes the same error path as a network
            // failure.
            if (found == null) {
                throw new NullPointerException();
            }
            o = Observable.from(found);
        } catch (final Exception e) {
            Log.e(TAG, "failed to download flights", e);
            o = Observable.error(e);
        }
        return o;
    }

    /**
     * The `flightId` and `flightKind` values are each inserted as a path segment under taoyuan/.
     */
    public interface FlightApi {
        @GET("taoyuan/{flightId}")
        Observable<FlightExtra> getFlightExtra(@Path("flightId") String flightId);

        @GET("taoyuan/{flightKind}")
        Call<List<Flight>> getFlights(@Path("flightKind") Flight.Kind kind);
    }

    /**
     * Created in the static block after `DEBUG` and `TAG` are initialised.
     */
    public static final Companion companion;

    static {
        companion = new Companion();
    }
}
