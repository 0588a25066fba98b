/*
 * Base for screens that sell in-app products. It owns one BillingController, gives it a
 * BillingCallback that routes events back into this activity, and forwards activity results to it
 * so that purchase flows started here can complete. Subclasses call queryProduct and implement
 * onProductLoaded. A successful purchase ends the activity with RESULT_OK, and a setup failure
 * ends it with RESULT_CANCELED. The controller is disposed when the activity is destroyed.
 */
package com.evvozo.taoyuanairport.licensing;

import android.content.Intent;
import android.widget.Toast;

import com.evvozo.taoyuanairport.BaseActivity;

import java.util.ArrayList;

abstract public class BillingActivity extends BaseActivity {
    private BillingController billing;

    public BillingActivity() {
        this.billing = new BillingController();
    }

    protected void queryProduct(String product) {
        ArrayList<String> products = new ArrayList<>();
        products.add(product);
        this.billing.initialize(products, this, new BillingCallback(this));
    }

    protected void showToast(int message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    protected void finishWithFailure(int errorCode) {
        this.setResult(RESULT_CANCELED);
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.billing.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.billing.dispose();
    }

    protected void purchase(ProductItem item) {
        this.billing.purchase(this, item);
    }

    abstract protected void onProductLoaded(ProductItem p);

    protected void onPurchased(Purchase purchase) {
        this.setResult(RESULT_OK);
        this.finish();
    }
}
