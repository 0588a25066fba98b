/*
 * Small UI helpers: a fixed Taipei time zone, dp-to-pixel conversion and white material icons for
 * menu items, plus static formatting state.
 */
package com.evvozo.taoyuanairport.b;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.StyleSpan;
import android.view.Menu;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

public class UiUtils {
	
	
    public static final TimeZone taipeiZone = TimeZone.getTimeZone("Asia/Taipei");


    /**
     * Multiplies by the display density, with no rounding: 24dp on a density-2.0 screen gives
     * 48px.
     */
    public static float dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return dpValue * scale;
    }


	public static void setMenuIcon(Context context, Menu menu, int menuId, GoogleMaterial.Icon googleIcon) {
		IconicsDrawable icon = new IconicsDrawable(context);
		icon.icon(googleIcon);
		icon.color(Color.WHITE);
		icon.sizeDp(24);
		// findItem returns null for an id that is not in the menu, and this call then throws.
		menu.findItem(menuId).setIcon(icon);
	}
	

	/**
	 * A shared formatter: not thread-safe! 
	 */
	private static StringBuilder builder = new StringBuilder(50);
	/**
	 * The formatter appends its output to builder, so the two share state.
	 */
	private static Formatter formatter = new Formatter(builder, Locale.getDefault());
    private static StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
	private static final long startTime = System.currentTimeMillis();
}
