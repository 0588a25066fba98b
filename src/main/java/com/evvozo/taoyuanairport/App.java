package com.evvozo.taoyuanairport;

import android.app.Application;
import android.content.Context;

import c.a.a.a.f_2;

import com.evvozo.taoyuanairport.flights.FlightsPoller;
import com.evvozo.taoyuanairport.licensing.AdFreeLicense;
import com.evvozo.taoyuanairport.model.FlightRepository;
import com.evvozo.taoyuanairport.model.RetrofitFlightRepository;

public class App extends a.b.e.b_2 {
	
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
		a.b.e.a_2.a(this);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		f_2.a(this, new com.crashlytics.android.a_2());
		AdFreeLicense.getInstance(this);
		application = this;
	}
	
	@Override
	public void onLowMemory() {
		FlightsPoller.Companion.stop(this);
		super.onLowMemory();
	}
	
	@Override
	public void onTrimMemory(int level) {
		FlightsPoller.Companion.stop(this);
		super.onTrimMemory(level);
	}

}
