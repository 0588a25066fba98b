/*
 * Shows text in the weathericons font, loading the Typeface from the app's assets on first use and
 * caching it in a static field for every later call.
 */
package com.evvozo.taoyuanairport.details;

import android.graphics.Typeface;
import android.widget.TextView;

import com.evvozo.taoyuanairport.App;

class WeatherIcons {

    private static Typeface typeface;

    private static Typeface loadTypeface() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(App.getApplication().getAssets(), "weathericons-regular-webfont.ttf");
        }
        return typeface;
    }

    public static void applyIcons(TextView textView) {
        textView.setTypeface(loadTypeface());
    }

    /**
     * i is a string resource id; its text is set before the cached font is applied.
     */
    public static void setIconText(TextView textView, int i) {
        textView.setText(App.getApplication().getString(i));
        textView.setTypeface(loadTypeface());
    }
}
