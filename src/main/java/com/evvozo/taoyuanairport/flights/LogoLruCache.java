/*
 * LRU bitmap cache for small logos whose size budget counts bytes rather than entries, and which
 * logs each removal.
 */
package com.evvozo.taoyuanairport.flights;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

class LogoLruCache extends LruCache<String, Bitmap> {
    final SmallLogoCache owner;

    LogoLruCache(final SmallLogoCache owner, final int maxSize) {
        super(maxSize);
        this.owner = owner;
    }

    @Override
    protected int sizeOf(final String key, final Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Override
    protected void entryRemoved(final boolean evicted, final String key, final Bitmap oldValue,
                                final Bitmap newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        Log.d("SmallLogoImageCache", key + " is evicted: " + evicted);
    }
}
