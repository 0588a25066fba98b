/*
 * Supplies the icon font and labels views with an icon glyph followed by text.
 */
package com.evvozo.taoyuanairport.b;

import android.graphics.Typeface;

import com.evvozo.taoyuanairport.App;

public class FontAwesome {


    private static Typeface typeface;

    public static Typeface getTypeface() {
        // The font is loaded from assets once, on first use, and reused after that.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(App.getApplication().getAssets(), "fontawesome-webfont.ttf");
        }
        return typeface;
    }


    /**
     * The typeface applies to the whole text, so the label after the glyph and the space is drawn
     * in it too.
     */
    public static void applyIcon(ViewFinder.ViewWrapper view, int icon, int label) {
        view.setText(getIconLabel(icon, label));
        view.setTypeface(getTypeface());
    }


    private static String getIconLabel(int icon, int label) {
        return App.getApplication().getString(icon) + " " + App.getApplication().getString(label);
    }


}
