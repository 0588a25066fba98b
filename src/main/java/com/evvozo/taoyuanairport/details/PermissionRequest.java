/*
 * Runs an action that needs a runtime permission: if the permission is already held, the action
 * runs at once. Otherwise RequestPermissionRunnable has the fragment request it and stores the
 * action to run once it is granted; when Android says a rationale should be shown, that request
 * waits behind a snackbar that shows the rationale text with a request button.
 */
package com.evvozo.taoyuanairport.details;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.evvozo.taoyuanairport.R;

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
        // True when the user denied the permission before without choosing not to be asked again;
        // the request then happens only when the user taps the snackbar action.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            Snackbar.make(fragment.getView(), rationale, Snackbar.LENGTH_LONG)
                    .setAction(R.string.request, new RunnableClickListener(requestPermissionRunnable))
                    .show();
            return;
        }
        requestPermissionRunnable.run();
    }

    PermissionRequest(FlightDetailsFragment fragment, Activity activity, String permission, Runnable onGranted, String rationale) {
        this.fragment = fragment;
        this.activity = activity;
        this.permission = permission;
        this.onGranted = onGranted;
        this.rationale = rationale;
    }
}
