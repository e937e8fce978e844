/*
 * Helpers for one encrypted request and reply. encryptSessionKey wraps a session key and IV with
 * the RSA public key from cert.pem, and encryptMessage hashes and block-encrypts a query with that
 * key and IV. sendPaymentRequest posts a prepared enc_data over HTTP and, when the reply is marked
 * application/x-encrypted, hands it to the private decryptResponse with the stored session_key and
 * session_iv. Encrypted fields share one framing: a single alphabet digit followed by CustomBase64
 * text, and message payloads carry a Has160Digest of the plain bytes ahead of them. Failures in
 * the HTTP and decrypt paths come back as a res_cd=M114 reply string instead of an exception.
 */
package com.zendero.common;

import com.zendero.common.util.RandomUtil;
import com.zendero.common.util.StringUtils;
import com.zendero.common.params.ParamMap;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import sun.net.www.protocol.http.Handler;

public final class Util {
	/**
	 * ASCII control characters 28 to 31. UNIT_SEPARATOR separates name=value fields in replies,
	 * including the M114 replies built below, and RECORD_SEPARATOR ends the section that
	 * maskCardNumber removes in mode 2.
	 */
	public static final String FILE_SEPARATOR = String.valueOf((char) 28);
	public static final String GROUP_SEPARATOR = String.valueOf((char) 29);
	public static final String RECORD_SEPARATOR = String.valueOf((char) 30);
	public static final String UNIT_SEPARATOR = String.valueOf((char) 31);
	private static String cachedPath = null;

	/**
	 * Prints the full stack trace into an in-memory buffer, which must be flushed before it is
	 * read; a null throwable gives an empty string.
	 */
	private static String stackTraceOf(Throwable exception) {
		if (exception == null)
			return "";
		else {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PrintWriter print = new PrintWriter(out);

			exception.printStackTrace(print);
			print.flush();

			return out.toString();
		}
	}

	/**
	 * Builds one field in the reply format: formatUnitField("res_cd", "0000") gives res_cd=0000
	 * followed by UNIT_SEPARATOR, and formatRecordField ends the field with RECORD_SEPARATOR
	 * instead.
	 */
	private static String formatUnitField(String name, String value) {
		return name + "=" + value + UNIT_SEPARATOR;
	}

	private static String formatRecordField(String name, String value) {
		return name + "=" + value + RECORD_SEPARATOR;
	}

