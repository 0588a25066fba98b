/*
 * Static accessors over the default SharedPreferences, each reading one key with a fixed fallback
 * that is used when the key has never been written. Numeric and choice settings such as the update
 * interval, initial tab and custom fields are stored as strings, so callers parse or compare them.
 * Only the ad-free value is ever written here.
 */
package com.evvozo.taoyuanairport;

import android.content.Context;
import android.preference.PreferenceManager;

public class AppPreferences {
	
	public static String getAdFree(Context context) {
		return PreferenceManager.
			getDefaultSharedPreferences(context).getString("adfree", "");
	}

	public static void setAdFree(Context context, String adfree) {
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so a following getAdFree already sees the new value.
		PreferenceManager.
				getDefaultSharedPreferences(context).edit().putString("adfree", adfree).apply();
	}
	
	public static boolean isSmallLogoShown(Context context) {
		return PreferenceManager.
			getDefaultSharedPreferences(context).
				getBoolean("display-airlines-small-logo", true);
	}
	
	public static boolean isLargeLogoShown(Context context) {
		return PreferenceManager.
			getDefaultSharedPreferences(context).
				getBoolean("display-airlines-large-logo", true);
	}
	
	public static String getUpdateInterval(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).
				getString("update-interval", "10");
	}
	
	public static String getInitialTab(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).
				getString("initial-tab", "departure");
	}
	
	public static String getArrivalField(Context context) {
		return PreferenceManager.
			getDefaultSharedPreferences(context).
				getString("custom-field-for-arrival", "carousel");
	}
	
	public static String getDepartureField(Context context) {
		return PreferenceManager.
				getDefaultSharedPreferences(context).
					getString("custom-field-for-departure", "checkIn");
	}
	
	public static String getPreferredTerminal(Context context) {
		return PreferenceManager.
				getDefaultSharedPreferences(context).
					getString("preferred-terminal", "");
	}
	
}
