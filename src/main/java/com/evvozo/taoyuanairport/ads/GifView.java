/*
 * Custom view that plays a Movie. onMeasure fits the movie into the offered space with one uniform
 * scale, onLayout centres it, and onDraw picks the frame from elapsed uptime, draws it and
 * schedules the next draw. The visible flag is updated from the visibility, window and screen
 * callbacks and decides whether a new frame is requested, so drawing stops while the view is
 * hidden and resumes when it is shown again.
 */
package com.evvozo.taoyuanairport.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;

/**
 * View that renders an Android {@link android.graphics.Movie} inside a View.
 */
class GifView extends View {

    private Movie movie;
    /**
     * Offset in view pixels that centres the scaled movie; drawFrame divides it by scale.
     */
    private float left;
    private float top;
    private boolean visible;
    private boolean animated;
    private Paint paint;
    private int movieWidth;
    private int movieHeight;
    /**
     * Position in the movie in milliseconds, always below its duration.
     */
    private int currentTime = 0;
    /**
     * Uptime of the first drawn frame; zero means playback has not started.
     */
    private long startTime;
    private float scale;

    public GifView(Context context) {
        super(context);
        //noinspection ResourceType
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        paint = new Paint();
        paint.setFilterBitmap(true);
    }

    private void updateTime() {
        long clock = SystemClock.uptimeMillis();

        if (startTime == 0) {
            startTime = clock;
        }
        int duration = movie.duration();
        if (duration == 0) {
            duration = 1000;
        }
        // Example: started at 10,000 ms, now at 12,500 ms, with a duration of 1,000 ms this gives
        // frame 500 ms; a movie reporting a 0 duration loops every second.
        currentTime = (int)((clock - startTime) % duration);
    }

    public void setMovie(Movie movie) {
        // requestLayout makes onMeasure compute the scale and size for the new movie.
        this.movie = movie;
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {

            if (!animated) {
                updateTime();
                drawFrame(canvas);
                // Requesting another draw from inside onDraw keeps the animation advancing frame
                // after frame while the view is visible.
                invalidateIfVisible();
            } else {
                drawFrame(canvas);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.left = (getWidth() - movieWidth) / 2f;
        this.top = (getHeight() - movieHeight) / 2f;
        visible = getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            int movieWidth = movie.width();
            int movieHeight = movie.height();

            final float scaleH;
            final float scaleW;

            if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
                scaleW = (float) movieWidth / (float) View.MeasureSpec.getSize(widthMeasureSpec);
            } else {
                scaleW = 1f;
            }

            if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
                scaleH = (float) movieHeight / (float) View.MeasureSpec.getSize(heightMeasureSpec);
            } else {
                scaleH = 1f;
            }

            // Dividing by the larger ratio fits both sides: a 200x100 movie in a spec 400 wide and
            // 50 high gives ratios 0.5 and 2, so scale 0.5 and size 100x50. An unspecified side
            // counts as ratio 1, which caps scale at 1, so the movie is never enlarged.
            scale = 1f / Math.max(scaleW, scaleH);

            this.movieWidth = (int) (movieWidth * scale);
            this.movieHeight = (int) (movieHeight * scale);
            setMeasuredDimension(this.movieWidth, this.movieHeight);

        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        visible = screenState == SCREEN_STATE_ON;
        invalidateIfVisible();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == VISIBLE;
        invalidateIfVisible();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == VISIBLE;
        invalidateIfVisible();
    }

    private void invalidateIfVisible() {
        if (visible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    private void drawFrame(Canvas canvas) {
        movie.setTime(currentTime);
        canvas.save();
        // Drawing happens in scaled canvas space, so the offset is divided back by scale to land
        // at left, top in view pixels.
        canvas.scale(scale, scale);
        movie.draw(canvas, left / scale, top / scale, paint);
        canvas.restore();
    }

}
