package com.evnotro.sztjj.sjsz.util;

import android.util.Base64;

/**
 * Standard Base64 with padding, on one line. decode skips white space such as line breaks.
 */
public class Base64Util {

	public static String encodeToString(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}
}
