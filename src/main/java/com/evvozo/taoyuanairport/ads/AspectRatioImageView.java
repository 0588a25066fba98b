/*
 * Image view that sizes itself to the bitmap's proportions within the space offered, filling the
 * width when the image is relatively wider and the height otherwise.
 */
package com.evvozo.taoyuanairport.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

class AspectRatioImageView extends ImageView {
    public AspectRatioImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            Drawable drawable = getDrawable();
            if (drawable == null) {
                // With no image yet, the view takes no space.
                setMeasuredDimension(0, 0);
            } else {
                float contentAspectRatio = (float)drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
                float viewAspectRatio = (float)View.MeasureSpec.getSize(widthMeasureSpec) / View.MeasureSpec.getSize(heightMeasureSpec);

                // Example: offered 320x50 (ratio 6.4), a 640x50 image (12.8) measures 320x25 and a
                // 300x100 image (3) measures 150x50.
                if (contentAspectRatio >= viewAspectRatio) {
                    int actualWidth = View.MeasureSpec.getSize(widthMeasureSpec);
                    setMeasuredDimension(actualWidth, (int)(actualWidth / contentAspectRatio));
                } else {
                    int actualHeight = View.MeasureSpec.getSize(heightMeasureSpec);
                    setMeasuredDimension((int)(actualHeight * contentAspectRatio), actualHeight);
                }

            }
        } catch (Exception ex) {
            // Any exception while measuring falls back to ImageView's own measurement.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
