package com.zendero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendero.stubs.GatewayStandIn;
import com.zendero.util.TextUtils;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EasyPayClientTest {

	/**
	 * A relative path, so the tests must run with the module directory as the working directory.
	 */
	private static final String KEYS = "../stubs/keys";
	private static GatewayStandIn gateway;

	@TempDir
	Path logDir;

	@BeforeAll
	static void startGateway() throws Exception {
		gateway = GatewayStandIn.start(0, KEYS);
	}

	@AfterAll
	static void stopGateway() {
		gateway.stop();
	}

	private EasyPayClient client(String port, String keyDir, int logLevel) {
		EasyPayClient easyPay = new EasyPayClient();
		easyPay.easypay_setenv_init("127.0.0.1", port, keyDir, logDir.toString(), logLevel);
		// This repeats the reset that easypay_setenv_init already performs.
		easyPay.easypay_reqdata_init();
		return easyPay;
	}

	private EasyPayClient cardRequest(int logLevel) {
		EasyPayClient easyPay = client(String.valueOf(gateway.port()), KEYS, logLevel);
		int header = easyPay.easypay_item("pay_data");
		int card = easyPay.easypay_item("card");
		easyPay.easypay_deli_us(card, "card_txtype", "20");
		easyPay.easypay_deli_us(card, "card_no", "1234567890123456");
		// Nests the card row into pay_data and closes it with a record separator.
		easyPay.easypay_deli_rs(header, card);
		int order = easyPay.easypay_item("order_data");
		easyPay.easypay_deli_us(order, "order_no", "O1234567890");
		easyPay.easypay_deli_us(order, "product_nm", "\ud14c\uc2a4\ud2b8 \uc0c1\ud488");
		easyPay.easypay_run("T0001", "00101000", "O1234567890");
		return easyPay;
	}

	@Test
	void requestRoundTripsThroughTheGateway() {
		EasyPayClient easyPay = cardRequest(0);
		assertEquals("9999", easyPay.res_cd, easyPay.res_msg);
		assertEquals("gateway stand-in: no payment is approved", easyPay.res_msg);
		assertEquals("00101000", easyPay.easypay_get_res("tr_cd"));
		assertEquals("T0001", easyPay.easypay_get_res("mall_id"));
		assertEquals("\ud14c\uc2a4\ud2b8 \uc0c1\ud488", easyPay.easypay_get_res("product_nm"));
	}

	@Test
	void notificationOpensIntoItsFields() throws Exception {
		// An empty port is fine here because decryptNotiMsg never opens a connection.
		EasyPayClient easyPay = client("", KEYS, 0);
		String noti = GatewayStandIn.notification(KEYS, "res_cd=0000", "res_msg=\uc815\uc0c1", "cno=12345678");
		easyPay.decryptNotiMsg(noti);
		assertEquals("0000", easyPay.res_cd);
		assertEquals("\uc815\uc0c1", easyPay.res_msg);
		assertEquals("12345678", easyPay.easypay_get_res("cno"));
		assertTrue(easyPay.getEasypayResData().toString().contains("cno=12345678"));
		// the log tags the notification with its 18-char trace
		assertTrue(readLog().contains("[" + noti.substring(1, 19) + "] START:"), readLog());
	}

	private String readLog() throws Exception {
		return Files.readString(logDir.resolve("easypayclient_" + TextUtils.formatDate(new Date(), "yyyyMMdd") + ".log"));
	}

	private static void assertM114(String message, EasyPayClient easyPay) {
		assertEquals("M114", easyPay.res_cd);
		assertTrue(easyPay.res_msg.startsWith(message), easyPay.res_msg);
	}

	@Test
	void checkedMistakesEndInM114() throws Exception {
		EasyPayClient notInitialized = new EasyPayClient();
		notInitialized.easypay_run("T0001", "00101000", "O1");
		assertM114("\uc5f0\ub3d9 \ubaa8\ub4c8 \uc2e4\ud589 \uc624\ub958", notInitialized);

		EasyPayClient noKeys = client(String.valueOf(gateway.port()), logDir.resolve("missing").toString(), 0);
		noKeys.easypay_run("T0001", "00101000", "O1");
		assertM114("Key \ub514\ub809\ud1a0\ub9ac \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.!!", noKeys);

		int closedPort;
		// The socket is closed when the try block ends, so connecting to this port is expected to
		// be refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		EasyPayClient closed = client(String.valueOf(closedPort), KEYS, 0);
		closed.easypay_run("T0001", "00101000", "O1");
		assertM114("java.net.ConnectException", closed);

		EasyPayClient shortNoti = client("", KEYS, 0);
		// "N" plus 148 zeros is 149 bytes, one short of the 150-byte minimum.
		shortNoti.decryptNotiMsg("N" + "0".repeat(148));
		assertM114("\uc804\ubb38\uae38\uc774 \uc624\ub958", shortNoti);

		char[] noti = GatewayStandIn.notification(KEYS, "res_cd=0000").toCharArray();
		// A character 40 from the end lies in the encrypted body, so changing it makes decryption
		// or the hash check fail.
		int body = noti.length - 40;
		noti[body] = noti[body] == 'A' ? 'B' : 'A';
		EasyPayClient changedNoti = client("", KEYS, 0);
		changedNoti.decryptNotiMsg(new String(noti));
		assertM114("\uba54\uc138\uc9c0 \ubcf5\ud638\ud654 \uc624\ub958", changedNoti);
	}

	@Test
	void presetDataTheGatewayCannotOpenGetsItsPlainReply() {
		EasyPayClient easyPay = client(String.valueOf(gateway.port()), KEYS, 0);
		// The preset data is not real ciphertext, and the empty key still lets buildRequest
		// generate snd_key.
		easyPay.easypay_encdata_set("1notsealed", "");
		easyPay.easypay_run("T0001", "00101000", "O1");
		assertEquals("9998", easyPay.res_cd);
		assertTrue(easyPay.res_msg.startsWith("gateway stand-in could not open the request"), easyPay.res_msg);
	}

	@Test
	void logMasksTheCardNumber() throws Exception {
		assertEquals("9999", cardRequest(3).res_cd);
		String log = readLog();
		assertTrue(log.contains(" DATA  - ") && log.contains(" RECV  - "), log);
		// The masked number appears exactly twice, once in the DATA line and once in the RECV
		// line.
		assertEquals(2, log.split("card_no=1234560000003456", -1).length - 1, log);
		assertFalse(log.contains("1234567890123456"), log);
	}
}
