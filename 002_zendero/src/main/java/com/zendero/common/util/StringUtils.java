/*
 * Static helpers for strings: cutting and padding text by byte count without splitting a two-byte
 * character, character-class checks, padding and repetition, search-and-replace, tokenizing and
 * splitting, number formatting and EUC-KR decoding. The byte-based helpers measure with
 * String.getBytes() in the platform default charset and rebuild the pieces with charsetName.
 * Repetition and padding share one static per-character cache: repeatChar grows and stores each
 * cached run, and repeat, leftPadChar and rightPadChar read it. Padding goes to the String-based
 * variants only past maxCacheLength, and those variants send short single-char pads back, so each
 * pair of calls ends after one hand-off.
 */
package com.zendero.common.util;

import com.zendero.common.DailyLogWriter;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Every member is static, and the private constructor below stops callers from making instances.
 */
public final class StringUtils {

	private static String dashLine = "------------------------------------------------";	
	private static String equalsLine = "================================================";	
	private static String boxLine = "\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501";	

	private static String spaces16 = "                ";
	private static String spaces32 = "                                ";

	/**
	 * Shared zero-length result that splitByCharKeepEmpty returns for an empty input string.
	 */
	private static String[] emptyArray = new String[0];	
	
	/**
	 * Charset used to rebuild strings from bytes, by the byte-split helpers, bytesToEucKrString
	 * and decode.
	 */
	private static final String charsetName = "EUC-KR";
	private static final String emptyString = "";
	
	/**
	 * Length limit for the cached path: single-char repeats and pads up to this many characters go
	 * through repeatChar, and longer ones build a new char array.
	 */
	private static final int maxCacheLength = 8192;	
	
	private StringUtils() {
    }

	/**
	 * Cuts a string into pieces of at most splitLength bytes each, with the remainder as the last
	 * element. A null input gives null, and an unsupported charset also gives null. A string that
	 * already fits comes back as a one-element list.
	 */
	private static List splitByByteLength(String in, int splitLength) {
		String str = in;
		int len = splitLength;
		int endCharPos = 0;
		int byteLength = 0;
		List returnList = new ArrayList();

		if (str == null) {
			return null;
		}
		try {
			// Re-encodes the remaining text on every pass and stops once it fits in len bytes.
			while ((byteLength = str.getBytes().length) > len) // 입력된 문자열이 설정 사이즈보다 클경우만
			{
				byte[] byteStr = str.getBytes();
				endCharPos = 0;
				/*** 마지막에 잘린 한글일 경우 처리 ***************/
				for (int i = 0; i < len; i++) {
					// A negative byte has its high bit set, as both bytes of a two-byte character
					// do. An odd count means the cut falls inside a character. For example, with
					// len 4 and bytes a,h1,h2,h3 the count is 3, so the cut moves back to 3 bytes
					// and the piece gets a trailing space to keep its width.
					if (byteStr[i] < 0) {
						endCharPos++; /* 한글 갯수 산정 */
					}
				}
				if (endCharPos % 2 == 0)// 한글 갯수가 짝수이면 len
				{
					str = new String(byteStr, len, byteLength - len, charsetName);
					returnList.add(new String(byteStr, 0, len));
				} else // 아닌경우 1바이트 모자름-&#63; 공백 추가
				{
					// The odd case starts the rest one byte earlier, so the character that was
					// split goes whole into the next piece.
					str = new String(byteStr, len - 1, byteLength - len + 1, charsetName);
					returnList.add(new String(byteStr, 0, len - 1) + " ");
				}
			}
			returnList.add(str);
		} catch (UnsupportedEncodingException ue) {
			return null;
		}
		return returnList;
	}

