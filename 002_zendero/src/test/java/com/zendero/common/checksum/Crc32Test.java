package com.zendero.common.checksum;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zendero.common.crypto.Crc32;

import org.junit.jupiter.api.Test;

class Crc32Test {

	@Test
	void checkValueAndByteCount() {
		Crc32 crc = new Crc32();
		crc.update("12345".getBytes(), 0, 5);
		crc.updateByte((byte) '6');
		crc.update('7');
		crc.update("89".getBytes(), 0, 2);
		assertEquals(0xCBF43926L, crc.getValue());
		assertArrayEquals(new byte[] { (byte) 0xCB, (byte) 0xF4, 0x39, 0x26 }, crc.toBytes());
		assertEquals(9, crc.count);

		crc.reset();
		assertEquals(0, crc.count);
		assertEquals(0, crc.getValue());
		crc.update("123456789".getBytes(), 0, 9);
		assertEquals(0xCBF43926L, crc.getValue());
		assertEquals(9, crc.count);
	}
}
