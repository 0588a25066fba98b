package com.evvozo.taoyuanairport.licensing;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashSet;

class LicenseSecurity {

    private static HashSet<Long> seenNonces = new HashSet<Long>();
    private final static SecureRandom random = new SecureRandom();
    /**
     * Built from the cipherKey and device key of the first call; later calls with a different
     * cipherKey still get this same instance.
     */
    private static ObfuscatedCipher cipher = null;

    /**
     * Encrypts data with a key
     */
    public static String encrypt(Context context, byte[] cipherKey, String data){
        try {
            ObfuscatedCipher cipher = getCipher(context, cipherKey);
            return cipher.encrypt(data);
        } catch (Exception e){
            // Fall back to Xor
            XorObfuscator xor = new XorObfuscator(getDeviceKey(context));
            return xor.encode(data);
        }
    }

    /**
     * Decrypts data with a key
     */
    public static String decrypt(Context context, byte[] cipherKey, String data){
        // Returns null only when the cipher throws and the XOR fallback then rejects the data, for
        // example because it lacks the expected header.
        try{
            ObfuscatedCipher cipher = getCipher(context, cipherKey);
            return cipher.decrypt(data);
        } catch (Exception e) {
            // Fall back to Xor
            XorObfuscator xor = new XorObfuscator(getDeviceKey(context));
            try {
                return xor.decode(data);
            } catch (XorObfuscator.InvalidDataException e1) {
                Log.w("LicenseSecurity", "Invalid obfuscated data or key");
                return null;
            }
        }
    }

    /**
     * The order of the three parts matters. Changing it, or a change in ANDROID_ID, yields a
     * different key, and earlier stored values no longer decode.
     */
    private static String getDeviceKey(Context context) {
        final StringBuilder key = new StringBuilder(InstallationId.getInstallationId(context));
        key.append(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        key.append(context.getPackageName());
        return key.toString();
    }

    private static ObfuscatedCipher getCipher(Context context, byte[] cipherKey){
        if (cipher == null){
            cipher = new ObfuscatedCipher(cipherKey, getDeviceKey(context));
        }
        return cipher;
    }

}
