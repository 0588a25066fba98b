package com.evvozo.taoyuanairport.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.util.Log;
import android.view.ViewManager;

import f.Q;
import f.i;
import f.j;

import java.io.IOException;

/**
 * Displays the downloaded ad as an animation or an image, or the default ad if the
 * download fails.
 */
class AdDownloadCallback implements j {

    final AdManager adManager;
    final String url;
    final ViewManager container;
    final String link;

    AdDownloadCallback(AdManager adManager, String url, ViewManager container, String link) {
        this.adManager = adManager;
        this.url = url;
        this.container = container;
        this.link = link;
    }

    @Override
    public void onFailure(i call, IOException e) {
        Log.e("AdManager", "Failed to download ad", e);
        adManager.showDefaultAd();
    }

    @Override
    public void onResponse(i call, Q response) throws IOException {
        byte[] data = response.k().bytes();

        if (url.endsWith(".gif")) {
            Movie movie = Movie.decodeByteArray(data, 0, data.length);
            adManager.showMovie(movie, container, link);
        } else {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            adManager.showBitmap(bitmap, container);
        }
    }
}
