/*
 * OkHttp callback for one ad download started by AdManager: it decodes the body on the network
 * thread and posts only the view changes to the main looper, where AdManager swaps the displayed
 * view.
 */
package com.evvozo.taoyuanairport.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

/**
 * Displays the downloaded ad as an animation or an image, or the default ad if the
 * download fails or answers an error status. It is called on OkHttp's thread, so the views
 * change on the main thread.
 */
class AdDownloadCallback implements Callback {

    final AdManager adManager;
    final String url;
    final ViewManager container;
    /**
     * Click target for an animated ad; the still-image path does not use it.
     */
    final String link;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    AdDownloadCallback(AdManager adManager, String url, ViewManager container, String link) {
        this.adManager = adManager;
        this.url = url;
        this.container = container;
        this.link = link;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("AdManager", "Failed to download ad", e);
        // Falls back through the main thread because showDefaultAd touches views; an error status
        // also arrives here, with a synthesized exception.
        mainThread.post(adManager::showDefaultAd);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // An error status has no ad in its body: it fails as a failed download does.
        if (!response.isSuccessful()) {
            response.close();
            onFailure(call, new IOException("Ad download answered " + response.code()));
            return;
        }
        // bytes() reads the whole body into memory and closes it.
        byte[] data = response.body().bytes();

        // The suffix check is case-sensitive, so "AD.GIF" is decoded as a still bitmap.
        if (url.endsWith(".gif")) {
            Movie movie = Movie.decodeByteArray(data, 0, data.length);
            mainThread.post(() -> adManager.showMovie(movie, container, link));
        } else {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            mainThread.post(() -> adManager.showBitmap(bitmap, container));
        }
    }
}
