/*
 * Binder callback for the in-app billing service. Once connected, it stores the service interface
 * on the controller and checks that billing API version 3 supports in-app items for this package.
 * On success it moves on to querying item details. Any other outcome (a null interface, a nonzero
 * response or a RemoteException) reports error -1, which BillingCallback treats as a setup
 * failure.
 */
package com.evvozo.taoyuanairport.licensing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

class IabServiceConnection implements ServiceConnection {
    final BillingController controller;

    IabServiceConnection(BillingController controller) {
        this.controller = controller;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        this.controller.service = IInAppBillingService.Stub.asInterface(service);
        if (this.controller.service != null) {
            try {
                final int response =
                        this.controller.service
                                .isBillingSupported(3, this.controller.appContext.getPackageName(), "inapp");
                if (response == 0) {
                    this.controller.queryItemDetails();
                    // Returning here keeps the shared error report below from firing after a
                    // successful check.
                    return;
                }
                Log.e("IabController", "Error checking for billing v3 support: "
                        + BillingResponse.describe(response));
            } catch (RemoteException e) {
                Log.e("IabController", "Unexpected error", e);
            }
        }
        this.controller.listener.onError(this.controller, -1);
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
    }
}
