package com.zendero.common;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendero.util.TextUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoggerFactoryTest {

	@Test
	void writesTheDaysFileIntoANewFolder(@TempDir Path tmp) throws Exception {
		Path dir = tmp.resolve("not/yet");
		DailyLogWriter logger = LoggerFactory.getLogger("kicc", dir.toString() + "/", "easypayclient");
		logger.log("first line");
		logger.logException(new IllegalStateException("broken"));

		Path file = dir.resolve("easypayclient_" + TextUtils.formatDate(new Date(), "yyyyMMdd") + ".log");
		String text = Files.readString(file);
		assertTrue(text.contains("[kicc] first line"), text);
		assertTrue(text.contains("java.lang.IllegalStateException: broken"), text);
		assertTrue(text.contains("at com.zendero.common.LoggerFactoryTest.writesTheDaysFileIntoANewFolder"), text);
	}
}
