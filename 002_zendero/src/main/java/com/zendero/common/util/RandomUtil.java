package com.zendero.common.util;

import java.security.SecureRandom;

public final class RandomUtil
{
	private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom random = new SecureRandom();

	/**
	 * min inclusive, max exclusive.
	 */
	public static int nextInt(int min, int max)
	{
		return min + random.nextInt(max - min);
	}

	/**
	 * A negative count throws NegativeArraySizeException.
	 */
	public static String randomAlphanumeric(int count)
	{
		char[] chars = new char[count];
		for (int i = 0; i < count; i++)
			chars[i] = ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length()));
		return new String(chars);
	}

	public static byte[] nextBytes(int count)
	{
		byte[] bytes = new byte[count];
		random.nextBytes(bytes);
		return bytes;
	}
}