	/**
	 * Returns the bytes after the first splitLength bytes as a string. It returns null when the
	 * input fits in splitLength bytes, so the caller must handle null even for non-null input.
	 */
	private static String tailByBytes(String in, int splitLength) {
		String str = in;
		int len = splitLength;
		int endCharPos = 0;

		int byteLength = 0;

		String returnStr = null;

		if (str == null) {
			return null;
		}
		try {
			byte[] byteStr = str.getBytes();
			// Number of tail bytes. For example, 7 bytes with len 3 leave 4.
			byteLength = byteStr.length - len;
			if (byteStr.length > len) {
				for (int i = len; i < byteStr.length; i++) {
					// Counts high-bit bytes in the tail only. If the count is odd, the last byte
					// is dropped and a space added.
					if (byteStr[i] < 0) {
						endCharPos++; /* 한글 갯수 산정 */
					}
				}
				if (endCharPos % 2 == 0)// 한글 갯수가 짝수이면 len
				{
					returnStr = new String(byteStr, len, byteLength, charsetName);
				} else // 아닌경우 1바이트 모자름-&#63; 공백 추가
				{
					returnStr = new String(byteStr, len, byteLength - 1, charsetName) + " ";
				}
			}
		} catch (UnsupportedEncodingException ue) {
			return null;
		}

		return returnStr;
	}

	/**
	 * Keeps the first splitLength bytes, using the same odd-count rule as splitByByteLength. Input
	 * that fits comes back unchanged, not padded.
	 */
	private static String leftByBytes(String in, int splitLength) {
		String str = in;
		int len = splitLength;
		int endCharPos = 0;

		String returnStr = null;

		if (str == null) {
			return null;
		}
		try {
			byte[] byteStr = str.getBytes();
			if (byteStr.length > len) {
				for (int i = 0; i < len; i++) {
					if (byteStr[i] < 0) {
						endCharPos++; /* 한글 갯수 산정 */
					}
				}
				if (endCharPos % 2 == 0)// 한글 갯수가 짝수이면 len
				{
					returnStr = new String(byteStr, 0, len, charsetName);
				} else // 아닌경우 1바이트 모자름-&#63; 공백 추가
				{
					returnStr = new String(byteStr, 0, len - 1, charsetName) + " ";
				}
			} else {
				returnStr = str;
			}
		} catch (UnsupportedEncodingException ue) {
			return null;
		}

		return returnStr;
	}

	/**
	 * Makes the result exactly splitLength bytes wide. Longer text is cut with the odd-count rule,
	 * and shorter text gets trailing spaces, so "ab" with 5 gives "ab   ". A null input gives
	 * splitLength spaces.
	 */
	private static String rightPadByBytes(String in, int splitLength) {
		String str = in;
		int len = splitLength;
		int endCharPos = 0;
		String returnStr = null;
		if (str == null) {
			return repeat(" ", len);
		}
		try {
			byte[] byteStr = str.getBytes();
			if (byteStr.length > len) {
				for (int i = 0; i < len; i++) {
					if (byteStr[i] < 0) {
						endCharPos++; /* 한글 갯수 산정 */
					}
				}
				if (endCharPos % 2 == 0)// 한글 갯수가 짝수이면 len
				{
					returnStr = new String(byteStr, 0, len, charsetName);
				} else // 아닌경우 1바이트 모자름-&#63; 공백 추가
				{
					returnStr = new String(byteStr, 0, len - 1, charsetName) + " ";
				}
			} else {
				returnStr = str + repeat(" ", len - byteStr.length);
			}
		} catch (UnsupportedEncodingException ue) {
			return null;
		}
		return returnStr;
	}

	/**
	 * Right-aligns text in splitLength bytes by putting spaces in front. Text that is too long is
	 * cut from the right instead, and if the cut splits a character the filler space goes in front
	 * of the piece.
	 */
	private static String leftPadByBytes(String str, int splitLength) {
		String s = str;
		int len = splitLength;
		int endCharPos = 0;

		if (s == null) {
			return repeat(" ", len);
		}

		String returnStr = null;

		byte[] byteStr = s.getBytes();
		if (byteStr.length > len) {
			for (int i = 0; i < len; i++) {
				if (byteStr[i] < 0) {
					endCharPos++; /* 한글 갯수 산정 */
				}
			}
			try {
				if (endCharPos % 2 == 0)// 한글 갯수가 짝수이면 그대로 len
				{
					returnStr = new String(byteStr, 0, len, charsetName);
				} else // 아닌경우 1바이트 모자름-&#63; 공백 추가
				{
					returnStr = " " + new String(byteStr, 0, len - 1, charsetName);
				}
			} catch (UnsupportedEncodingException ue) {
				return null;
			}
		} else {
			returnStr = repeat(" ", len - byteStr.length) + s;
		}

		return returnStr;
	}

