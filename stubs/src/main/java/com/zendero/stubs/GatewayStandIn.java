/*
 * Payment gateway stand-in (stubs/), for tests and tries only: the real gateway is a payment
 * service that cannot be had here. It does the gateway's half of the exchange for real, with the
 * project's own Has160Digest, CustomBase64 and BlockCipher and the private key beside
 * stubs/keys/cert.pem, and approves nothing.
 *
 *   serve <port> <keyFolder>          HTTP on 127.0.0.1 (port 0: a free one); prints the port
 *   noti <keyFolder> name=value...    prints a notification as the gateway sends one
 */
package com.zendero.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zendero.common.DailyLogWriter;
import com.zendero.common.cipher.BlockCipher;
import com.zendero.common.crypto.CustomBase64;
import com.zendero.common.crypto.Has160Digest;
import com.zendero.common.util.RandomUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;

public final class GatewayStandIn
{
	private static final Charset EUC_KR = Charset.forName("EUC-KR");
	private static final String US = String.valueOf((char) 31);

	private final PrivateKey privateKey;
	private final HttpServer server;

	private GatewayStandIn(PrivateKey privateKey, HttpServer server)
	{
		this.privateKey = privateKey;
		this.server = server;
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length == 3 && args[0].equals("serve")) {
			System.out.println(start(Integer.parseInt(args[1]), args[2]).port());
		} else if (args.length >= 2 && args[0].equals("noti")) {
			System.out.println(notification(args[1], Arrays.copyOfRange(args, 2, args.length)));
		} else {
			System.err.println("usage: serve <port> <keyFolder> | noti <keyFolder> name=value...");
			System.exit(2);
		}
	}

	public static GatewayStandIn start(int port, String keyFolder) throws IOException, GeneralSecurityException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		GatewayStandIn gateway = new GatewayStandIn(loadPrivateKey(keyFolder), server);
		server.createContext("/", gateway::handle);
		server.start();
		return gateway;
	}

	public int port()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	/** One ASCII char, an 18-char trace, then digit n + CustomBase64 of (length, RSA block, AES). */
	public static String notification(String keyFolder, String... fields) throws IOException, GeneralSecurityException
	{
		byte[] key = RandomUtil.randomAlphanumeric(16).getBytes();
		byte[] iv = RandomUtil.randomAlphanumeric(16).getBytes();
		byte[] rsa = rsa(Cipher.ENCRYPT_MODE, loadPrivateKey(keyFolder), DailyLogWriter.concat(key, iv));
		byte[] body = DailyLogWriter.concat(String.format("%04d", rsa.length).getBytes(EUC_KR), rsa);
		body = DailyLogWriter.concat(body, hashAndSeal(key, iv, encodeFields(fields)));
		return "N" + RandomUtil.randomAlphanumeric(18) + encode(body);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String reply;
		String type = "application/x-encrypted";
		try {
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			byte[] sndKey = openKey(cookieValue(cookie, "snd_key"));
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			if (!body.startsWith("encrypt_data="))
				throw new IllegalArgumentException("no encrypt_data");
			String text = new String(open(copy(sndKey, 0, 16), copy(sndKey, 16, 32), body.substring(13).getBytes(StandardCharsets.ISO_8859_1)));
			byte[] rcvKey = openKey(cookieValue(cookie, "rcv_key"));

			// the opened fields are echoed in the request's own groups, each innermost value encoded
			StringBuilder echo = new StringBuilder(encodeFields("res_cd=9999",
					"res_msg=gateway stand-in: no payment is approved",
					"tr_cd=" + exchange.getRequestURI().getPath().substring(1),
					"mall_id=" + cookieValue(cookie, "mall_id"), "trace_no=" + cookieValue(cookie, "trace_no")));
			for (String piece : text.split("(?<=[\\x1c-\\x1f])")) {
				int eq = piece.lastIndexOf('=');
				int end = piece.length() - (piece.matches("(?s).*[\\x1c-\\x1f]") ? 1 : 0);
				echo.append(piece, 0, eq + 1).append(URLEncoder.encode(piece.substring(eq + 1, end), EUC_KR)).append(piece.substring(end));
			}
			reply = encode(hashAndSeal(copy(rcvKey, 0, 16), copy(rcvKey, 16, 32), echo.toString()));
		} catch (Exception e) {
			type = "text/plain";
			reply = encodeFields("res_cd=9998", "res_msg=gateway stand-in could not open the request: " + e);
		}
		byte[] bytes = reply.getBytes(EUC_KR);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** name=value pairs, the value URL-encoded in EUC-KR, joined by the unit separator. */
	private static String encodeFields(String... fields)
	{
		StringBuilder text = new StringBuilder();
		for (String field : fields) {
			int eq = field.indexOf('=');
			if (eq > 0)
				text.append(field, 0, eq + 1).append(URLEncoder.encode(field.substring(eq + 1), EUC_KR)).append(US);
		}
		return text.toString();
	}

	private static String cookieValue(String cookie, String name)
	{
		for (String pair : cookie.split(";"))
			if (pair.startsWith(name + "="))
				return pair.substring(name.length() + 1);
		throw new IllegalArgumentException("no " + name + " in the cookie");
	}

	/** digit n, CustomBase64 alphabet n of ("00", HAS-160 of key+IV, RSA block): key+IV. */
	private byte[] openKey(String sealed) throws GeneralSecurityException
	{
		byte[] decoded = decode(sealed.getBytes(StandardCharsets.ISO_8859_1));
		if (decoded.length < 22 || decoded[0] != '0' || decoded[1] != '0')
			throw new IllegalArgumentException("session key without its 00 mark");
		byte[] keyIv = rsa(Cipher.DECRYPT_MODE, privateKey, copy(decoded, 22, decoded.length));
		if (keyIv.length != 32 || !Arrays.equals(copy(decoded, 2, 22), has160(keyIv)))
			throw new IllegalArgumentException("session key digest mismatch");
		return keyIv;
	}

	/** digit n, CustomBase64 alphabet n of AES(HAS-160 + text): text, digest checked. */
	private static byte[] open(byte[] key, byte[] iv, byte[] sealed)
	{
		byte[] plain = new BlockCipher().decrypt(key, iv, decode(sealed));
		byte[] text = copy(plain, 20, plain.length);
		if (!Arrays.equals(copy(plain, 0, 20), has160(text)))
			throw new IllegalArgumentException("data digest mismatch");
		return text;
	}

	private static byte[] hashAndSeal(byte[] key, byte[] iv, String text)
	{
		byte[] bytes = text.getBytes(EUC_KR);
		return new BlockCipher().encrypt(key, iv, DailyLogWriter.concat(has160(bytes), bytes));
	}

	private static String encode(byte[] data)
	{
		int alphabet = RandomUtil.nextInt(1, 5);
		return alphabet + new String(CustomBase64.encode(data, alphabet), StandardCharsets.ISO_8859_1);
	}

	private static byte[] decode(byte[] sealed)
	{
		return CustomBase64.decode(copy(sealed, 1, sealed.length), Character.digit(sealed[0], 10));
	}

	private static byte[] has160(byte[] data)
	{
		Has160Digest md = new Has160Digest();
		md.update(data);
		return md.digest();
	}

	private static byte[] rsa(int mode, Key key, byte[] data) throws GeneralSecurityException
	{
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(mode, key);
		return cipher.doFinal(data);
	}

	private static byte[] copy(byte[] data, int from, int to)
	{
		return Arrays.copyOfRange(data, from, to);
	}

	private static PrivateKey loadPrivateKey(String keyFolder) throws IOException, GeneralSecurityException
	{
		String pem = Files.readString(Paths.get(keyFolder, "key.pem"));
		pem = pem.substring(pem.indexOf("-----BEGIN PRIVATE KEY-----") + 27, pem.indexOf("-----END PRIVATE KEY-----"));
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(pem)));
	}
}
