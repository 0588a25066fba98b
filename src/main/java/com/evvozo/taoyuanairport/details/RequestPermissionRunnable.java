package com.evvozo.taoyuanairport.details;

import java.util.Map;

final class RequestPermissionRunnable implements Runnable {

    final PermissionRequest request;

    @Override
    public final void run() {
        // Every request uses code 0; the action to run is stored per permission name instead. The
        // fragment asks, so its onRequestPermissionsResult gets the answer.
        request.fragment.requestPermissions(new String[]{request.permission}, 0);
        // Remember what to run once the permission is granted
        Map pendingActions = request.fragment.getPendingActions();
        PermissionRequest permissionRequest = request;
        // A second request for the same permission replaces the earlier pending action.
        pendingActions.put(permissionRequest.permission, permissionRequest.onGranted);
    }

    RequestPermissionRunnable(PermissionRequest permissionRequest) {
        this.request = permissionRequest;
    }
}
