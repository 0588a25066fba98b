/*
 * Scrambles strings reversibly by XOR with a repeating key, then text-encodes them with
 * Base64Codec. A fixed header is added before scrambling, so decode can tell a correct key and
 * intact data from garbage.
 */
package com.evvozo.taoyuanairport.licensing;

import com.evvozo.taoyuanairport.b.AppException;
import com.evvozo.taoyuanairport.b.Base64Codec;

import java.io.UnsupportedEncodingException;

class XorObfuscator {

    /**
     * An invalid data exception is thrown when the string data cannot be deobfuscated, possibly
     * because of an invalid key or invalid string data.
     */
    class InvalidDataException extends Exception {
        InvalidDataException(String s){
            super(s);
        }
    }

    /**
     * Used as a literal prefix, not a pattern; decode accepts only text that starts with exactly
     * this string.
     */
    private static final String REGEX = "com.evvozo.taoyuanairport.licensing.security.OTPObfuscator-1|";

    private final String key;

    XorObfuscator(String salt){
        this.key = salt;
    }

    /**
     * Obfuscates the string using XOR
     */
    String encode(String original){
        if (original == null){
            return null;
        }
        try{
            // Header the string with a pre-defined String
            StringBuilder toEncode = new StringBuilder(REGEX + original);
            return Base64Codec.encode(xor(toEncode.toString().getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e){
            throw new RuntimeException("Invalid environment", e);
        }
    }

    /**
     * Deobfuscates
     * @return Decoded string
     * @throws InvalidDataException if the header is missing or the data cannot be decoded
     */
    String decode(String obfuscated) throws InvalidDataException {
        try {
            String deobfuscated = new String(xor(Base64Codec.decode(obfuscated.getBytes())), "UTF-8");
            // Strip of the pre-defined String
            if (deobfuscated.indexOf(REGEX) != 0){
                throw new InvalidDataException("Header not found (invalid data or key):" + obfuscated);
            } else {
                return deobfuscated.substring(REGEX.length(), deobfuscated.length());
            }
        } catch (AppException | UnsupportedEncodingException e) {
            throw new InvalidDataException(e.getMessage() + ":" + obfuscated);
        }
    }

    /**
     * The key bytes repeat across the input: with a 3-byte key, input bytes 0, 1, 2 and 3 use key
     * bytes 0, 1, 2 and 0. Applying the same key twice restores the input, which is why encode and
     * decode share this method. The key uses the platform default charset, while the payload is
     * UTF-8.
     */
    private byte[] xor(byte[] bytes)
    {
        byte[] outputBytes = new byte[bytes.length];
        byte[] secretBytes = key.getBytes();
        int secretIndex = 0;
        for (int i = 0; i < bytes.length; i++)
        {
            outputBytes[i] = (byte)(bytes[i] ^ secretBytes[secretIndex++]);
            if (secretIndex >= secretBytes.length)
            {
                secretIndex = 0;
            }
        }
        return outputBytes;
    }
}
