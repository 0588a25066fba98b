// Stand-in for the app store's billing service: it sells the products it is given and always
// answers unpaid (no purchases; the buy flow ends cancelled).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
    private final Context context;
    private final List<String> products;

    /**
     * @param products each product's details as JSON (productId, title, description, price, ...)
     */
    public BillingServiceStandIn(Context context, String... products) {
        this.context = context;
        this.products = Arrays.asList(products);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Always answers 0 (supported) whatever the version or type, whereas the store's service
        // can report billing unavailable.
        return 0;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        // apiVersion and type are ignored, so every matching product comes back whatever its type,
        // unlike the store's service, which answers only for the type asked.
        List<String> wanted = skusBundle.getStringArrayList("ITEM_ID_LIST");
        ArrayList<String> details = new ArrayList<>();
        for (String product : products) {
            try {
                if (wanted.contains(new JSONObject(product).getString("productId"))) {
                    details.add(product);
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException("Product details are no JSON: " + product, e);
            }
        }
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", 0);
        reply.putStringArrayList("DETAILS_LIST", details);
        return reply;
    }

    /**
     * The intent behind BUY_INTENT carries the result of a purchase the user cancelled.
     */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent cancelled = new Intent("com.android.vending.billing.PURCHASE").putExtra("RESPONSE_CODE", 1);
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", 0);
        reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, cancelled, PendingIntent.FLAG_IMMUTABLE));
        return reply;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", 0);
        reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        reply.putStringArrayList("INAPP_DATA_SIGNATURE", new ArrayList<String>());
        return reply;
    }
}
