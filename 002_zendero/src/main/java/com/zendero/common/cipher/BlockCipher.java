package com.zendero.common.cipher;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a 16-byte key and IV. Checked exceptions, a wrong key among them,
 * come out as IllegalStateException.
 */
public final class BlockCipher
{
	public byte[] encrypt(byte[] key, byte[] iv, byte[] data)
	{
		return run(Cipher.ENCRYPT_MODE, key, iv, data);
	}

	public byte[] decrypt(byte[] key, byte[] iv, byte[] data)
	{
		return run(Cipher.DECRYPT_MODE, key, iv, data);
	}

	private static byte[] run(int mode, byte[] key, byte[] iv, byte[] data)
	{
		try
		{
			Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
			aes.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			return aes.doFinal(data);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
