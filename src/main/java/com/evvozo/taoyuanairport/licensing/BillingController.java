/*
 * Wraps a connection to the Play in-app billing service. initialize binds the service through
 * IabServiceConnection, and the item-details, purchase-query and purchase steps each run in their
 * own AsyncTask and report back through BillingListener. The tasks read the package-private
 * service, appContext, database and listener fields directly, so initialize must run before any
 * other method. Verified purchases are written to the SQLite database opened in initialize.
 * dispose cancels pending tasks, unbinds and closes that database.
 */
package com.evvozo.taoyuanairport.licensing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * The controller for the in-app billing service connection, item queries
 * and purchases.
 *
 * Note that some of the process is performed asynchronously, be mindful
 * of such latency.
 */
class BillingController {
    /**
     * Built around this controller so that binding callbacks can reach it; dispose must pass the
     * same instance to unbindService.
     */
    private ServiceConnection connection = new IabServiceConnection(this);
    private ArrayList<String> skus;
    private AsyncTask detailsTask;
    private AsyncTask queryTask;
    private AsyncTask purchaseTask;
    private BillingDbHelper dbHelper;
    BillingListener listener;
    IInAppBillingService service;
    Context appContext;
    SQLiteDatabase database;

    public BillingController() {}

    /**
     * Only unfinished tasks are cancelled and cleared; a finished task keeps its reference.
     * cancel(true) may interrupt a doInBackground that is already running.
     */
    private void cancelTasks(){
        if(detailsTask != null && detailsTask.getStatus() != AsyncTask.Status.FINISHED) {
            detailsTask.cancel(true);
            detailsTask = null;
        }
        if(queryTask != null && queryTask.getStatus() != AsyncTask.Status.FINISHED) {
            queryTask.cancel(true);
            queryTask = null;
        }
        if(purchaseTask != null && purchaseTask.getStatus() != AsyncTask.Status.FINISHED) {
            purchaseTask.cancel(true);
            purchaseTask = null;
        }
    }

    /**
     * Depends on skus set by initialize; ITEM_ID_LIST is the Bundle key under which the billing
     * service expects the product ids.
     */
    final void queryItemDetails() {
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skus);
        detailsTask = new QueryItemsTask(this, querySkus).execute();
    }

    /**
     * Failures are reported through onError with reason -1 before this method returns. The
     * listener must therefore cope with a callback during this call, while the controller's fields
     * are already set. A false return from bindService means no connection will ever arrive.
     */
    public void initialize(ArrayList<String> produceIds, Context context, BillingListener listener) {
        skus = produceIds;
        // Keeping the application context lets the binding and the tasks outlive whatever
        // shorter-lived context, such as an Activity, was passed in.
        appContext = context.getApplicationContext();
        this.listener = listener;
        dbHelper = new BillingDbHelper(context);
        database = dbHelper.getWritableDatabase();

        try{
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            if (!appContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
                Log.e("IabController", "Failed to bind IAB service");
                this.listener.onError(this, -1);
            }
        } catch (Exception e){
            Log.e("IabController", "Failed to initialize IAB", e);
            this.listener.onError(this, -1);
        }
    }

    /**
     * A non-null service is taken as the sign that a connection exists, and unbinding is skipped
     * otherwise. dbHelper is closed in every case, so dispose needs initialize to have run first.
     */
    public void dispose(){
        cancelTasks();
        try {
            if (service != null) {
                appContext.unbindService(connection);
            }
        } catch (Exception e) {
            Log.e("IabController", "Failed to unbind server: ", e);
        }
        dbHelper.close();
    }

    /**
     * Returns null, not an empty list, when the response code is nonzero or no entry parses. A
     * malformed JSON entry is logged and skipped while the rest are kept: three entries with one
     * bad entry give a list of two.
     */
    List<ProductItem> parseItemDetails(Bundle skuDetails){
        List<ProductItem> catalogItems = new ArrayList<ProductItem>();
        int response = skuDetails.getInt("RESPONSE_CODE");
        if (response == 0) {
            ArrayList<String> itemDetails = skuDetails.getStringArrayList("DETAILS_LIST");
            for (String details : itemDetails) {
                try {
                    catalogItems.add(ProductItem.fromJson(details));
                } catch (Exception e){
                    Log.e("IabController", "failed to parse JSON", e);
                }
            }
        }

        Log.d("IabController", catalogItems.size() + " items are downloaded");
        if(catalogItems.size() == 0){
            Log.e("IabController", "No items available for purchasing.");
            return null;
        }

        return catalogItems;
    }

    /**
     * The result arrives later through onActivityResult, which the calling activity has to forward
     * here.
     */
    public void purchase(Activity activity, ProductItem event) {
        purchaseTask = new PurchaseTask(this, event, activity).execute();
    }

    void checkPurchases(List<ProductItem> productList){
        queryTask = new PurchaseQueryTask(this, productList).execute();
    }

    /**
     * Handles only request code 1001, which must match the code used to launch the purchase flow.
     * A purchase is stored and reported only when the result is OK, RESPONSE_CODE is 0 and the
     * signature verifies against the embedded public key. A missing signature, a failed check, a
     * parse error or any other result gives onError with -2.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            int response = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (resultCode == Activity.RESULT_OK && response == 0) {
                try {
                    Purchase purchase = Purchase.fromJson(purchaseData);
                    if(dataSignature == null || !SignatureVerifier.verifyPurchase("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtc4LDnNb4POQBaYcQYLARNqw5JIVkhV7ww/zocbzQGfBr1pvg+5fZ8JFs+tvrkt34VafJak1i6tujMTl5kbibKig6YRVk0VPVY1Yda9CN4oH2lGAhntNxmgPq7Sa/nE6DbvPsXnhPQSNNMEj/l/p3BSx4mz0pzf/cJCTY0JLrjs8pYSj3BzQsQhJ0GJtDisqZm/aAHJVMq/QiGCkfQNN40z1BEVEFeTvNiYlKyyBUEaBjVdRoI9Cj8a9I+1hXkOOhCZJvMXEuPeD7m2PuwUBWCr6JEQQX+jZlQbhW+Ezst45HO87zzqd6E0Cf+fe7fNVW8VcYKRxP642SUw1zETwywIDAQAB",
                            purchaseData, dataSignature)){
                        Log.e("IabController", "Purchase signature verification FAILED for sku " + purchase.productId);
                        listener.onError(this, -2);
                        return;
                    }
                    // The record is written before the listener is told, so it already exists when
                    // onPurchased runs.
                    purchase.insertTo(database);
                    listener.onPurchased(this, purchase);

                } catch (Exception e) {
                    Log.e("IabController", "Failed to parse purchase data.", e);
                    listener.onError(this, -2);
                }
            } else{
                Log.e("IabController", BillingResponse.describe(response));
                listener.onError(this, -2);
            }
        }
    }
}
