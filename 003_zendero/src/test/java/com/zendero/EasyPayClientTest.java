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

/** The second copy of the client, through 004_common's Util, against the gateway stand-in. */
class EasyPayClientTest {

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

	private EasyPayClient client(String port, int logLevel) {
		EasyPayClient easyPay = new EasyPayClient();
		easyPay.easypay_setenv_init("127.0.0.1", port, KEYS, logDir.toString(), logLevel);
		return easyPay;
	}

	@Test
	void requestRoundTripsWithTheCardNumberMaskedInTheLog() throws Exception {
		EasyPayClient easyPay = client(String.valueOf(gateway.port()), 3);
		int header = easyPay.easypay_item("pay_data");
		int card = easyPay.easypay_item("card");
		easyPay.easypay_deli_us(card, "card_txtype", "20");
		easyPay.easypay_deli_us(card, "card_no", "1234567890123456");
		easyPay.easypay_deli_rs(header, card);
		int order = easyPay.easypay_item("order_data");
		easyPay.easypay_deli_us(order, "user_type", "1");
		easyPay.easypay_deli_us(order, "order_no", "O1234567890");
		easyPay.easypay_run("T0001", "00101000", "O1234567890");

		assertEquals("9999", easyPay.res_cd, easyPay.res_msg);
		assertEquals("gateway stand-in: no payment is approved", easyPay.res_msg);
		assertEquals("O1234567890", easyPay.easypay_get_res("order_no"));
		// this copy keeps a value that holds '=' itself
		assertEquals("card=card_txtype=20", easyPay.easypay_get_res("pay_data"));

		String log = Files.readString(logDir.resolve("easypayclient_" + TextUtils.formatDate(new Date(), "yyyyMMdd") + ".log"));
		assertEquals(2, log.split("card_no=1234560000003456", -1).length - 1, log);
		assertFalse(log.contains("1234567890123456"), log);
	}

	@Test
	void notificationOpensIntoItsFields() throws Exception {
		EasyPayClient easyPay = client("", 0);
		easyPay.decryptNotiMsg(GatewayStandIn.notification(KEYS, "res_cd=0000", "res_msg=\uc815\uc0c1", "memo=a=b"));
		assertEquals("0000", easyPay.res_cd);
		assertEquals("\uc815\uc0c1", easyPay.res_msg);
		assertEquals("a=b", easyPay.easypay_get_res("memo"));
	}

	@Test
	void checkedMistakesEndInM114() throws Exception {
		EasyPayClient notInitialized = new EasyPayClient();
		notInitialized.easypay_run("T0001", "00101000", "O1");
		assertEquals("M114", notInitialized.res_cd);
		assertEquals("\uc5f0\ub3d9 \ubaa8\ub4c8 \uc2e4\ud589 \uc624\ub958", notInitialized.res_msg);

		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		EasyPayClient closed = client(String.valueOf(closedPort), 0);
		closed.easypay_run("T0001", "00101000", "O1");
		assertEquals("M114", closed.res_cd);
		assertTrue(closed.res_msg.startsWith("java.net.ConnectException"), closed.res_msg);

		char[] noti = GatewayStandIn.notification(KEYS, "res_cd=0000").toCharArray();
		int body = noti.length - 40;
		noti[body] = noti[body] == 'A' ? 'B' : 'A';
		EasyPayClient changedNoti = client("", 0);
		changedNoti.decryptNotiMsg(new String(noti));
		assertEquals("M114", changedNoti.res_cd);
		assertEquals("\uba54\uc138\uc9c0 \ubcf5\ud638\ud654 \uc624\ub958", changedNoti.res_msg);
	}
}
