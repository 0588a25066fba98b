/*
 * Gives a menu action with no custom view whose submenu comes from the flights_filters menu
 * resource, cleared and inflated again each time the submenu is prepared so its items never
 * duplicate.
 */
package com.evvozo.taoyuanairport.flights;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.MenuInflater;
import android.view.SubMenu;
import android.view.View;

import com.evvozo.taoyuanairport.R;

public class FilterActionProvider extends ActionProvider {

    public FilterActionProvider(Context context) {
        super(context);
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        subMenu.clear();
        new MenuInflater(getContext()).inflate(R.menu.flights_filters, subMenu);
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
