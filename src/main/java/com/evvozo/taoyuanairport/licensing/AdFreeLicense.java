/*
 * Tracks whether the ad-free product is owned, as a process-wide singleton. The state is read once
 * from an encrypted preference through LicenseSecurity. When that yields nothing usable, it is
 * resolved by asking the billing service through a BillingController, whose answer comes back via
 * ProductLicenseListener into setAdFreeState. A change to 0 or 1 is encrypted and written back to
 * preferences, and registered listeners hear of every change.
 */
package com.evvozo.taoyuanairport.licensing;

import android.content.Context;
import android.util.Log;

import com.evvozo.taoyuanairport.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class AdFreeLicense {
    public static interface LicenseListener {
        public void onLicenseChanged(AdFreeLicense license);
    }

    /**
     * The read in the constructor and the write in setAdFreeState both pass this key, so a stored
     * value is read back with the same key it was written with.
     */
    private static final byte[] obfuscationKey = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private static AdFreeLicense instance;

    private List<LicenseListener> listeners = new ArrayList<LicenseListener>();
    // -1: unknown, 0: no, 1: yes
    private int adFree = -1;

    /**
     * Only the context given on the first call is used, to read preferences and start the billing
     * check; contexts passed on later calls are ignored.
     */
    public static AdFreeLicense getInstance(Context context){
        if(instance == null){
            instance = new AdFreeLicense(context);
        }
        return instance;
    }

    private AdFreeLicense(Context context){
        String value;
        try {
            // A null result, meaning neither the cipher nor the XOR fallback could read the data,
            // leaves adFree at -1. A non-numeric string makes Integer.valueOf throw, which the
            // catch below absorbs, also leaving -1.
            value = LicenseSecurity.decrypt(context, obfuscationKey, AppPreferences.getAdFree(context));
            if (value != null) {
                Log.i("ProductLicense", "Succeeded to get AdFree");
                adFree = Integer.valueOf(value);
            } else {
                Log.w("ProductLicense", "Empty AdFree");
            }
        } catch (Exception e) {
            Log.e("ProductLicense", "Failed to get license", e);
        }

        Log.i("ProductLicense", "AdFree is " + adFree);
        // Only the unknown state starts a billing check; a stored 0 or 1 is used as is, without
        // contacting the billing service.
        if(adFree < 0){
            checkPurchases(context); // Maybe something is missing in the profile, check with IAB
        }
    }

    private void checkPurchases(Context context){
        Log.i("ProductLicense", "Checking purchased items...");
        BillingController controller = new BillingController();
        ArrayList<String> skus = new ArrayList<String>();
        skus.add("adfree");
        controller.initialize(skus, context, new ProductLicenseListener(this, context));
    }

    public void setAdFree(Context context, boolean value){
        setAdFreeState(context, value ? 1 : 0);
    }

    /**
     * Setting the current value again does nothing and notifies no one. Values other than 0 and 1,
     * such as the -2 sent by ProductLicenseListener, change memory and notify listeners but are
     * never persisted, so the next launch sees the previously stored value again.
     */
    public void setAdFreeState(Context context, int value){
        if(adFree != value){
            Log.i("ProductLicense", "set AdFree: " + value);
            adFree = value;
            if (adFree == 1 || adFree == 0) {
                AppPreferences.setAdFree(context, LicenseSecurity.encrypt(context, obfuscationKey, String.valueOf(adFree)));
            }
            // Still notifying the listeners
            notifyListeners();
        }
    }

    public void removeListener(LicenseListener listener){
        listeners.remove(listener);
    }

    public void addListener(LicenseListener listener){
        listeners.add(listener);
    }

    private void notifyListeners(){
        for(LicenseListener listener : listeners){
            listener.onLicenseChanged(this);
        }
    }

    /**
     * -1 counts as ad-free, so a user counts as ad-free until a check finishes; 0 and -2 both give
     * false.
     */
    public boolean isAdFree() {
        return adFree == 1 || adFree == -1;
    }
}
