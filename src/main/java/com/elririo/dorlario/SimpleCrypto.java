package com.elririo.dorlario;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * AES-GCM keyed by the SHA-256 of the seed. The stored text is Base64 (no wrap) of a random
 * 12-byte IV followed by the cipher text and its tag. Decrypting with another seed, or text not
 * made here, throws.
 */
public class SimpleCrypto {
	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;

	public static String encrypt(String seed, String cleartext) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(seed), new GCMParameterSpec(TAG_BITS, iv));
		byte[] body = cipher.doFinal(cleartext.getBytes("UTF-8"));
		byte[] out = new byte[IV_LENGTH + body.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(body, 0, out, IV_LENGTH, body.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, getKey(seed), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
		return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), "UTF-8");
	}

	private static SecretKeySpec getKey(String seed) throws Exception {
		byte[] key = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		return new SecretKeySpec(key, "AES");
	}
}
