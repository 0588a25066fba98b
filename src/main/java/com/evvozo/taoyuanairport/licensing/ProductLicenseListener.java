/*
 * Connects a one-off billing check to AdFreeLicense. It turns the purchase state of the first
 * loaded item, or any failure, into setAdFree or setAdFreeState. It then disposes the controller,
 * releasing its binding and database.
 */
package com.evvozo.taoyuanairport.licensing;

import android.content.Context;
import android.util.Log;

import java.util.List;

class ProductLicenseListener implements BillingListener {
    final AdFreeLicense license;
    final Context context;

    ProductLicenseListener(AdFreeLicense license, Context context){
        this.license = license;
        this.context = context;
    }

    @Override
    public void onError(BillingController controller, int reason) {
        Log.e("ProductLicense", "Failed to check purchased items: " + reason);
        controller.dispose();
        // setAdFreeState keeps -2 in memory only, so isAdFree returns false for the rest of this
        // run.
        license.setAdFreeState(context, -2); // Unknown state (invalid), we'll try in the next run
    }

    @Override
    public void onItemsLoaded(BillingController controller, List<ProductItem> items) {
        // Only the first item is read, matching the one-product list built in
        // AdFreeLicense.checkPurchases.
        if(items.size() > 0){
            ProductItem item = items.get(0);
            Log.i("ProductLicense", item.productId + " = " + item.purchased);
            license.setAdFree(context, item.purchased);
        } else {
            Log.w("ProductLicense", "No purchased items found");
            license.setAdFreeState(context, -2); // Unknown state (invalid), we'll try in the next run
        }
        controller.dispose();
    }

    @Override
    public void onPurchased(BillingController controller, Purchase data) {
        // This listener only ever starts purchase checks, never a purchase flow.
        throw new RuntimeException("Should not be called");
    }
}