	/**
	 * Turns text whose chars each hold one byte back into those bytes, and reads them as KSC5601.
	 * If a charset is missing, it returns a copy of the input.
	 */
	private static String decodeKsc(String str) {
		if (str == null) {
			return null;
		}

		String ksc = null;
		try {
			ksc = new String(str.getBytes("8859_1"), "KSC5601");
		} catch (UnsupportedEncodingException e) {
			ksc = new String(str);
		}

		return ksc;
	}

	/**
	 * Does the reverse of decodeKsc: it encodes the text as KSC5601 and maps each byte to one
	 * Latin-1 char.
	 */
	private static String encodeKscToLatin1(String str) {
		if (str == null) {
			return null;
		}

		String latin1 = null;

		try {
			latin1 = new String(str.getBytes("KSC5601"), "8859_1");
		} catch (UnsupportedEncodingException e) {
			latin1 = new String(str);
		}

		return latin1;
	}

	/**
	 * Replaces the five HTML-special characters &, <, >, " and ' with entities. Every other char
	 * is copied as is.
	 */
	private static String escapeHtml(String str) {
		if (str == null) {
			return null;
		}

		StringBuffer html = new StringBuffer();
		char[] noCodes = str.toCharArray();

		for (int i = 0; i < noCodes.length; i++) {
			if (noCodes[i] == '&') {
				html.append("&amp;");
			} else if (noCodes[i] == '<') {
				html.append("&lt;");
			} else if (noCodes[i] == '>') {
				html.append("&gt;");
			} else if (noCodes[i] == '\"') {
				html.append("&quot;");
			} else if (noCodes[i] == '\'') {
				html.append("&#039;");
			} else {
				html.append(noCodes[i]);
			}
		}

		return html.toString();
	}

	/**
	 * StringTokenizer skips empty tokens, so runs of newlines collapse into one and "<br>" follows
	 * every line, the last one too. For example, "a\n\nb" gives "a<br>b<br>".
	 */
	private static String newlinesToBr(String str) {
		String lineBreak = "<br>";
		String source = str;
		String result = emptyString;
		StringTokenizer token = new StringTokenizer(source, "\n");

		while (token.hasMoreTokens()) {
			result += token.nextToken() + lineBreak;
		}

		return result;
	}

	/**
	 * Works like newlinesToBr, but joins the lines with the given lineBreak string.
	 */
	private static String newlinesToDelimiter(String str, String lineBreak) {
		String source = str;
		String result = emptyString;
		StringTokenizer token = new StringTokenizer(source, "\n");

		while (token.hasMoreTokens()) {
			result += token.nextToken() + lineBreak;
		}

		return result;
	}

	/**
	 * Decodes len bytes from offset, as returned by DailyLogWriter.copyRange, trims them and
	 * parses them as a long. Non-digit text makes Long.parseLong throw NumberFormatException,
	 * while a null array gives 0.
	 */
	private static long bytesRangeToLong(byte[] content, int offset, int len) {
		if (content == null)
			return 0;

		return Long.parseLong(trimToNull(bytesToEucKrString(DailyLogWriter.copyRange(content, offset, len))));
	}

	private static String bytesRangeToTrimmedString(byte[] content, int offset, int len) {
		return bytesToEucKrString(DailyLogWriter.copyRange(content, offset, len));
	}

	/**
	 * A null array gives an empty string, and an unsupported charset gives null.
	 */
	public static String bytesToEucKrString(byte[] content) {
		if (content == null)
			return emptyString;

		try {
			return new String(content, charsetName);
		} catch (UnsupportedEncodingException ue) {
			return null;
		}
	}

	/**
	 * Works like bytesRangeToLong, over the whole array.
	 */
	private static long bytesToLong(byte[] content) {
		if (content == null)
			return 0;

		return Long.parseLong(trimToNull(bytesToEucKrString(content)));
	}

