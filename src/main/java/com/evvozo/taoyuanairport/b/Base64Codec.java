/*
 * Wraps Android's Base64 so that encoding gives one unbroken line and bad input to decode comes
 * out as the app's checked AppException instead of an unchecked error.
 */
package com.evvozo.taoyuanairport.b;

import android.util.Base64;

public final class Base64Codec {


	/**
	 * One line of standard Base64, without line breaks.
	 */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}


	public static byte[] decode(byte[] encoded) throws AppException {
		try {
			// DEFAULT decoding accepts line breaks, so text made by encode or by a wrapping
			// encoder both decode.
			return Base64.decode(encoded, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new AppException("Invalid Base64 data: " + e.getMessage());
		}
	}
}
