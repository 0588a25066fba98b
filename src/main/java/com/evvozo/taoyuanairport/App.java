/*
 * Application entry point that installs multidex support before anything else runs, then in
 * onCreate registers f_2 with a new a_2 instance, initialises the ad-free license and publishes
 * itself through getApplication(). It also holds one FlightRepository for the whole app, created
 * on first request, and stops FlightsPoller whenever the system reports low memory or asks to
 * trim.
 */
package com.evvozo.taoyuanairport;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import c.a.a.a.f_2;

import com.evvozo.taoyuanairport.flights.FlightsPoller;
import com.evvozo.taoyuanairport.licensing.AdFreeLicense;
import com.evvozo.taoyuanairport.model.FlightRepository;
import com.evvozo.taoyuanairport.model.RetrofitFlightRepository;

public class App extends MultiDexApplication {
	
	private static FlightRepository model;
	private static Application application;
	
	public static FlightRepository getModel() {
		if (model == null) {
			model = new RetrofitFlightRepository();
		}
		return model;
	}
	
	public static Application getApplication() {
		return application;
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		f_2.a(this, new com.crashlytics.android.a_2());
		AdFreeLicense.getInstance(this);
		// Assigned last, so getApplication() still returns null while the calls above run.
		application = this;
	}
	
	@Override
	public void onLowMemory() {
		FlightsPoller.INSTANCE.stop(this);
		super.onLowMemory();
	}
	
	@Override
	public void onTrimMemory(int level) {
		FlightsPoller.INSTANCE.stop(this);
		super.onTrimMemory(level);
	}

}
