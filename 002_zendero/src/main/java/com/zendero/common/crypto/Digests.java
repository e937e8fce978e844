/*
 * Computes MD5 and SHA digests of byte arrays or strings, returning either the raw bytes or, for
 * MD5, a hex string built by StringUtils.toHexString.
 */
package com.zendero.common.crypto;

import com.zendero.common.util.StringUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Digests {
	/**
	 * Fetches a new MessageDigest on each call, so no state is shared, and turns an unknown
	 * algorithm into an unchecked exception.
	 */
	private static MessageDigest getDigest(String algo) {
		try {
			return MessageDigest.getInstance(algo);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	private static MessageDigest md5Digest() {
		return getDigest("MD5");
	}

	private static MessageDigest shaDigest() {
		return getDigest("SHA");
	}

	private static byte[] md5(byte[] bts) {
		return md5Digest().digest(bts);
	}

	private static byte[] md5(String str) {
        // Uses the platform default charset, so non-ASCII text can hash differently across
        // systems.
        return md5(str.getBytes());
    }

	private static String md5Hex(byte[] bts) {
		return StringUtils.toHexString(md5(bts));
	}

	private static String md5Hex(String str) {
		return StringUtils.toHexString(md5(str.getBytes()));
	}

	private static byte[] sha(byte[] bts) {
		return shaDigest().digest(bts);
	}

	private static byte[] sha(String str) {
		return shaDigest().digest(str.getBytes());
	}

}
