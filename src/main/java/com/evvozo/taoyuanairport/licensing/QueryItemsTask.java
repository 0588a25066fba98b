/*
 * Fetches details for the requested products from the billing service in the background, then
 * parses them through the controller on the main thread. A non-empty list moves on to
 * checkPurchases. A RemoteException, an unparsable result or an empty list reports error -1
 * instead, which BillingCallback handles as a setup failure by closing the activity.
 */
package com.evvozo.taoyuanairport.licensing;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

class QueryItemsTask extends AsyncTask<Void, Void, Bundle> {
    final BillingController controller;
    final Bundle extras;

    QueryItemsTask(BillingController controller, Bundle extras) {
        this.controller = controller;
        this.extras = extras;
    }

    @Override
    protected Bundle doInBackground(Void... params) {
        try {
            return controller.service.getSkuDetails(3, controller.appContext
                    .getPackageName(), "inapp", this.extras);
        } catch (RemoteException e) {
            Log.e("IabController", "Failed to query purchasable items", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(final Bundle result) {
        if (result == null) {
            controller.listener.onError(controller, -1);
        } else {
            final List<ProductItem> items = controller.parseItemDetails(result);
            // Both a null result from parseItemDetails and an empty list fall into the error
            // branch.
            if (items != null && items.size() > 0) {
                controller.checkPurchases(items);
            } else {
                Log.e("IabController", "Empty items");
                controller.listener.onError(controller, -1);
            }
        }
    }
}
