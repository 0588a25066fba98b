package com.evvozo.taoyuanairport.details;

import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import java.util.Map;

final class RequestPermissionRunnable implements Runnable {

    final PermissionRequest request;

    @Override
    public final void run() {
        FragmentActivity activity = request.fragment.getActivity();
        // Every request uses code 0; the action to run is stored per permission name instead.
        ActivityCompat.requestPermissions(activity, new String[]{request.permission}, 0);
        // Remember what to run once the permission is granted
        Map pendingActions = FlightDetailsFragment.getPendingActions(request.fragment);
        PermissionRequest permissionRequest = request;
        // A second request for the same permission replaces the earlier pending action.
        pendingActions.put(permissionRequest.permission, permissionRequest.onGranted);
    }

    RequestPermissionRunnable(PermissionRequest permissionRequest) {
        this.request = permissionRequest;
    }
}
