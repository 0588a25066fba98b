/*
 * Hands a link string to the system as an ACTION_VIEW intent started from the given activity, so
 * that a link with no app to open it logs the failure instead of crashing the screen.
 */
package com.evvozo.taoyuanairport.b;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public final class LinkLauncher {


	/**
	 * Opens the link in whatever app views it; with none installed the tap is only logged.
	 */
	public static void launch(Activity activity, String link) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		} catch (ActivityNotFoundException e) {
			Log.e("LinkLauncher", "No app opens " + link, e);
		}
	}
}
