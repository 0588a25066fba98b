/*
 * Turns BillingController events into BillingActivity actions. Errors become toasts, and -1 also
 * ends the activity. Loaded items go to onProductLoaded, and a purchase shows a success toast
 * before onPurchased runs.
 */
package com.evvozo.taoyuanairport.licensing;

import android.util.Log;

import com.evvozo.taoyuanairport.R;

import java.util.List;

class BillingCallback implements BillingListener {
    final BillingActivity activity;

    BillingCallback(final BillingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(final BillingController billing, final int error) {
        switch (error) {
            // PurchaseTask reports -2 when a buy intent cannot be obtained or launched. Only a
            // toast is shown and the activity stays open.
            case -2: {
                this.activity.showToast(R.string.purchasing_failed);
                break;
            }
            case -1: {
                this.activity.showToast(R.string.failed_to_setup_billing);
                this.activity.finishWithFailure(error);
                break;
            }
            default: {
                Log.e("IabActivity", "Unhandled IAB error: " + error);
                break;
            }
        }
    }

    @Override
    public void onItemsLoaded(final BillingController billing, final List<ProductItem> items) {
        // Only the first item is passed on, which matches the single-product list that
        // queryProduct requests.
        this.activity.onProductLoaded(items.get(0));
    }

    @Override
    public void onPurchased(final BillingController billing, final Purchase purchase) {
        this.activity.showToast(R.string.purchasing_succeeded);
        this.activity.onPurchased(purchase);
    }
}
