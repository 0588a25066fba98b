package com.evvozo.taoyuanairport.flights;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

public final class PageChangeListener implements ViewPager.OnPageChangeListener {

    final FlightsActivity activity;

    // Reloads the alarm list when its page is selected
    @Override
    public void onPageSelected(int position) {
        Fragment page = activity.getPagerAdapter().getItem(position);
        // getItem may return any page's fragment; non-alarm pages are skipped.
        if (page instanceof AlarmListFragment) {
            ((AlarmListFragment) page).reloadFlights();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    PageChangeListener(FlightsActivity flightsActivity) {
        this.activity = flightsActivity;
    }
}