	/**
	 * Posts enc_data to the host and port taken from the server url and port entries, with tr_cd
	 * as the path, and returns the reply text. mall_id, trace_no, snd_key and rcv_key travel in
	 * the Cookie header. Any failure, including a non-numeric port or a missing content type,
	 * yields res_cd=M114 plus the exception text instead of throwing.
	 */
	public static String sendPaymentRequest(ParamMap paramMap, DailyLogWriter log) {
		String data = "";

		HttpURLConnection httpConn = null;
		OutputStream out = null;
		InputStream in = null;
		Writer writer = null;
		Reader reader = null;
		BufferedReader br = null;
		try {
			URL url = new URL("http", paramMap.getString("easypay_serverurl"), Integer
					.parseInt(paramMap.getString("easypay_serverport")), "/"
					+ paramMap.getString("tr_cd"), new Handler());

			httpConn = (HttpURLConnection) url.openConnection();

			// These are process-wide system properties rather than settings on httpConn itself.
			System.setProperty("sun.net.client.defaultConnectTimeout",
					paramMap.getString("conn_timeout"));
			System.setProperty("sun.net.client.defaultReadTimeout", paramMap
					.getString("read_timeout"));

			httpConn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			httpConn.setRequestProperty("User-Agent",
					"easypay_java_02.00");
			httpConn.setRequestProperty("Host", "");
			// Content-Length counts enc_data in the platform default charset, which is the same
			// charset the OutputStreamWriter below uses, so the header matches the bytes written.
			httpConn.setRequestProperty("Content-Length", Integer
					.toString(paramMap.getString("enc_data").getBytes().length));
			httpConn.setRequestProperty("Cookie", "mall_id="
					+ paramMap.getString("mall_id") + ";" + "trace_no="
					+ paramMap.getString("trace_no") + ";" + "snd_key="
					+ paramMap.getString("snd_key") + ";"
					+ "rcv_key=" + paramMap.getString("rcv_key")
					);
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);

			out = httpConn.getOutputStream();

			writer = new OutputStreamWriter(out);
			writer.write(paramMap.get("enc_data").toString());
			writer.flush();

			// Closing the output side finishes the request body before getInputStream reads the
			// reply.
			writer.close();
			out.close();

			in = httpConn.getInputStream();

			// The reply is decoded as EUC-KR, and its lines are joined with no separator, so line
			// breaks in the body are dropped.
			reader = new InputStreamReader(in, "EUC-KR");
			br = new BufferedReader(reader);

			for (String line; (line = br.readLine()) != null;) {
				data += line;
			}

			// Only replies marked application/x-encrypted are decrypted; anything else is returned
			// as read. session_key and session_iv are cast directly, so they must be stored as
			// byte arrays, or the cast fails into the M114 branch.
			if (httpConn.getContentType().equals("application/x-encrypted")) {
				data = decryptResponse(
						(byte[]) paramMap.get("session_key"), (byte[]) paramMap
								.get("session_iv"), data.getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.logException(e);
			// The error reply uses the same field format: res_cd=M114, then UNIT_SEPARATOR, then
			// res_msg carrying the exception's toString.
			data = "res_cd=M114" + UNIT_SEPARATOR
					+ "res_msg=" + e.toString();
		} finally {
			try {
				if (httpConn != null)
					httpConn.disconnect();
				if (writer != null)
					writer.close();
				if (out != null)
					out.close();
				if (in != null)
					in.close();
				if (reader != null)
					reader.close();
				if (br != null)
					br.close();
			} catch (IOException e) {
				log.logException(e);
			}
		}
		return data;
	}

	/**
	 * Frames the key and IV joined by DailyLogWriter.concat: "00", then their Has160Digest, then
	 * their RSA encryption under the certificate's public key. The result is encoded with a
	 * randomly chosen CustomBase64 alphabet and prefixed by that alphabet's number. If the
	 * certificate cannot be read or encryption fails, it logs the exception and returns null.
	 */
	public static byte[] encryptSessionKey(byte[] sessionKey, byte[] sessionIV,
			String fullCertDir, DailyLogWriter log) {
		byte[] keyIV = DailyLogWriter.concat(sessionKey, sessionIV);
		byte[] encKey = null;
		PublicKey publicKey = null;
		Cipher cipher = null;
		com.zendero.common.crypto.Has160Digest md = null;

		try {
			publicKey = loadPublicKey(fullCertDir);

			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			byte[] encrypted = cipher.doFinal(keyIV);

			md = new com.zendero.common.crypto.Has160Digest();
			md.update(keyIV);
			byte[] hash = md.digest();

			// "00" + hash + RSA block, encoded, prefixed with the alphabet number
			encKey = DailyLogWriter.concat("00".getBytes(), hash);
			encKey = DailyLogWriter.concat(encKey, encrypted);
			// The alphabet number is written as decimal text ahead of the encoded bytes. The
			// decoders here read back exactly one character, so it has to stay a single digit.
			int alphabetNum = RandomUtil.nextInt(1, 5);
			encKey = com.zendero.common.crypto.CustomBase64.encode(encKey, alphabetNum);
			encKey = DailyLogWriter.concat(Integer.toString(alphabetNum)
					.getBytes(), encKey);

		} catch (Exception e) {
			log.logException(e);
		}

		return encKey;
	}

	/**
	 * Reads fullCertDir plus the platform file separator plus cert.pem as an X.509 certificate and
	 * returns its public key.
	 */
	private static PublicKey loadPublicKey(String fullCertDir) throws IOException,
			CertificateException {
		
		PublicKey pbKey = null;
		String certFile = fullCertDir + System.getProperty("file.separator")
				+ "cert.pem";
		FileInputStream fis = new FileInputStream(certFile);
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		X509Certificate tmpCert = (X509Certificate) cf.generateCertificate(fis);
		fis.close();

		pbKey = tmpCert.getPublicKey();
		return pbKey;
	}

	/**
	 * Single-call RSA with PKCS#1 padding under the given public key. rsaDecrypt is the same
	 * transform in DECRYPT_MODE, still with a public key, as decryptResponse(String, byte[]) also
	 * does inline.
	 */
	private static byte[] rsaEncrypt(byte[] msg, PublicKey publicKey)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);

		byte[] cipherText = cipher.doFinal(msg);

