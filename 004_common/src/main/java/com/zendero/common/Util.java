/*
 * Helpers for a request and reply exchange with a remote server. send posts a map's encrypted body
 * over HTTP and returns the reply, decrypting it with the session key and IV from the same map
 * when the reply is marked encrypted. encryptSessionKey wraps that key and IV with the RSA public
 * key from a cert.pem certificate. encrypt and decryptWithKeys protect message bodies with the key
 * and IV, and decrypt unwraps a message that carries its own RSA-encrypted key. Encoded forms
 * start with one ASCII digit naming the CustomBase64 alphabet for the rest, and failures in send
 * and the decrypt methods become a res_cd=M114 message.
 */
package com.zendero.common;

import com.zendero.common.DailyLogWriter;
import com.zendero.common.cipher.BlockCipher;
import com.zendero.common.crypto.CustomBase64;
import com.zendero.common.crypto.Has160Digest;
import com.zendero.common.params.ParamMap;
import com.zendero.common.util.RandomUtil;
import com.zendero.common.util.StringUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import sun.net.www.protocol.http.Handler;

public final class Util
{
	private static String _mallId;
	private static String _storeId;
	/**
	 * The separators are the ASCII control characters 28 to 31, used as delimiters inside message
	 * strings. UNIT_SEPARATOR ends a key=value field, as formatFieldUnit shows, and
	 * RECORD_SEPARATOR ends one in formatFieldRecord.
	 */
	public static String FILE_SEPARATOR;
	public static String GROUP_SEPARATOR;
	public static String RECORD_SEPARATOR;
	public static String UNIT_SEPARATOR;

	static
	{
		FILE_SEPARATOR = String.valueOf('\034');
		GROUP_SEPARATOR = String.valueOf('\035');
		RECORD_SEPARATOR = String.valueOf('\036');
		UNIT_SEPARATOR = String.valueOf('\037');
	}

	private static String stackTraceToString(Throwable e)
	{
		// A null throwable gives an empty string rather than an exception.
		if (e == null) {
			return "";
		}
		ByteArrayOutputStream ostr = new ByteArrayOutputStream();
		PrintWriter writer = new PrintWriter(ostr);
		e.printStackTrace(writer);
		// The flush is needed before reading the bytes, since PrintWriter buffers text and
		// toString would otherwise miss the trace.
		writer.flush();
		return ostr.toString();
	}

	private static String formatFieldUnit(String key, String value)
	{
		// For example key "a" and value "1" give "a=1" followed by the unit separator.
		return key + "=" + value + UNIT_SEPARATOR;
	}

	private static String formatFieldRecord(String key, String value)
	{
		return key + "=" + value + RECORD_SEPARATOR;
	}

	private static String maskCardNumber(String cardNo)
	{
		String card_no = cardNo;
		// Digits 7 to 12 are replaced and the length is kept, so "1234567890123456" becomes
		// "1234560000003456". Values of 12 characters or fewer pass through unchanged.
		if (card_no.length() > 12) card_no = card_no.substring(0, 6) + "000000" + card_no.substring(12);
		return card_no;
	}

