/*
 * Drives AdManager against a real details screen. It covers the default text ad, the animated ad
 * whose tap opens its link through the stub server, and the removal of the ad view once the
 * license is ad-free. AdFreeLicense is a shared instance and is set explicitly in both directions,
 * so the outcome does not depend on what an earlier step stored.
 */
package com.evvozo.taoyuanairport.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvozo.taoyuanairport.App;
import com.evvozo.taoyuanairport.R;
import com.evvozo.taoyuanairport.TestApp;
import com.evvozo.taoyuanairport.details.FlightDetailsActivity;
import com.evvozo.taoyuanairport.licensing.AdFreeLicense;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

	@Test
	public void defaultAdWithoutBannerAndAnimatedAdOpensItsLink() {
		// A departure 60 minutes ahead gives the details screen a valid flight, so it builds its
		// ad space.
		FlightDetailsActivity activity = Robolectric.buildActivity(FlightDetailsActivity.class,
				FlightDetailsActivity.companion.newIntent(App.getApplication(), TestApp.flightIn("CI", "100", 60))).setup().get();
		AdFreeLicense.getInstance(activity).setAdFree(activity, false);
		AdManager ads = new AdManager(activity);
		// Empty arguments fall back to the default ad, whose view shows the text "Ad".
		ads.showAd("", "");
		assertEquals("Ad", ((TextView) activity.findViewById(R.id.adview)).getText().toString());

		ViewGroup adSpace = (ViewGroup) activity.findViewById(R.id.adview).getParent();
		// The animated ad is added as the last child of the ad view's parent, which is why the tap
		// goes to the final child.
		ads.showMovie(null, adSpace, TestApp.server.getBaseUrl() + "ads/offer.html");
		adSpace.getChildAt(adSpace.getChildCount() - 1).performClick();
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// The opened link is the same URL that was passed in, so the tap is sent on without
		// changes.
		assertEquals(TestApp.server.getBaseUrl() + "ads/offer.html", link.getDataString());

		AdFreeLicense.getInstance(activity).setAdFree(activity, true);
		ads.showAd("", "");
		// Once ad-free, showAd leaves no view with the adview id in the activity.
		assertEquals(null, activity.findViewById(R.id.adview));
	}
}
