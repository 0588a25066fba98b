/*
 * Asks the bound billing service, off the main thread, for the in-app purchases owned by this
 * package. Each purchase signature is verified, verified purchases go into the controller's
 * database, and the owned product ids are returned. Back on the main thread, every product in the
 * given list is marked purchased or not and the list goes to onItemsLoaded. A query failure of any
 * kind becomes onError with -1.
 */
package com.evvozo.taoyuanairport.licensing;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class PurchaseQueryTask extends AsyncTask<Void, Void, List<String>> {
    private static final int API_VERSION = 3;
    final BillingController controller;
    /**
     * Raw list holding ProductItem values; onPostExecute casts it and hands this same list to the
     * listener.
     */
    final List productList;
    PurchaseQueryTask(BillingController controller, List productList){
        this.controller = controller;
        this.productList = productList;
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        try {
            // A null continuation token asks for the first page of results, and only that page is
            // read here.
            Bundle getPurchasesReply = controller.service.getPurchases(API_VERSION, controller.appContext.getPackageName(), "inapp", null);
            int responseCode = getPurchasesReply.getInt("RESPONSE_CODE");
            if (responseCode == 0) {
                ArrayList<String> purchasedIds = getPurchasesReply.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = getPurchasesReply.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = getPurchasesReply.getStringArrayList("INAPP_DATA_SIGNATURE");
                // The lists are parallel, so index i of signatureList belongs to index i of
                // purchaseDataList. A single failed verification makes the whole result null,
                // though purchases already inserted stay in the database.
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    String signature = null;
                    if (signatureList != null) {
                        signature = signatureList.get(i);
                    }
                    Purchase p = Purchase.fromJson(purchaseData);
                    if (signature == null || !SignatureVerifier.verifyPurchase("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtc4LDnNb4POQBaYcQYLARNqw5JIVkhV7ww/zocbzQGfBr1pvg+5fZ8JFs+tvrkt34VafJak1i6tujMTl5kbibKig6YRVk0VPVY1Yda9CN4oH2lGAhntNxmgPq7Sa/nE6DbvPsXnhPQSNNMEj/l/p3BSx4mz0pzf/cJCTY0JLrjs8pYSj3BzQsQhJ0GJtDisqZm/aAHJVMq/QiGCkfQNN40z1BEVEFeTvNiYlKyyBUEaBjVdRoI9Cj8a9I+1hXkOOhCZJvMXEuPeD7m2PuwUBWCr6JEQQX+jZlQbhW+Ezst45HO87zzqd6E0Cf+fe7fNVW8VcYKRxP642SUw1zETwywIDAQAB",
                            purchaseData, signature)) {
                        Log.e("IabController", "Purchase signature verification FAILED for sku " + p.productId);
                        return null;
                    }
                    p.insertTo(controller.database);
                }
                return purchasedIds;
            } else {
                Log.e("IabController", "Fail to get purchases: " + BillingResponse.describe(responseCode));
                return null;
            }
        } catch (RemoteException e) {
            Log.e("IabController", "Failed to query purchased items", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<String> result){
        if(result == null){
            controller.listener.onError(controller, -1);
        } else {
            // Example: with result [adfree] and a list holding adfree and one other product,
            // adfree is marked true and the other false.
            for(ProductItem i : (List<ProductItem>)productList){
                i.purchased = result.contains(i.productId);
            }
            controller.listener.onItemsLoaded(controller, productList);
        }
    }
}
