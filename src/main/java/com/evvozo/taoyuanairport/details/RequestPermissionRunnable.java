package com.evvozo.taoyuanairport.details;

final class RequestPermissionRunnable implements Runnable {

    final PermissionRequest request;

    @Override
    public final void run() {
        // Every request uses code 0; the action to run is stored per permission name instead. The
        // fragment asks, so its onRequestPermissionsResult gets the answer.
        request.fragment.requestPermissions(new String[]{request.permission}, 0);
        // Remember what to run once the permission is granted. A second request for the same
        // permission replaces the earlier pending action.
        request.fragment.getPendingActions().put(request.permission, request.onGranted);
    }

    RequestPermissionRunnable(PermissionRequest permissionRequest) {
        this.request = permissionRequest;
    }
}
