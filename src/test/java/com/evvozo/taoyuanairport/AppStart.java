/*
 * Drives a whole cold start inside one Robolectric test. It finds the launcher component through
 * the package manager instead of naming a class, builds it through the full lifecycle, runs one
 * poll cycle through TestApp, and then reads the decor view twice: as text through Screens and as
 * pixels drawn into a bitmap. The screenshot is taken after the poll, so it shows the downloaded
 * lists and not an empty screen.
 */
package com.evvozo.taoyuanairport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does (`mvn test -Dtest=AppStart`): the Application, then the launcher
 * activity from the manifest; the pending poll alarm fires so the lists download. It prints the
 * texts on screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Context context = App.getApplication();
		// getLaunchIntentForPackage answers from the merged manifest's MAIN/LAUNCHER entry, so
		// renaming the start activity needs no change here.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
		// setup() runs create, start, resume and makes the window visible, so the poll alarm and
		// the views exist before the alarm is fired.
		Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
		TestApp.firePollAlarm();

		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// The bitmap takes the decor view's laid-out size; a zero width or height would make
		// createBitmap throw.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// The path is relative to the working directory, so target/ must already exist, as it does
		// under a Maven build.
		try (OutputStream out = new FileOutputStream("target/start.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}

	private static void printTexts(View view) {
		for (String text : Screens.texts(view)) {
			if (!text.isEmpty()) {
				System.out.println(text);
			}
		}
	}
}