		return cipherText;
	}

	private static byte[] rsaDecrypt(byte[] msg, PublicKey publicKey)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, publicKey);
		byte[] plainText = cipher.doFinal(msg);

		return plainText;
	}

	/**
	 * Builds the encrypted request body. The query's default-charset bytes are prefixed with their
	 * Has160Digest, encrypted by BlockCipher with encKey and encIV, and encoded with a random
	 * CustomBase64 alphabet. The result is prefixed with the alphabet digit and converted via
	 * bytesToEucKrString. The private decryptResponse(byte[], byte[], byte[]) undoes these steps
	 * in reverse.
	 */
	public static String encryptMessage(byte[] encKey, byte[] encIV,
			String query) {
		com.zendero.common.crypto.Has160Digest md = null;
		com.zendero.common.cipher.BlockCipher aes = null;
		byte[] encryptMsg = null;
		byte[] message = null;

		String encData = "";
		int alphabetNum = 0;

		md = new com.zendero.common.crypto.Has160Digest();
		md.update(query.getBytes());
		byte[] hashMsg = md.digest();

		// hash + query, encrypted, encoded, prefixed with the alphabet number
		message = DailyLogWriter.concat(hashMsg, query.getBytes());
		aes = new com.zendero.common.cipher.BlockCipher();
		encryptMsg = aes.encrypt(encKey, encIV, message);

		alphabetNum = RandomUtil.nextInt(1, 5);
		encryptMsg = com.zendero.common.crypto.CustomBase64.encode(encryptMsg,
				alphabetNum);
		encryptMsg = DailyLogWriter.concat(Integer.toString(alphabetNum)
				.getBytes(), encryptMsg);
		encData = StringUtils.bytesToEucKrString(encryptMsg);

		return encData;
	}

	/**
	 * Opens a reply that carries its own session key. The first character picks the CustomBase64
	 * alphabet. The decoded bytes start with a 4-digit EUC-KR length N, followed by an N-byte RSA
	 * block and then the block-cipher payload. For example, "0128" means bytes 4 to 131 are the
	 * RSA block and the payload starts at byte 132.
	 */
	public static String decryptResponse(String fullCertDir, byte[] encDataKey) {
		PublicKey publicKey = null;
		Cipher cipher = null;
		String decDataKey = "";

		com.zendero.common.crypto.Has160Digest md = null;
		byte[] message = null;
		byte[] decryptMsg = null;

		try {
			// first byte: alphabet number; then a 4-digit length, the RSA block and the payload
			byte[] ln = new byte[1];
			ln[0] = encDataKey[0];
			int cipherLen = Integer.parseInt(new String(ln));
			message = DailyLogWriter.copyRange(encDataKey, 1, encDataKey.length - 1);
			message = com.zendero.common.crypto.CustomBase64.decode(message, cipherLen);

			ln = DailyLogWriter.copyRange(message, 0, 4);
			cipherLen = Integer.parseInt(new String(ln, "EUC-KR"));
			ln = DailyLogWriter.copyRange(message, 4, cipherLen);
			message = DailyLogWriter.copyRange(message, 4 + cipherLen,
					message.length - (4 + cipherLen));

			publicKey = loadPublicKey(fullCertDir);

			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, publicKey);

			// The RSA block opens, under the certificate's public key, to a session key in its
			// first 16 bytes. The remainder is passed as BlockCipher.decrypt's second argument,
			// the slot that encryptMessage fills with encIV.
			byte[] sesValue = cipher.doFinal(ln);

			ln = DailyLogWriter.copyRange(sesValue, 0, 16);
			byte[] slt = DailyLogWriter.copyRange(sesValue, 16, sesValue.length
					- ln.length);

			com.zendero.common.cipher.BlockCipher aes = new com.zendero.common.cipher.BlockCipher();
			sesValue = aes.decrypt(ln, slt, message);

			// 20-byte hash followed by the plain text
			ln = DailyLogWriter.copyRange(sesValue, 0, 20);
			message = DailyLogWriter.copyRange(sesValue, 20, sesValue.length - 20);
			decDataKey = StringUtils.bytesToEucKrString(message);

			md = new com.zendero.common.crypto.Has160Digest();
			md.update(message);
			decryptMsg = md.digest();

			// decDataKey is already set above, but a hash mismatch throws into the catch, which
			// replaces it. Any parse, length or decrypt failure ends there too.
			if (!Arrays.equals(ln, decryptMsg)) {
				throw new Exception("");
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Fixed M114 reply; unlike sendPaymentRequest, res_msg is a constant text rather than
			// the exception detail.
			decDataKey = "res_cd=M114"
					+ UNIT_SEPARATOR
					+ "res_msg=\uba54\uc138\uc9c0 \ubcf5\ud638\ud654 \uc624\ub958";
		}

		return decDataKey;
	}

	/**
	 * Inverse of encryptMessage for a known key and IV: read the alphabet digit,
	 * CustomBase64-decode, and BlockCipher-decrypt; the leading 20 bytes must then equal the
	 * Has160Digest of the rest. Returns the rest as an EUC-KR string, or the fixed M114 reply on a
	 * mismatch or any exception, including an empty encData.
	 */
	private static String decryptResponse(byte[] encKey, byte[] encIV,
			byte[] encData) {
		com.zendero.common.crypto.Has160Digest md = null;
		com.zendero.common.cipher.BlockCipher aes = null;
		byte[] message = null;

		byte[] decryptMsg = null;
		byte[] ln = new byte[1];
		int cipherLen = 0;
		String decData = "";

		try {
			ln[0] = encData[0];
			cipherLen = Integer.parseInt(new String(ln));
			message = DailyLogWriter.copyRange(encData, 1, encData.length - 1);
			message = com.zendero.common.crypto.CustomBase64.decode(message, cipherLen);

			aes = new com.zendero.common.cipher.BlockCipher();
			decryptMsg = aes.decrypt(encKey, encIV, message);
			ln = DailyLogWriter.copyRange(decryptMsg, 0, 20);
			message = DailyLogWriter.copyRange(decryptMsg, 20, decryptMsg.length - 20);
			decData = StringUtils.bytesToEucKrString(message);

			md = new com.zendero.common.crypto.Has160Digest();
			md.update(message);
			decryptMsg = md.digest();

			if (!Arrays.equals(ln, decryptMsg)) {
				throw new Exception("");
			}
		} catch (Exception e) {
			e.printStackTrace();
			decData = "res_cd=M114"
					+ UNIT_SEPARATOR
					+ "res_msg=\uba54\uc138\uc9c0 \ubcf5\ud638\ud654 \uc624\ub958";
		}

		return decData;
	}

	/**
	 * Masks the card_no value in a reply string, and in mode 2 also cuts the section that starts
	 * at the matched pattern. Returns the input unchanged when no pattern matches, when the value
	 * is not numeric or has fewer than 12 bytes, or when any step throws.
	 */
	public static String maskCardNumber(String data, int mode) {
		int endIdx = 0;
		int startIdx = 0;

		String maskedData = data;
		String[] patterns = new String[] { "card=", "", "",
				"", "" };

		boolean containsPattern = false;
		String specifiedPattern = "";

		// Only a match past position 0 counts. The empty patterns give indexOf 0 and so never
		// match, and neither does card= at the very start.
		for (int i = 0; i < patterns.length; i++) {
			if (data.indexOf(patterns[i]) > 0) {
				containsPattern = true;
				specifiedPattern = patterns[i];
				break;
			}
		}

		if (!containsPattern)
			return maskedData;

		try {
			if (specifiedPattern.equals("card=")) {
				String index = "card_no=";
				startIdx = data.indexOf(index);
				// The value ends at the next UNIT_SEPARATOR after card_no=. With no separator,
				// endIdx becomes startIdx - 1 and substring throws; the catch swallows this and
				// the text comes back unmasked.
				endIdx = startIdx
						+ data.substring(data.indexOf(index)).indexOf(
								UNIT_SEPARATOR);

				String[] item = StringUtils.splitOnEquals(data.substring(startIdx, endIdx), '=');

				if (!StringUtils.isNumeric(item[1])) {
					return maskedData;
				}
				if (item[1].getBytes().length < 12) {
					return maskedData;
				}

				String masked = maskCardNumber(item[1]);
				// replaceAll takes a regex. card_no= followed by digits has no special characters,
				// so every literal occurrence of it is replaced.
				maskedData = data.replaceAll("card_no=" + item[1], "card_no="
						+ masked);
			}

			if ((mode == 2) && containsPattern) {
				startIdx = maskedData.indexOf(specifiedPattern);
				// endIdx is startIdx plus the separator's offset within the text that begins two
				// characters after the pattern. The span from startIdx up to endIdx is removed.
				endIdx = startIdx
						+ maskedData.substring(startIdx + 2).indexOf(
								RECORD_SEPARATOR);

				maskedData = maskedData.substring(0, startIdx)
						+ maskedData.substring(endIdx, maskedData.length());
			}
		} catch (Exception e) {
		}

		return maskedData;
	}

	/**
	 * Keeps the first 6 characters and everything from index 12 on, writing 000000 over indexes 6
	 * to 11; for example, 1234567890123456 becomes 1234560000003456. A string of 12 characters or
	 * fewer is returned unchanged, so a 12-digit value that passed the check above stays as is.
	 */
	public static String maskCardNumber(String cardNumberStr) {
		String item = cardNumberStr;
		if (cardNumberStr.length() > 12) {
			item = cardNumberStr.substring(0, 6) + "000000"
					+ cardNumberStr.substring(12);
		}
		return item;
	}
}
