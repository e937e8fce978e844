package com.zendero.common.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zendero.common.cipher.BlockCipher;
import com.zendero.common.util.StringUtils;

import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

class CryptoTest {

	private static String has160(byte[] data) {
		Has160Digest md = new Has160Digest();
		md.update(data);
		return StringUtils.toHexString(md.digest());
	}

	@Test
	void has160MatchesTheStandardsTestVectors() {
		assertEquals("307964EF34151D37C8047ADEC7AB50F4FF89762D", has160("".getBytes()));
		assertEquals("4872BCBC4CD0F0A9DC7C2F7045E5B43B6C830DB8", has160("a".getBytes()));
		assertEquals("975E810488CF2A3D49838478124AFCE4B1C78804", has160("abc".getBytes()));
		assertEquals("2338DBC8638D31225F73086246BA529F96710BC6", has160("message digest".getBytes()));
		assertEquals("596185C9AB6703D0D0DBB98702BC0F5729CD1D3C", has160("abcdefghijklmnopqrstuvwxyz".getBytes()));
		assertEquals("CB5D7EFBCA2F02E0FB7167CABB123AF5795764E5",
				has160("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".getBytes()));
		assertEquals("07F05C8C0773C55CA3A5A695CE6ACA4C438911B5",
				has160("1234567890".repeat(8).getBytes()));
		byte[] million = new byte[1000000];
		Arrays.fill(million, (byte) 'a');
		assertEquals("D6AD6F0608B878DA9B87999C2525CC84F4C9F18D", has160(million));
	}

	@Test
	void customBase64RoundTripsInEveryAlphabet() {
		Random random = new Random(7);
		for (int alphabet = 0; alphabet < 5; alphabet++) {
			for (int length : new int[] { 7, 8, 9 }) {
				byte[] data = new byte[length];
				random.nextBytes(data);
				byte[] encoded = CustomBase64.encode(data, alphabet);
				assertEquals((length + 2) / 3 * 4, encoded.length);
				assertArrayEquals(data, CustomBase64.decode(encoded, alphabet), "alphabet " + alphabet + ", length " + length);
				byte[] withNewline = Arrays.copyOf(encoded, encoded.length + 1);
				withNewline[encoded.length] = '\n';
				assertArrayEquals(data, CustomBase64.decode(withNewline, alphabet), "trailing newline");
			}
		}
	}

	@Test
	void blockCipherRoundTripsAndRefusesAWrongKey() {
		byte[] key = "0123456789abcdef".getBytes();
		byte[] iv = "fedcba9876543210".getBytes();
		byte[] data = "pay_data=amount=1004".getBytes();
		BlockCipher aes = new BlockCipher();
		byte[] sealed = aes.encrypt(key, iv, data);
		assertEquals(32, sealed.length);
		assertArrayEquals(data, aes.decrypt(key, iv, sealed));
		assertThrows(IllegalStateException.class, () -> aes.decrypt("0123456789abcdeX".getBytes(), iv, sealed));
	}
}