	public static String formatForLog(String data, int mode)
	{
		String[] patterns = { "card=", "", "", "", "" };
		int found = 0;
		int card_pos = 0;
		String card_info = null;
		String retValue = data;
		String cardKey = "";
		int card_off = 0;
		// A pattern counts only when found after position 0, and the empty entries return index 0,
		// so only "card=" can select a key here.
		for (int i = 0; i < patterns.length; i++) {
			if (data.indexOf(patterns[i]) > 0) {
				found = 1;
				cardKey = patterns[i];
				break;
			}
		}
		if (found == 0) {
			return retValue;
		}
		try
		{
			if (cardKey.equals("card=")) {
				card_pos = data.indexOf("card_no=");
				// The card_no field runs up to the next unit separator. If none follows, card_off
				// is -1, the substring call throws, and the catch returns the text unchanged.
				card_off = data.substring(card_pos).indexOf(UNIT_SEPARATOR);
				String[] item = StringUtils.splitOnEquals(data.substring(card_pos, card_pos + card_off), '=');
				if (!StringUtils.isNumeric(item[1])) {
					return retValue;
				}
				// Non-numeric values and values shorter than 12 bytes are left as they are.
				if (item[1].getBytes().length < 12) {
					return retValue;
				}
				card_info = item[1];
				if (card_info.length() > 12) card_info = card_info.substring(0, 6) + "000000" + card_info.substring(12);
				// replaceAll reads its first argument as a regular expression. Here it holds only
				// "card_no=" and digits, checked numeric above, so it matches literally.
				retValue = data.replaceAll("card_no=" + item[1], "card_no=" + card_info);
			}
			// mode 2 removes the matched field from the message
			if (!(mode != 2 || found == 0)) {
				card_pos = retValue.indexOf(cardKey);
				card_off = retValue.substring(card_pos + 2).indexOf(RECORD_SEPARATOR);
				retValue = retValue.substring(0, card_pos) + retValue.substring(card_pos + card_off, retValue.length());
			}
		}
		catch (Exception e)
		{
		}
		return retValue;
	}
	
