/*
 * Screen for the "adfree" in-app product. onCreate shows a progress layout and asks
 * BillingActivity to query the product. When billing reports the item, the progress is replaced by
 * its title, its description and either a buy button or an already-purchased note. The purchased
 * flag reported by billing is written to AdFreeLicense every time the product loads. A completed
 * purchase sets the flag to true before the base class finishes the activity.
 */
package com.evvozo.taoyuanairport.licensing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evvozo.taoyuanairport.R;
import com.evvozo.taoyuanairport.b.ViewFinder;

public class AdFreePurchaseActivity extends BillingActivity {
    @Override
    protected void onProductLoaded(final ProductItem item) {
        ViewFinder viewFinder = new ViewFinder(this);
        BillingDbHelper helper = new BillingDbHelper(this);
        try {
            helper.getReadableDatabase();
            viewFinder.findById(android.R.id.empty).hide();
            viewFinder.findById(R.id.purchasing).show();
            viewFinder.findById(R.id.title).setText(item.title);
            viewFinder.findById(R.id.description).setText(item.description);
            if (item.purchased) {
                viewFinder.findById(R.id.purchase_data).hide();
                viewFinder.findById(R.id.price).setText(getString(R.string.already_purchased));
                viewFinder.findById(R.id.buy).hide();
            } else {
                viewFinder.findById(R.id.price).setText(item.price);
                viewFinder.findById(R.id.buy).setClickListener(view -> purchase(item));
                viewFinder.findById(R.id.purchase_data).hide();
            }

            // This runs for both branches, so a product that billing reports as not purchased also
            // turns the ad-free flag off.
            AdFreeLicense.getInstance(this).setAdFree(this, item.purchased);
        } finally {
            helper.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.in_app_billing);
        ViewFinder viewFinder = new ViewFinder(this);
        viewFinder.findById(android.R.id.empty).show();
        viewFinder.findById(R.id.purchasing).hide();
        LayoutInflater inflater = getLayoutInflater();
        // The downloading layout is inflated into the empty container so that progress is visible
        // while billing is set up.
        inflater.inflate(R.layout.flights_list_downloading, (ViewGroup)viewFinder.findById(android.R.id.empty).getView(), true);
        viewFinder.findById(android.R.id.message).setTextResource(R.string.setting_up_billing);
        queryProduct("adfree");
    }

    @Override
    protected void onPurchased(final Purchase purchase) {
        AdFreeLicense.getInstance(this).setAdFree(this, true);
        super.onPurchased(purchase);
    }

}
