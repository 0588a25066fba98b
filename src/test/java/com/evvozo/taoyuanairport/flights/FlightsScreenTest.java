package com.evvozo.taoyuanairport.flights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.evvozo.taoyuanairport.App;
import com.evvozo.taoyuanairport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import c.a.a.a.f_2;

@RunWith(RobolectricTestRunner.class)
public class FlightsScreenTest {

	@Test
	public void startShowsToolbarTabsAndTheInitialTab() {
		assertSame(App.getApplication(), f_2.instance.context);
		FlightsActivity activity = Robolectric.buildActivity(FlightsActivity.class).setup().get();
		assertNotNull(activity.getSupportActionBar());
		assertNotNull(activity.findViewById(R.id.fab));
		TabLayout tabs = activity.findViewById(R.id.tabs);
		assertEquals(3, tabs.getTabCount());
		assertEquals("Arrival", tabs.getTabAt(1).getText());
		assertNotNull(tabs.getTabAt(2).getIcon());
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());

		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("initial-tab", "arrival").commit();
		activity = Robolectric.buildActivity(FlightsActivity.class).setup().get();
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
	}
}
