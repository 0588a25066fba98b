package com.evvozo.taoyuanairport.details;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.evvozo.taoyuanairport.R;

/**
 * Runs onGranted at once if the permission is held; otherwise requests it, behind a snackbar
 * action when a rationale should be shown.
 */
final class PermissionRequest implements Runnable {

    final String permission;

    final Runnable onGranted;

    final FlightDetailsFragment fragment;

    final Activity activity;

    final String rationale;

    @Override
    public void run() {
        requestPermission();
    }

    public final void requestPermission() {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            onGranted.run();
            return;
        }
        RequestPermissionRunnable requestPermissionRunnable = new RequestPermissionRunnable(this);
        // With a rationale the request waits for the user's tap; without one it is sent
        // immediately.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            View view = fragment.getView();
            Snackbar snackbar = Snackbar.make(view, rationale, Snackbar.LENGTH_LONG);
            snackbar.setAction(R.string.request, new RunnableClickListener(requestPermissionRunnable));
            snackbar.show();
            return;
        }
        requestPermissionRunnable.run();
    }

    PermissionRequest(FlightDetailsFragment flightDetailsFragment, Activity activity, String str, Runnable runnable, String str2) {
        this.fragment = flightDetailsFragment;
        this.activity = activity;
        this.permission = str;
        this.onGranted = runnable;
        this.rationale = str2;
    }
}
