/*
 * Supplies small logo bitmaps by name. It loads them from logo/small/<name>.png or .gif, falls
 * back to R.drawable.logo, and keeps every result in a LogoLruCache. loadInto shows a cached logo
 * at once. Otherwise it puts a transparent LogoDrawable holding a LogoLoadTask into the ImageView
 * and loads the logo in the background. The drawable is how a view remembers its pending task, so
 * a reused view cancels loads for other names and ignores late results meant for an earlier logo.
 */
package com.evvozo.taoyuanairport.flights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import com.evvozo.taoyuanairport.R;
import com.evvozo.taoyuanairport.b.AppUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

class SmallLogoCache {
    private LruCache<String, Bitmap> cache;

    SmallLogoCache() {
        // 1024 * 1024 / 4 = 262144. This is a budget in bytes, because LogoLruCache sizes each
        // entry by its pixel data.
        this.cache = new LogoLruCache(this, 1024 * 1024 / 4);
    }

    // Fallback logo used when no image exists for a name
    private Bitmap getEmptyLogo(Context context) {
        // The fallback is cached under its own key, so it can be evicted and decoded again like
        // any other logo.
        Bitmap empty = this.cache.get("$EMPTY");
        if (empty == null) {
            empty = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
            this.cache.put("$EMPTY", empty);
        }

        return empty;
    }

    public Bitmap getLogo(Context context, String logoName) {
        Bitmap logo = this.cache.get(logoName);
        // On a miss, the PNG is tried first and the GIF only when the PNG load throws IOException.
        // A name found in neither place is cached as the fallback bitmap, so later calls skip both
        // file lookups.
        if (logo == null) {
            try {
                logo = AppUtils.loadBitmap(context, "logo/small/" + logoName + ".png");
            } catch (IOException e) {
                try {
                    logo = AppUtils.loadBitmap(context, "logo/small/" + logoName + ".gif");
                } catch (IOException e2) {
                    Log.d("SmallLogoImageCache", "Empty logo: " + logoName);
                    logo = getEmptyLogo(context);
                }
            }

            this.cache.put(logoName, logo);
        }

        return logo;
    }

    /**
     * Returns the task behind a view's placeholder. It returns null when the view is null, when
     * the view shows some other drawable, or when the task has been collected, since the drawable
     * holds the task only weakly.
     */
    private static LogoLoadTask getAttachedTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof LogoDrawable) {
                return ((LogoDrawable) drawable).getTask();
            }
        }

        return null;
    }

    // Cancels a pending load for a different logo on the same view
    private static boolean shouldStartLoad(String logoName, ImageView imageView) {
        LogoLoadTask loadingTask = getAttachedTask(imageView);
        if (loadingTask != null) {
            // The same name is already loading into this view, and the running task will set it,
            // so no second task starts.
            if (logoName.equals(loadingTask.logoName)) {
                return false;
            }
            // A different name means the view was reused, so the old load is cancelled before a
            // new one begins.
            loadingTask.cancel(true);
        }

        return true;
    }

    public void loadInto(Context context, String logoName, ImageView imageView) {
        Bitmap logo = this.cache.get(logoName);
        if (logo == null) {
            if (shouldStartLoad(logoName, imageView)) {
                LogoLoadTask loadTask = new LogoLoadTask(logoName, imageView);
                // The placeholder is set before execute so that getAttachedTask finds this task
                // when the result arrives.
                imageView.setImageDrawable(new LogoDrawable(loadTask));
                loadTask.execute(context);
            }
        } else {
            imageView.setImageBitmap(logo);
        }
    }

    /**
     * Loads one logo off the main thread through getLogo, which also fills the cache. The view is
     * held weakly so that a pending load does not keep a discarded view alive.
     */
    class LogoLoadTask extends AsyncTask<Context, Void, Bitmap> {
        private final String logoName;
        private final WeakReference<ImageView> view;

        LogoLoadTask(String logoName, ImageView view) {
            this.logoName = logoName;
            this.view = new WeakReference<>(view);
        }

        @Override
        protected Bitmap doInBackground(Context... contexts) {
            return SmallLogoCache.this.getLogo(contexts[0], this.logoName);
        }

        @Override
        protected void onPostExecute(Bitmap logo) {
            if (isCancelled()) {
                logo = null;
            }

            // A view that was given another logo since this load started no longer holds this task.
            ImageView imageView = view.get();
            if (imageView != null && getAttachedTask(imageView) == this) {
                imageView.setImageBitmap(logo);
            }
        }
    }

    // Placeholder drawable that remembers the task loading into its view
    static class LogoDrawable extends ColorDrawable {
        /**
         * Held weakly so that the drawable alone never keeps a task alive.
         */
        private final WeakReference<LogoLoadTask> task;

        public LogoDrawable(LogoLoadTask task) {
            super(Color.TRANSPARENT);
            this.task = new WeakReference<>(task);
        }

        public LogoLoadTask getTask() {
            return this.task.get();
        }
    }
}
