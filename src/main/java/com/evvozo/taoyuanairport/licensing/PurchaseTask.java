/*
 * Starts a purchase for one product. The background step asks the billing service for a buy intent
 * bundle. Back on the main thread, the bundle's pending intent is launched from the activity with
 * request code 1001, so the outcome arrives in that activity's onActivityResult. A RemoteException
 * or a failed launch reports error -2 to the controller's listener.
 */
package com.evvozo.taoyuanairport.licensing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

class PurchaseTask extends AsyncTask<Void, Void, Bundle> {
    final BillingController controller;
    final ProductItem item;
    final Activity activity;

    PurchaseTask(BillingController controller, ProductItem item, Activity mActivity) {
        this.controller = controller;
        this.item = item;
        this.activity = mActivity;
    }

    @Override
    protected Bundle doInBackground(Void... params) {
        try {
            // Uses billing API version 3 and the in-app item type, the same values
            // IabServiceConnection checked.
            return controller.service.getBuyIntent(3, controller.appContext
                            .getPackageName(), this.item.productId, "inapp",
                    "nDyVd5UiYz3IOfuskQthLAQOg5mU1MSvkZnFL2TgLXZccWu9C5eO3TYN");
        } catch (RemoteException e) {
            Log.e("IabController", "Purchasing failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bundle buyIntentBundle) {
        if (buyIntentBundle == null) {
            controller.listener.onError(controller, -2);
            return;
        }
        final int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
        // Only response 0 leads to launching the pending intent. Other codes are logged with their
        // description.
        if (responseCode == 0) {
            final PendingIntent pendingIntent =
                    (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
            try {
                this.activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001,
                        new Intent(), 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                Log.e("IabController", "Purchasing failed", e);
                controller.listener.onError(controller, -2);
            }
        } else {
            Log.e("IabController", "Failed to purchase: " + BillingResponse.describe(responseCode));
        }
    }
}
