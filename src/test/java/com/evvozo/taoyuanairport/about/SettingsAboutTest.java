/*
 * Covers three screens reached from the main activity. Settings are opened through the navigation
 * drawer and changed through their Preference objects. The values are then read back through
 * AppPreferences, which proves that both use the same keys and store. The About screen's buttons
 * are checked against the state left in i_2 and against started activities. The rate prompt is
 * driven by calling AppRater.onAppLaunch and by editing its "app_rater" preferences directly.
 */
package com.evvozo.taoyuanairport.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.support.design.widget.NavigationView;
import android.util.Base64;

import com.evvozo.taoyuanairport.AppPreferences;
import com.evvozo.taoyuanairport.R;
import com.evvozo.taoyuanairport.Screens;
import com.evvozo.taoyuanairport.flights.FlightsActivity;
import com.evvozo.taoyuanairport.settings.SettingsActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import b.e.a.g.i;
import b.e.a.i_2;

@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {

	@Test
	@SuppressWarnings("deprecation")
	public void settingsEditWhatAppPreferencesReads() {
		FlightsActivity flights = Robolectric.buildActivity(FlightsActivity.class).setup().get();
		// The drawer item is selected as a tap would do it, and the intent it starts is reused to
		// build SettingsActivity.
		flights.onNavigationItemSelected(((NavigationView) flights.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_settings));
		Intent opened = shadowOf(flights).getNextStartedActivity();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();

		((CheckBoxPreference) settings.findPreference("display-airlines-small-logo")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("display-airlines-large-logo")).setChecked(false);
		ListPreference interval = (ListPreference) settings.findPreference("update-interval");
		// "10" is the interval before any change, checked before it is set to "0".
		assertEquals("10", interval.getValue());
		interval.setValue("0");
		((ListPreference) settings.findPreference("initial-tab")).setValue("arrival");
		ListPreference arrival = (ListPreference) settings.findPreference("custom-field-for-arrival");
		assertEquals("[gate, carousel, checkIn]", Arrays.toString(arrival.getEntryValues()));
		arrival.setValue("gate");
		((ListPreference) settings.findPreference("custom-field-for-departure")).setValue("gate");
		ListPreference terminal = (ListPreference) settings.findPreference("preferred-terminal");
		assertEquals("[, 1, 2]", Arrays.toString(terminal.getEntryValues()));
		terminal.setValue("2");

		// Each setter above has already persisted its value, so AppPreferences reading from the
		// activity context sees all seven changes with no further save.
		assertFalse(AppPreferences.isSmallLogoShown(settings));
		assertFalse(AppPreferences.isLargeLogoShown(settings));
		assertEquals("0", AppPreferences.getUpdateInterval(settings));
		assertEquals("arrival", AppPreferences.getInitialTab(settings));
		assertEquals("gate", AppPreferences.getArrivalField(settings));
		assertEquals("gate", AppPreferences.getDepartureField(settings));
		assertEquals("2", AppPreferences.getPreferredTerminal(settings));
	}

	@Test
	public void aboutShowsVersionSendsReportRatesAndSupports() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// Visible texts, including the version name and the three button labels with their
		// symbols, must all be on screen.
		assertTrue(Screens.texts(about.getWindow().getDecorView()).containsAll(Arrays.asList("1.0", "✉ Send report", "★ Rate this app", "✎ Support")));
		assertEquals("taoyuanairport-android.uservoice.com", i_2.config.site);

		about.findViewById(R.id.email_author_button).performClick();
		// The second tap checks that tapping again does not pile up reports: exactly one
		// attachment remains after two taps.
		about.findViewById(R.id.email_author_button).performClick();
		assertEquals("contact", i_2.shown);
		assertEquals(1, i_2.config.d().size());
		i report = i_2.config.d().get(0);
		assertEquals("report.txt", report.name);
		assertEquals("text/plain", report.mimeType);
		// The attachment data is Base64; once decoded it must carry the Android version section
		// and the package name section.
		String text = new String(Base64.decode(report.data, Base64.DEFAULT));
		assertTrue(text, text.contains("[ANDROID_VERSION]\n") && text.contains("[PACKAGE_NAME]\ncom.evvozo.taoyuanairport\n\n"));

		about.findViewById(R.id.rate_app_button).performClick();
		// Rating opens the market details URI for the app's own package.
		assertEquals("market://details?id=com.evvozo.taoyuanairport", shadowOf(about).getNextStartedActivity().getDataString());

		about.findViewById(R.id.go_to_ta_website_button).performClick();
		assertEquals("support", i_2.shown);
		// Support leaves no attachment, unlike the contact path.
		assertTrue(i_2.config.d().isEmpty());
	}

	@Test
	public void ratePromptFromTheSeventhLaunchAfterThreeDays() {
		Context context = Robolectric.buildActivity(FlightsActivity.class).setup().get();
		// Mode 0 is MODE_PRIVATE; the test reads and edits the same store AppRater keeps its
		// counts in.
		SharedPreferences rater = context.getSharedPreferences("app_rater", 0);
		for (int launch = 2; launch <= 7; launch++) {
			AppRater.onAppLaunch(context);
		}
		// Six launches with a recent first-launch date show no dialog, so the count alone does not
		// trigger the prompt.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Moving the first launch back 3 × 24 × 3600 × 1000 = 259,200,000 ms satisfies the age
		// condition for the next launch.
		rater.edit().putLong("date_first_launch", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L).commit();
		AppRater.onAppLaunch(context);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enjoying the app?", shadowOf(dialog).getTitle().toString());
		// Item 0 is the rate choice and starts the market page.
		shadowOf(dialog).clickOnItem(0);
		assertEquals("market://details?id=com.evvozo.taoyuanairport", shadowOf((Activity) context).getNextStartedActivity().getDataString());

		AppRater.onAppLaunch(context);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Item 1 leaves the prompt enabled; item 2 below turns it off for good.
		assertFalse(rater.getBoolean("dont_show_again", false));
		AppRater.onAppLaunch(context);
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(last).clickOnItem(2);
		assertTrue(rater.getBoolean("dont_show_again", false));
		AppRater.onAppLaunch(context);
		// With dont_show_again set, a further launch shows no new dialog, and the launch count
		// stays at 10.
		assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(10, rater.getLong("launch_count", 0));
	}
}
