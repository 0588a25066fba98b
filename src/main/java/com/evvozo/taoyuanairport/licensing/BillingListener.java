/*
 * Callbacks through which BillingController and its tasks report a failure with a reason code, a
 * completed purchase or a loaded item list.
 */
package com.evvozo.taoyuanairport.licensing;

import java.util.List;

interface BillingListener {
    void onError(BillingController controller, int reason);
    void onPurchased(BillingController controller, Purchase data);
    void onItemsLoaded(BillingController controller, List<ProductItem> items);
}
