/*
 * Shows the about screen: wires three buttons, labels them with icon-font glyphs and fills in the
 * installed version name. The email button builds a plain-text report of the current device state
 * through buildCrashReport, encodes it and hands it on through the object created in onCreate. The
 * rate button delegates to AppRater.openPlayStore.
 */
package com.evvozo.taoyuanairport.about;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import b.e.a.g.i;
import b.e.a.i_2;

import com.evvozo.taoyuanairport.App;
import com.evvozo.taoyuanairport.BaseActivity;
import com.evvozo.taoyuanairport.R;
import com.evvozo.taoyuanairport.b.Base64Codec;
import com.evvozo.taoyuanairport.b.FontAwesome;
import com.evvozo.taoyuanairport.b.ViewFinder;

import java.util.GregorianCalendar;

import org.acra.ReportField;
import org.acra.builder.ReportBuilder;
import org.acra.collector.CrashReportData;
import org.acra.collector.CrashReportDataFactory;
import org.acra.config.ACRAConfiguration;
import org.acra.config.ACRAConfigurationException;
import org.acra.config.ConfigurationBuilder;
import org.acra.model.Element;

public class AboutActivity extends BaseActivity {


	/**
	 * Builds a report without any crash: each configured field becomes a bracketed header, then
	 * its value, then a blank line. For a field whose value is "abc" the output is
	 * "[FIELD]\nabc\n\n", and a field with no data yields "[FIELD]\n\n". An invalid configuration
	 * is rethrown unchecked, so the click that called this fails.
	 */
	private String buildCrashReport() {
		ACRAConfiguration config;
		try {
			config = new ConfigurationBuilder(App.getApplication()).build();
		} catch (ACRAConfigurationException e) {
			throw new IllegalStateException("Invalid crash report configuration", e);
		}
		CrashReportData data = new CrashReportDataFactory(this, config, PreferenceManager.getDefaultSharedPreferences(this), new GregorianCalendar(), null).createCrashData(new ReportBuilder());
		StringBuilder builder = new StringBuilder();
		for (ReportField reportField : config.getReportFields()) {
			builder.append("[");
			builder.append(reportField.toString());
			builder.append("]\n");
			Element element = data.get(reportField);
			String value = element == null ? null : element.toString();
			if (value != null) {
				builder.append(value);
				// Values that already end in a newline get no second one, which keeps exactly one
				// blank line between sections.
				if (!value.endsWith("\n")) {
					builder.append("\n");
				}
			}
			builder.append("\n");
		}
		return builder.toString();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about);

		final b.e.a.a_2 uv = new b.e.a.a_2("taoyuanairport-android.uservoice.com");
		uv.a(false);
		i_2.a(uv, this);
		ViewFinder vf = new ViewFinder(this);
		vf.findById(R.id.email_author_button).setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uv.d().clear();
				// A new report is built on each click from the current state; its text becomes
				// bytes in the platform default charset, is Base64-encoded, and is passed with the
				// name report.txt and type text/plain.
				uv.a(new i("report.txt", "text/plain", Base64Codec.encode(buildCrashReport().getBytes())));
				i_2.a(AboutActivity.this);
			}
		});
		FontAwesome.applyIcon(vf.findById(R.id.email_author), R.string.icon_envelope_alt, R.string.send);
		vf.findById(R.id.rate_app_button).setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppRater.openPlayStore(AboutActivity.this);
			}
		});
		FontAwesome.applyIcon(vf.findById(R.id.rate_this_app), R.string.icon_star, R.string.rate_this_app);
		vf.findById(R.id.go_to_ta_website_button).setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uv.d().clear();
				i_2.b(AboutActivity.this);
			}
		});
		FontAwesome.applyIcon(vf.findById(R.id.go_to_ta_website), R.string.icon_comment, R.string.support);

		try {
			// Flag 0 requests no extra package details, since only versionName is used. If the
			// lookup fails, the version view keeps whatever text the layout gave it.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			vf.findById(R.id.app_version).setText(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// Ignoring it
		}
	}
}
