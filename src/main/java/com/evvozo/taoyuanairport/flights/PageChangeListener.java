package com.evvozo.taoyuanairport.flights;

import android.support.v4.view.ViewPager;

public final class PageChangeListener implements ViewPager.OnPageChangeListener {

    final FlightsActivity activity;

    // Reloads the alarm list when its page is selected
    @Override
    public void onPageSelected(int i) {
        Object obj = activity.getPagerAdapter().getItem(i);
        // getItem may return any page's fragment; non-alarm pages become null here and are
        // skipped.
        if (!(obj instanceof AlarmListFragment)) {
            obj = null;
        }
        AlarmListFragment alarmListFragment = (AlarmListFragment) obj;
        if (alarmListFragment != null) {
            alarmListFragment.reloadFlights();
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageScrolled(int i, float f, int i2) {
    }

    PageChangeListener(FlightsActivity flightsActivity) {
        this.activity = flightsActivity;
    }
}
