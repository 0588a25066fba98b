/*
 * Turns strings into AES/CBC cipher text and back with one key, derived once per instance from the
 * device key and salt bytes. encrypt puts a fixed header before the text and a fresh IV before the
 * cipher text. decrypt takes that layout apart and rejects the result unless the header comes
 * back, so a wrong key or foreign data fails as a GeneralSecurityException. An instance keeps no
 * state but the key, so both methods can be called any number of times and in any order.
 */
package com.evvozo.taoyuanairport.licensing;

import com.evvozo.taoyuanairport.b.AppException;
import com.evvozo.taoyuanairport.b.Base64Codec;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a key derived (PBKDF2) from the device key, salted with the given key bytes. The text
 * is the random IV followed by the cipher text, in Base64.
 */
class ObfuscatedCipher {

    private static final String HEADER = "com.evvozo.taoyuanairport.licensing.ObfuscatedCipher-1|";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final SecureRandom random = new SecureRandom();

    private final SecretKeySpec key;

    /**
     * PBKDF2 with HMAC-SHA1 runs 1024 iterations, with cipherKey as the salt, and yields 256 bits
     * used directly as the AES key; the same deviceKey and cipherKey always give the same key.
     */
    ObfuscatedCipher(byte[] cipherKey, String deviceKey) {
        try {
            PBEKeySpec spec = new PBEKeySpec(deviceKey.toCharArray(), cipherKey, 1024, 256);
            byte[] secret = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            key = new SecretKeySpec(secret, "AES");
        } catch (GeneralSecurityException e) {
            // A missing PBKDF2 or AES provider is not recoverable here, so the checked exception
            // becomes a RuntimeException from the constructor.
            throw new RuntimeException("Invalid environment", e);
        }
    }

    String encrypt(String original) throws GeneralSecurityException {
        // A new random IV on every call makes equal inputs encrypt differently, which is why the
        // IV must travel with the output.
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        // With the 55-byte header, "abc" is 58 bytes, padded to 64; with the IV that is 80 bytes,
        // i.e. 108 Base64 characters.
        byte[] encrypted = cipher.doFinal((HEADER + original).getBytes(UTF8));
        // copyOf keeps the IV at the front and zero-fills the rest, which arraycopy then
        // overwrites with the cipher text.
        byte[] output = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, output, iv.length, encrypted.length);
        return Base64Codec.encode(output);
    }

    /**
     * @throws GeneralSecurityException if the data was made with another key or is no cipher text
     */
    String decrypt(String encrypted) throws GeneralSecurityException, AppException {
        byte[] data = Base64Codec.decode(encrypted.getBytes(UTF8));
        // 16 IV bytes plus at least one 16-byte AES block, since PKCS5 padding never yields empty
        // cipher text.
        if (data.length < 32) {
            throw new GeneralSecurityException("Too short for cipher text");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, 16));
        String decrypted = new String(cipher.doFinal(data, 16, data.length - 16), UTF8);
        // A wrong key usually fails in doFinal as a padding error; when the padding happens to
        // pass, the missing header still rejects the garbage.
        if (!decrypted.startsWith(HEADER)) {
            throw new GeneralSecurityException("Header not found (invalid data or key)");
        }
        return decrypted.substring(HEADER.length());
    }
}
