package com.zendero.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StringUtilsTest {

	@Test
	void limitSplitKeepsTheRestOfTheValue() {
		assertArrayEquals(new String[] { "k", "a=b" }, StringUtils.tokenize("k=a=b", "=", 2, true));
		assertArrayEquals(new String[] { "k", "v" }, StringUtils.tokenize("k=v", "=", 2, true));
		assertArrayEquals(new String[] { "k", "a", "b" }, StringUtils.tokenize("k=a=b", "=", -1, true));
	}

	@Test
	void decodeReadsEucKrEscapes() {
		assertEquals("\ud14c\uc2a4\ud2b8 ok", StringUtils.decode("%C5%D7%BD%BA%C6%AE+ok"));
		assertEquals("plain \uc624\ub958 text", StringUtils.decode("plain \uc624\ub958 text"));
		assertEquals("100%", StringUtils.decode("100%"));
	}
}
