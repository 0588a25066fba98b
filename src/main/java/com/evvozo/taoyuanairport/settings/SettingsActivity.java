/*
 * Shows the app's preference screen from an XML resource; values are stored in the default shared
 * preferences under the keys that XML defines.
 */
package com.evvozo.taoyuanairport.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.evvozo.taoyuanairport.R;

/**
 * Edits the default shared preferences that AppPreferences reads.
 */
public class SettingsActivity extends PreferenceActivity {

	/**
	 * addPreferencesFromResource is deprecated on PreferenceActivity, and the warning is silenced
	 * because this screen uses it directly.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