	public static String send(ParamMap paramMap, DailyLogWriter dlog)
	{
		String returnMessage = "";
		OutputStreamWriter writer = null;
		URL url = null;
		HttpURLConnection connection = null;
		InputStream connIn = null;
		InputStreamReader in = null;
		BufferedReader reader = null;
		OutputStream connOut = null;

		try
		{
			// The host, port and path come from the map, with the path being "/" plus tr_cd. A
			// non-numeric port makes parseInt throw, which ends in the M114 reply.
			url = new URL("http", paramMap.getString("easypay_serverurl"), Integer.parseInt(paramMap.getString("easypay_serverport")), "/" + paramMap.getString("tr_cd"), new Handler());
			connection = (HttpURLConnection)url.openConnection();

			// System.setProperty changes state for the whole JVM, so these timeouts apply beyond
			// this one call.
			System.setProperty("sun.net.client.defaultConnectTimeout", paramMap.getString("conn_timeout"));
			System.setProperty("sun.net.client.defaultReadTimeout", paramMap.getString("read_timeout"));

			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("User-Agent", "easypay_java_02.00");
			connection.setRequestProperty("Host", "");
			connection.setRequestProperty("Content-Length", Integer.toString(paramMap.getString("enc_data").getBytes().length));
			// The cookie carries mall_id, trace_no, snd_key and rcv_key, separated by semicolons.
			connection.setRequestProperty("Cookie", new StringBuilder().append("mall_id=").append(paramMap.getString("mall_id")).append(";").append("trace_no=").append(paramMap.getString("trace_no")).append(";").append("snd_key=").append(paramMap.getString("snd_key")).append(";").append("rcv_key=").append(paramMap.getString("rcv_key")).toString());

			connection.setDoOutput(true);
			connection.setDoInput(true);
			connOut = connection.getOutputStream();
			writer = new OutputStreamWriter(connOut);
			writer.write(paramMap.get("enc_data").toString());
			writer.flush();
			writer.close();
			connOut.close();
			connIn = connection.getInputStream();
			in = new InputStreamReader(connIn, "EUC-KR");
			reader = new BufferedReader(in);

			String line = null;
			while ((line = reader.readLine()) != null)
			{
				returnMessage = returnMessage + line;
			}

			if (connection.getContentType().equals("application/x-encrypted")) {
				// session_key and session_iv must be stored in the map as byte arrays, or the cast
				// throws and the M114 reply is returned.
				returnMessage = decryptWithKeys((byte[])paramMap.get("session_key"), (byte[])paramMap.get("session_iv"), returnMessage.getBytes());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			dlog.logException(e);
			// Callers get a parseable field string, the M114 code and the exception text, instead
			// of an exception.
			returnMessage = new StringBuilder().append("res_cd=M114").append(UNIT_SEPARATOR).append("res_msg=").append(e.toString()).toString();
		}
		finally
		{
			try
			{
				// The closes run even after the normal path has closed the writer and output
				// stream, and an IOException from them is only logged.
				if (connection != null) {
					connection.disconnect();
				}
				if (writer != null) {
					writer.close();
				}
				if (connOut != null) {
					connOut.close();
				}
				if (connIn != null) {
					connIn.close();
				}
				if (in != null) {
					in.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException ex) {
				dlog.logException(ex);
			}

		}

		return returnMessage;
	}

	public static byte[] encryptSessionKey(byte[] sessionKey, byte[] sessionIv, String certDir, DailyLogWriter dlog)
	{
		byte[] joined = null;
		byte[] encrypted = null;
		byte[] buffer = null;
		byte[] mHashBytes = null;
		java.security.PublicKey publicKey = null;
		int alphabetNum = 0;

		// The plain block is key bytes then IV bytes, and decrypt later splits an unwrapped key at
		// byte 16.
		joined = DailyLogWriter.concat(sessionKey, sessionIv);
		try
		{
			publicKey = loadPublicKey(certDir);
			encrypted = rsaEncrypt(joined, publicKey);
			Has160Digest mHash = new Has160Digest();
			mHash.update(joined);
			mHashBytes = mHash.digest();
			// The result is the digit, then the encoding of "00", the hash of key and IV, and the
			// RSA output. On failure the error is logged and null is returned if loading the
			// certificate or the RSA step failed.
			buffer = DailyLogWriter.concat("00".getBytes(), mHashBytes);
			buffer = DailyLogWriter.concat(buffer, encrypted);
			// The decrypt methods read only one byte for this number, so it must stay a single
			// digit.
			alphabetNum = RandomUtil.nextInt(1, 5);
			buffer = CustomBase64.encode(buffer, alphabetNum);
			buffer = DailyLogWriter.concat(Integer.toString(alphabetNum).getBytes(), buffer);
		}
		catch (Exception e)
		{
			dlog.logException(e);
		}
		return buffer;
	}




	private static PublicKey loadPublicKey(String certDir)
			throws IOException, CertificateException
			{
		FileInputStream fis = null;	 	
		String certFile = null;
		// The certificate is always read from a file named cert.pem in certDir.
		certFile = certDir + System.getProperty("file.separator") + "cert.pem";
		fis = new FileInputStream(certFile); 
		String keyAlgorithm = "X.509";
		java.security.cert.CertificateFactory certificateFactory = java.security.cert.CertificateFactory.getInstance(keyAlgorithm);
		java.security.cert.X509Certificate cert = (java.security.cert.X509Certificate)certificateFactory.generateCertificate(fis);
		fis.close();
		return cert.getPublicKey();

	}

	private static byte[] rsaEncrypt(byte[] msg, PublicKey publicKey)
			throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		// PKCS#1 v1.5 padding limits the input to the key size in bytes minus 11.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return cipher.doFinal(msg);
	}

	private static byte[] rsaDecrypt(byte[] msg, PublicKey publicKey)
			throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

		// Decrypting with a public key undoes data the peer processed with the matching private
		// key.
		cipher.init(Cipher.DECRYPT_MODE, publicKey);
		return cipher.doFinal(msg);
	}

	public static String encrypt(byte[] sessionKey, byte[] sessionIv, String text)
	{
		Has160Digest mHash = new Has160Digest();
		mHash.update(text.getBytes());
		byte[] mHashBytes = mHash.digest();
		// The plaintext is the hash of the text followed by the text, so decryptWithKeys can split
		// them at byte 20 and compare.
		byte[] mCryptedBytes = DailyLogWriter.concat(mHashBytes, text.getBytes());
		BlockCipher mCipher = new BlockCipher();
		byte[] encrypted = mCipher.encrypt(sessionKey, sessionIv, mCryptedBytes);
		int alphabetNum = RandomUtil.nextInt(1, 5);
		byte[] buffer = CustomBase64.encode(encrypted, alphabetNum);
		buffer = DailyLogWriter.concat(Integer.toString(alphabetNum).getBytes(), buffer);

		return StringUtils.bytesToEucKrString(buffer);
	}

