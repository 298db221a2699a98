package com.api.http.client;

import java.nio.charset.StandardCharsets;

import android.util.Base64;

public class Base64Coder {

	/**
	 * Encodes the UTF-8 bytes of a string as Base64 on one line, as an HTTP Basic credential.
	 */
	public static String encodeString(String s) {
		return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