	public static String trimToEmpty(String input) {
		if (input == null) {
			return emptyString;
		}
		return input.trim();
	}

	private static boolean isEmpty(String str) {
		return (str == null || str.length() == 0);
	}

	private static String trimToNull(String input) {
		if (input == null) {
			return null;
		}
		return input.trim();
	}

	/**
	 * Gives false when either argument is null. Otherwise it does a plain substring test.
	 */
	private static boolean containsNonNull(String str, String searchStr) {
		if (str == null || searchStr == null) {			
			return false;
		}		
		return (str.indexOf(searchStr) >=0);
	}
	/**
	 * Gives false for any str that contains a dot, whatever searchStr is.
	 */
	private static boolean containsWithoutDot(String str, String searchStr) {
		if (str == null || searchStr == null) {			
			return false;
		}
		if(str.indexOf(".") ==-1) {
			return (str.indexOf(searchStr) >=0);
		}
		return false;
	}
	/**
	 * Strips every leading copy of dstChar, so "00120" with '0' gives "120" and "000" gives "".
	 */
	private static String trimLeadingChar(String str, char dstChar){
		String returnStr = str;
		
		if(str == null){
			return null;
		}

		while(returnStr.length() > 0 && dstChar == returnStr.charAt(0)){
			returnStr = returnStr.substring(1);
		}
		
		return returnStr;
	}
	

