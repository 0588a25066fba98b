/*
 * Supplies a menu action with no custom view whose submenu comes from the flight_details_alarm
 * menu resource. Because hasSubMenu returns true, the menu calls onPrepareSubMenu before each
 * display, and clearing first keeps items from piling up on repeated opens.
 */
package com.evvozo.taoyuanairport.details;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.MenuInflater;
import android.view.SubMenu;
import android.view.View;

import com.evvozo.taoyuanairport.R;

public class AlarmActionProvider extends ActionProvider {

    public AlarmActionProvider(Context context) {
        super(context);
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        subMenu.clear();
        new MenuInflater(getContext()).inflate(R.menu.flight_details_alarm, subMenu);
    }

    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }
}
