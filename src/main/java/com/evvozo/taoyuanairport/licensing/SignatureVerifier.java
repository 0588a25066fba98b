/*
 * Checks an RSA purchase signature with the standard JCA classes. The public key and the signature
 * both arrive as Base64 text, and any failure on the way is folded into a false result.
 */
package com.evvozo.taoyuanairport.licensing;

import android.util.Log;

import com.evvozo.taoyuanairport.b.Base64Codec;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

class SignatureVerifier {

    /**
     * True only when signature (Base64) is a SHA1withRSA signature of signedData under the
     * Base64 X.509 public key; any decoding or key failure counts as not verified.
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        try {
            // getBytes uses the platform charset, and the Base64 text decodes to the X.509 DER
            // form that X509EncodedKeySpec expects.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64Codec.decode(base64PublicKey.getBytes())));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64Codec.decode(signature.getBytes()));
        } catch (Exception e) {
            Log.e("IabController", "Signature verification failed", e);
            return false;
        }
    }
}