	/**
	 * Index i holds the uppercase hex digit for nibble value i.
	 */
	private static String[] hexDigits = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };
	
	/**
	 * Writes two uppercase hex digits per byte, high nibble first. The & 0x0f removes the sign
	 * bits that the shift spreads from a negative byte, so byte -1 gives "FF" and 0x2A gives "2A".
	 * b must not be null.
	 */
	public static String toHexString(byte[] b) {
		StringBuffer resultSb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			resultSb.append(hexDigits[(b[i] >> 4) & 0x0f]);
			resultSb.append(hexDigits[b[i] & 0x0f]);
		}
		return resultSb.toString();
	}

	/**
	 * True for null, for an empty string and for text made only of whitespace.
	 */
	private static boolean isBlank(String str) {
		int strLen;
		if (str == null || (strLen = str.length()) == 0) {
			return true;
		}
		for (int i = 0; i < strLen; i++) {
			if ((Character.isWhitespace(str.charAt(i)) == false)) {
				return false;
			}
		}
		return true;
	}

	private static boolean isNotBlank(String str) {
		int strLen;
		if (str == null || (strLen = str.length()) == 0) {
			return false;
		}
		for (int i = 0; i < strLen; i++) {
			if ((Character.isWhitespace(str.charAt(i)) == false)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The empty string passes, because the loop never runs. The same holds for the other
	 * character-class checks, except isNumeric.
	 */
	private static boolean isAlpha(String str) {
		if (str == null) {
			return false;
		}
		int sz = str.length();
		for (int i = 0; i < sz; i++) {
			if ((Character.isLetter(str.charAt(i)) == false)) {
				return false;
			}
		}
		return true;
	}

	private static boolean isAlphaOrSpace(String str) {
		if (str == null) {
			return false;
		}
		int sz = str.length();
		for (int i = 0; i < sz; i++) {
			if ((Character.isLetter(str.charAt(i)) == false) && (str.charAt(i) != ' ')) {
				return false;
			}
		}
		return true;
	}

	private static boolean isAlphanumeric(String str) {
		if (str == null) {
			return false;
		}
		int sz = str.length();
		for (int i = 0; i < sz; i++) {
			if ((Character.isLetterOrDigit(str.charAt(i)) == false)) {
				return false;
			}
		}
		return true;
	}

	private static boolean isAlphanumericOrSpace(String str) {
		if (str == null) {
			return false;
		}
		int sz = str.length();
		for (int i = 0; i < sz; i++) {
			if ((Character.isLetterOrDigit(str.charAt(i)) == false) && (str.charAt(i) != ' ')) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Unlike isNumericOrSpace, this returns false for the empty string. Character.isDigit also
	 * accepts non-ASCII Unicode digits.
	 */
	public static boolean isNumeric(String paramStr) {
		if (paramStr == null)
			return false;

		int len = paramStr.length();
		if (len == 0)
			return false;

		for (int i = 0; i < len; i++) {
			if ((Character.isDigit(paramStr.charAt(i)) == false)) {
				return false;
			}
		}

		return true;
	}

	private static boolean isNumericOrSpace(String str) {
		if (str == null) {
			return false;
		}
		int sz = str.length();
		for (int i = 0; i < sz; i++) {
			if ((Character.isDigit(str.charAt(i)) == false) && (str.charAt(i) != ' ')) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns false at the first char of str found in invalidChars. A null on either side counts
	 * as containing none.
	 */
	private static boolean containsNoneOf(String str, char[] invalidChars) {
		if (str == null || invalidChars == null) {
			return true;
		}
		int strSize = str.length();
		int validSize = invalidChars.length;
		for (int i = 0; i < strSize; i++) {
			char ch = str.charAt(i);
			for (int j = 0; j < validSize; j++) {
				if (invalidChars[j] == ch) {
					return false;
				}
			}
		}
		return true;
	}

	private static boolean containsNoneOfChars(String str, String invalidChars) {
		if (str == null || invalidChars == null) {
			return true;
		}
		return containsNoneOf(str, invalidChars.toCharArray());
	}

	/**
	 * Holds one cached run per char value, filled by repeatChar and kept for the life of the
	 * class.
	 */
	private static final String[] spaceCache = new String[65535];

	static {
		// Seeds the space entry with 64 spaces, so space padding of up to 64 chars never has to
		// grow.
		spaceCache[' '] = "                                                                "; // 64개(기본 탭*8로 8개의 공백문자를 표시한다면 8*8=64)
																											// 선언
	}

	/**
	 * A count of 0 or less gives "", and a count of 1 or an empty str gives str itself. Single
	 * chars up to maxCacheLength use the cache.
	 */
	private static String repeat(String str, int repeat) {

		if (repeat <= 0) {
			return "";
		}
		int inputLength = str.length();
		if (repeat == 1 || inputLength == 0) {
			return str;
		}
		if (inputLength == 1 && repeat <= maxCacheLength) { // 입력 길이가 1이고 repeat의 길이가 CACHE 길이보다
																												// 작을 경우
			return repeatChar(repeat, str.charAt(0));
		}

		// For two-char input, the loop fills pairs from the end: "ab" times 3 writes at index 4,
		// then 2, then 0, giving "ababab".
		int outputLength = inputLength * repeat;
		switch (inputLength) {
		case 1:
			char ch = str.charAt(0);
			char[] output1 = new char[outputLength];
			for (int i = repeat - 1; i >= 0; i--) {
				output1[i] = ch;
			}
			return new String(output1);
		case 2:
			char ch0 = str.charAt(0);
			char ch1 = str.charAt(1);
			char[] output2 = new char[outputLength];
			for (int i = repeat * 2 - 2; i >= 0; i--, i--) {
				output2[i] = ch0;
				output2[i + 1] = ch1;
			}
			return new String(output2);
		default:
			StringBuffer buf = new StringBuffer(outputLength);
			for (int i = 0; i < repeat; i++) {
				buf.append(str);
			}
			return buf.toString();
		}
	}

	/**
	 * Doubles the cached run until it holds at least repeat chars, stores the longer run back and
	 * returns a prefix. For example, 100 spaces grows the 64-space entry to 128 and returns the
	 * first 100.
	 */
	private static String repeatChar(int repeat, char ch) {
		String buf = spaceCache[ch];

		if (buf == null) {
			buf = String.valueOf(ch);
		}

		while (buf.length() < repeat) {
			buf = buf.concat(buf);
		}
		spaceCache[ch] = buf;

		return buf.substring(0, repeat);
	}

	private static String leftPad(String str, int size) {
		return leftPadChar(str, size, ' ');
	}

	/**
	 * Pads on the left to size chars. A null str stays null, and text already size chars or longer
	 * comes back unchanged.
	 */
	private static String leftPadChar(String str, int size, char padChar) {
		if (str == null) {
			return null;
		}
		int charsToPad = size - str.length();
		if (charsToPad <= 0) { // 왼쪽에 패딩할 내용이 없는 경우
			return str;
		}
		// Pads longer than maxCacheLength go to leftPadString, which builds them directly and
		// never calls back here for them.
		if (charsToPad > maxCacheLength) { // 8192 보다 패드할 문자열의 길이가 클 경우
			return leftPadString(str, size, String.valueOf(padChar));
		}

		return (repeatChar(charsToPad, padChar)).concat(str);
	}

	/**
	 * A null or empty padStr counts as one space. A pad string that is too long is cut, and one
	 * that is too short is repeated: "ab" padded to 5 with "xy" gives "xyaab".
	 */
	public static String leftPadString(String str, int size, String padStr) {
		if (str == null) {
			return null;
		}
		if (isEmpty(padStr)) {
			padStr = " ";
		}
		int padLength = padStr.length();
		int strLength = str.length();
		int pads = size - strLength;
		if (pads <= 0) { // returns original String when possible
			return str;
		}
		if (padLength == 1 && pads <= maxCacheLength) {
			return leftPadChar(str, size, padStr.charAt(0));
		}

		if (pads == padLength) {
			return padStr.concat(str);
		} else if (pads < padLength) {
			return padStr.substring(0, pads).concat(str);
		} else {
			char[] padding = new char[pads];
			char[] padChars = padStr.toCharArray();
			for (int i = 0; i < pads; i++) {
				padding[i] = padChars[i % padLength];
			}
			return new String(padding).concat(str);
		}
	}

	/**
	 * Returns text unchanged when it or searchString is null or empty.
	 */
	public static String removeAll(String text, String searchString) {
		if (isEmpty(text) || isEmpty(searchString)) {
			return text;
		}
		return replaceLimited(text, searchString, emptyString, -1);
	}

	private static String replaceAll(String text, String searchString, String replacement) {
		return replaceLimited(text, searchString, replacement, -1);
	}
	
	/**
	 * Replaces at most limit matches, left to right and without overlaps, since the search resumes
	 * after each match. "aXbXcX" with "X", "-" and limit 2 gives "a-b-cX". Because the limit is
	 * decremented before the test, 0 and -1 never reach zero and so mean no limit.
	 */
	private static String replaceLimited(String text, String searchStr, String replacementStr, int limit) {
		if (text == null || isEmpty(searchStr) || replacementStr == null) {
			return text;
		}

		StringBuffer newDoc = new StringBuffer(text.length());
		int start = 0;
		int end = 0;
		while ((end = text.indexOf(searchStr, start)) != -1) {
			newDoc.append(text.substring(start, end)).append(replacementStr);
			start = end + searchStr.length();
			if (--limit == 0) {
				break;
			}
		}
		newDoc.append(text.substring(start));
		return newDoc.toString();
	}

	private static String rightPad(String str, int size) {
		return rightPadChar(str, size, ' ');
	}

	/**
	 * Works like leftPadChar, but appends the padding.
	 */
	private static String rightPadChar(String str, int size, char padChar) {
		if (str == null) {
			return null;
		}
		int charsToPad = size - str.length();
		if (charsToPad <= 0) {
			return str;
		}
		if (charsToPad > maxCacheLength) {
			return rightPadString(str, size, String.valueOf(padChar));
		}
		return str.concat(repeatChar(charsToPad, padChar));
	}

	/**
	 * Works like leftPadString, but appends the cut or repeated pad after str.
	 */
	private static String rightPadString(String str, int size, String padStr) {
		if (str == null) {
			return null;
		}
		if (isEmpty(padStr)) {
			padStr = " ";
		}
		int padLength = padStr.length();
		int strLength = str.length();
		int pads = size - strLength;
		if (pads <= 0) {
			return str;
		}
		if (padLength == 1 && pads <= maxCacheLength) {
			return rightPadChar(str, size, padStr.charAt(0));
		}

		if (pads == padLength) {
			return str.concat(padStr);
		} else if (pads < padLength) {
			return str.concat(padStr.substring(0, pads));
		} else {
			char[] padding = new char[pads];
			char[] padChars = padStr.toCharArray();
			for (int i = 0; i < pads; i++) {
				padding[i] = padChars[i % padLength];
			}
			return str.concat(new String(padding));
		}
	}

	/**
	 * Consecutive, leading and trailing delimiters each produce an empty token. For example,
	 * "a,,b," split on "," gives ["a", "", "b", ""]. A multi-char delim is a set of single
	 * delimiter chars, not a substring. At most numTokens tokens are made, the last keeping the
	 * rest of the string: "k=a=b" with 2 gives ["k", "a=b"]. A numTokens below 1 means no limit.
	 */
	public static String[] tokenize(String str, String delim, int numTokens, boolean allowEmptyTokens) {

		// A null input gives null, and an empty input gives an empty array, not one empty token.
		if (str == null) {
			return null;
		}
		int strLen = str.length();
		if (strLen == 0) {
			return new String[0];
		}
		
		List tokens = new ArrayList();
		
		// Counts the token about to be finished, so the numTokens-th delimiter ends the split.
		int tokenCnt = 1;

		int position = 0; // current position in the input string
		int start = 0; // starting point of the current token
		boolean match = false; // Flag is set when a token character matches one
								// of the delimiters.
		boolean lastMatch = false; // Flag indicates whether the last character
									// processed was a delimiter.

		if (delim == null) { // Tokenize on whitespace.
			while (position < strLen) {
				if (Character.isWhitespace(str.charAt(position))) {
					lastMatch = true;
					if (tokenCnt++ == numTokens) {
						// Jumping to the end makes the substring below take the rest of the
						// string. Clearing lastMatch stops the final add from running again, with
						// start then past the end.
						position = strLen;
						lastMatch = false;
					}
					tokens.add(str.substring(start, position));
					match = false;
					start = ++position;
				} else {
					lastMatch = false;
					match = true;
					position++;
				}
			}
		} else if (delim.length() == 1) { // Optimize 1 character case
			char delimiter = delim.charAt(0);
			while (position < strLen) {
				if (str.charAt(position) == delimiter) {
					lastMatch = true;
					if (tokenCnt++ == numTokens) {
						position = strLen;
						lastMatch = false;
					}
					tokens.add(str.substring(start, position));
					match = false;
					start = ++position;
				} else {
					lastMatch = false;
					match = true;
					position++;
				}
			}
		} else { // Tokenize on chars in delim string
			while (position < strLen) {
				if (delim.indexOf(str.charAt(position)) >= 0) {
					lastMatch = true;
					if (tokenCnt++ == numTokens) {
						position = strLen;
						lastMatch = false;
					}
					tokens.add(str.substring(start, position));
					match = false;
					start = ++position;
				} else {
					lastMatch = false;
					match = true;
					position++;
				}
			}
		}
		// Adds the last token. lastMatch alone covers a trailing delimiter, which yields an empty
		// final token.
		if (match || lastMatch) {
			tokens.add(str.substring(start, position));
		}
		return (String[]) tokens.toArray(new String[tokens.size()]);
	}

	/**
	 * Splits like tokenize with no token limit. Empty tokens are kept, and a null delim splits on
	 * whitespace.
	 */
	public static String[] tokenizeByChars(String str, String delim) {

		if (str == null) {
			return null;
		}
		int strLen = str.length();
		if (strLen == 0) {
			return new String[0];
		}
		
		List tokens = new ArrayList();
		
		int tokenCnt = 1;

		int position = 0; // current position in the input string
		int start = 0; // starting point of the current token
		boolean match = false; // Flag is set when a token character matches one
								// of the delimiters.
		boolean lastMatch = false; // Flag indicates whether the last character
									// processed was a delimiter.

		if (delim == null) { // Tokenize on whitespace.
			while (position < strLen) {
				if (Character.isWhitespace(str.charAt(position))) {
					lastMatch = true;
					if (tokenCnt++ == -1) {
						position = strLen;
						lastMatch = false;
					}
					tokens.add(str.substring(start, position));
					match = false;
					start = ++position;
				} else {
					lastMatch = false;
					match = true;
					position++;
				}
			}
		} else if (delim.length() == 1) { // Optimize 1 character case
			char delimiter = delim.charAt(0);
			while (position < strLen) {
				if (str.charAt(position) == delimiter) {
					lastMatch = true;
					if (tokenCnt++ == -1) {
						position = strLen;
						lastMatch = false;
					}
					tokens.add(str.substring(start, position));
					match = false;
					start = ++position;
				} else {
					lastMatch = false;
					match = true;
					position++;
				}
			}
		} else { // Tokenize on chars in delim string
			while (position < strLen) {
				if (delim.indexOf(str.charAt(position)) >= 0) {
					lastMatch = true;
					if (tokenCnt++ == -1) {
						position = strLen;
						lastMatch = false;
					}
					tokens.add(str.substring(start, position));
					match = false;
					start = ++position;
				} else {
					lastMatch = false;
					match = true;
					position++;
				}
			}
		}
		if (lastMatch || match) {
			tokens.add(str.substring(start, position));
		}
		return (String[]) tokens.toArray(new String[tokens.size()]);
	}

	/**
	 * Groups digits in threes with no decimals: 1234567 gives "1,234,567", and 0 gives "0".
	 */
	private static DecimalFormat numberFormat = new DecimalFormat("###,##0");

	private static String formatNumber(int number) {
		return numberFormat.format(number);
	}

	private static String formatNumber(long number) {
		return numberFormat.format(number);
	}

	/**
	 * Throws NumberFormatException for text that is not a plain integer, including text with
	 * commas.
	 */
	private static String formatNumberString(String numberStr) {
		long number = Long.parseLong(numberStr);
		return numberFormat.format(number);
	}

	/**
	 * A missing property gives an empty string instead of null.
	 */
	private static String getSystemProperty(String key) {
		if (System.getProperty(key) == null)
			return emptyString;
		return System.getProperty(key);
	}

	private static String trimNullSafe(String input) {
		if (input == null) {
			return emptyString;
		}
		return input.trim();
	}

	private static String[] splitByChar(String str, char separatorChar) {
		return splitByCharKeepEmpty(str, separatorChar, false);
	}

	/**
	 * Without keepEmptyTokens, empty tokens are dropped: "a,,b," gives ["a","b"]. With
	 * keepEmptyTokens the result is ["a","","b",""], and "," gives ["",""].
	 */
	private static String[] splitByCharKeepEmpty(String str, char separatorChar, boolean keepEmptyTokens) {
		if (str == null) {
			return null;
		}
		int len = str.length();
		if (len == 0) {
			return emptyArray;
		}
		List list = new ArrayList();
		int i = 0, start = 0;
		boolean match = false;
		// Records that the last char read was a separator, so a trailing separator still adds one
		// empty final token when empty tokens are kept.
		boolean lastTokenHasStartSeperatorChar = false;
		while (i < len) {
			if (str.charAt(i) == separatorChar) {
				if (match || keepEmptyTokens) {
					list.add(str.substring(start, i));
					match = false;
					lastTokenHasStartSeperatorChar = true;
				}
				start = ++i;
				continue;
			}
			lastTokenHasStartSeperatorChar = false;
			match = true;
			i++;
		}
		if (match || (keepEmptyTokens && lastTokenHasStartSeperatorChar)) {
			list.add(str.substring(start, i));
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	private static String replaceChar(String str, char searchChar, char replaceChar) {
		if (str == null) {
			return null;
		}
		return str.replace(searchChar, replaceChar);
	}
	/**
	 * Always splits on '=' and keeps empty tokens, so "k==v" gives ["k","","v"].
	 */
	public static String[] splitOnEquals(String str, char separatorChar) {
		return splitByCharKeepEmpty(str, '=', true);
	}

	/**
	 * URL-decodes in charsetName. Text with no escapes comes back unchanged, and so does text whose
	 * escapes are malformed.
	 */
	public static String decode(String str) {
		try {
			// Plus signs also become spaces, so "a+b" gives "a b".
			return java.net.URLDecoder.decode(str, charsetName);
		} catch (Exception e) {
			return str;
		}
	}
}
