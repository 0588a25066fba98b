/*
 * Chooses what fills the ad slot next to the SDK adview. showAd removes that view for ad-free
 * users, loads an SDK ad when no URL is given, or downloads the URL through OkHttp.
 * AdDownloadCallback then calls back on the main thread with showBitmap or showMovie, or with
 * showDefaultAd on failure. Each of these first removes the view added previously, tracked in
 * shownView, so at most one custom view sits in the adview's parent.
 */
package com.evvozo.taoyuanairport.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.evvozo.taoyuanairport.App;
import com.evvozo.taoyuanairport.R;
import com.evvozo.taoyuanairport.b.LinkLauncher;
import com.evvozo.taoyuanairport.b.UiUtils;
import com.evvozo.taoyuanairport.licensing.AdFreeLicense;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Downloads and displays a remote ad image or animation, or falls back to the ad
 * from the SDK when no ad URL is given or the download fails.
 */
public class AdManager {

    private Activity activity;
    /**
     * The custom view this manager last added, or null; removeCurrentView clears it.
     */
    private View shownView;

    public AdManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Start fetching the ad from the server.
     */
    private void loadRemoteAd(String adUrl, String moreInfoUrl) {
        View adView = activity.findViewById(R.id.adview);
        final ViewManager container = (ViewManager) adView.getParent();

        // Responses go to a disk cache in a folder named after this class, capped at 1 MiB, so a
        // repeated URL may be answered from there when the server's cache headers allow.
        File cacheFile = new File(App.getApplication().getCacheDir(), AdManager.class.getName());
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .cache(new Cache(cacheFile, 1024 * 1024))
                .retryOnConnectionFailure(true)
                .build();

        // The call is asynchronous; views change later, on the main thread, from the callback.
        client.newCall(new Request.Builder().url(adUrl).build()).enqueue(new AdDownloadCallback(this, adUrl, container, moreInfoUrl));
    }

    void showBitmap(Bitmap bitmap, ViewManager container) {
        removeCurrentView(container);

        ImageView view = new AspectRatioImageView(activity);
        view.setImageBitmap(bitmap);
        view.setScaleType(ImageView.ScaleType.FIT_XY);

        // Full width and a fixed 50 dp tall; AspectRatioImageView then shrinks one side to keep
        // the image's proportions.
        container.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int)UiUtils.dpToPx(activity, 50)));

        // The cast assumes the container is a LinearLayout; there the gravity centres the ad when
        // it is narrower than the slot.
        LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (layout != null) {
            layout.gravity = Gravity.CENTER;
        }

        shownView = view;
    }

    final void showMovie(Movie movie, ViewManager container, String moreInfoUrl) {
        removeCurrentView(container);
        GifView view = new GifView(activity);
        view.setMovie(movie);
        view.setVisibility(View.VISIBLE);
        // Only animated ads open moreInfoUrl when tapped.
        view.setOnClickListener(v -> LinkLauncher.launch(activity, moreInfoUrl));

        container.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, (int)UiUtils.dpToPx(activity, 50)));
        LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (layout != null) {
            layout.gravity = Gravity.CENTER;
        }

        shownView = view;
    }

    public void showAd(String urlToDisplay, String moreInfoUrl) {
        // The license check comes first, so an ad-free user never triggers a download even when a
        // URL is given.
        if (AdFreeLicense.getInstance(activity).isAdFree()) {
            View adView = activity.findViewById(R.id.adview);
            ViewManager container = (ViewManager) adView.getParent();
            if (container != null) {
                container.removeView(adView);
            }
        } else if (urlToDisplay == null || urlToDisplay.isEmpty()) {
            showDefaultAd();
        } else {
            loadRemoteAd(urlToDisplay, moreInfoUrl);
        }
    }

    final void showDefaultAd() {
        AdView adView = activity.findViewById(R.id.adview);
        removeCurrentView((ViewManager) adView.getParent());

        adView.loadAd(new AdRequest.Builder().build());
        adView.setVisibility(View.VISIBLE);
    }

    private void removeCurrentView(ViewManager container) {
        if (shownView != null) {
            container.removeView(shownView);
            shownView = null;
        }
    }
    
}