	public static String decrypt(String certDir, byte[] message)
	{
		byte[] joined = null;
		java.security.PublicKey pubKey = null;
		int alphabetNum = 0;
		int enKeyLen = 0;
		String result = "";
		byte[] numByte = new byte[1];
		byte[] eKey = null;
		byte[] eData = null;
		byte[] dKey = null;
		byte[] dSeed = null;
		byte[] dec = null;
		byte[] rHashBytes = null;
		byte[] rData = null;

		try
		{
			// Layout: one digit for the alphabet, then the encoding of a 4-character decimal key
			// length, the RSA-encrypted key, and the block-encrypted data.
			numByte[0] = message[0];
			alphabetNum = Integer.parseInt(new String(numByte));
			joined = DailyLogWriter.copyRange(message, 1, message.length - 1);
			joined = CustomBase64.decode(joined, alphabetNum);
			// For example a header of "0128" takes bytes 4 to 131 as the encrypted key, and the
			// data starts at byte 132.
			enKeyLen = Integer.parseInt(new String(DailyLogWriter.copyRange(joined, 0, 4), "EUC-KR"));
			eKey = DailyLogWriter.copyRange(joined, 4, enKeyLen);
			eData = DailyLogWriter.copyRange(joined, enKeyLen + 4, joined.length - (enKeyLen + 4));
			pubKey = loadPublicKey(certDir);
			eKey = rsaDecrypt(eKey, pubKey);
			// The unwrapped key holds 16 key bytes followed by the seed, which takes the remaining
			// bytes.
			dKey = DailyLogWriter.copyRange(eKey, 0, 16);
			dSeed = DailyLogWriter.copyRange(eKey, 16, eKey.length - dKey.length);

			BlockCipher bc = new BlockCipher();
			dec = bc.decrypt(dKey, dSeed, eData);
			rHashBytes = DailyLogWriter.copyRange(dec, 0, 20);
			rData = DailyLogWriter.copyRange(dec, 20, dec.length - 20);
			// The result is set before the hash check, but a mismatch throws, so the catch
			// replaces it with the error message.
			result = StringUtils.bytesToEucKrString(rData);
			Has160Digest mHash = new Has160Digest();
			mHash.update(rData);
			if (!Arrays.equals(rHashBytes, mHash.digest())) {
				throw new Exception("");
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Same M114 code as send's failure reply, with a fixed message in place of the
			// exception text.
			result = new StringBuilder().append("res_cd=M114").append(UNIT_SEPARATOR).append("res_msg=\uBA54\uC138\uC9C0 \uBCF5\uD638\uD654 \uC624\uB958").toString();
		}
		return result;
	}

	/**
	 * Works like decrypt without the length header and RSA step. The key and IV are those send
	 * took from its map, matching what encrypt used.
	 */
	private static String decryptWithKeys(byte[] sessionKey, byte[] sessionIv, byte[] data)
	{
		byte[] joined = null;
		String result = "";
		byte[] numByte = new byte[1];
		byte[] eData = null;
		byte[] rHashBytes = null;
		byte[] rData = null;

		try
		{
			numByte[0] = data[0];
			int alphabetNum = Integer.parseInt(new String(numByte));
			joined = DailyLogWriter.copyRange(data, 1, data.length - 1);
			eData = CustomBase64.decode(joined, alphabetNum);
			byte[] dec = null;
			BlockCipher bc = new BlockCipher();
			dec = bc.decrypt(sessionKey, sessionIv, eData);
			rHashBytes = DailyLogWriter.copyRange(dec, 0, 20);
			rData = DailyLogWriter.copyRange(dec, 20, dec.length - 20);
			result = StringUtils.bytesToEucKrString(rData);
			Has160Digest mHash = new Has160Digest();
			mHash.update(rData);
			if (!Arrays.equals(rHashBytes, mHash.digest())) {
				throw new Exception("");
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = new StringBuilder().append("res_cd=M114").append(UNIT_SEPARATOR).append("res_msg=\uBA54\uC138\uC9C0 \uBCF5\uD638\uD654 \uC624\uB958").toString();
		}
		return result;
	}





}
