/*
 * Static text helpers, of which only formatDate is public. They convert between "yyyyMMddHHmmss"
 * and dashed or Korean date forms, pad fields by their KSC5601 byte width, and render bytes and
 * MD5 or SHA-1 digests as hex or Base64. One shared "yyyyMMddHHmmss" SimpleDateFormat is locked on
 * every use, while the pattern-specific methods create their own formatter per call.
 */
package com.zendero.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import java.util.Base64;

public final class TextUtils
{
  private static final String CHARSET = "UTF-8";
  /**
   * SimpleDateFormat is not thread-safe, so every method that uses this shared instance locks on
   * it.
   */
  private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
  private static int counter = 0;

  private static String currentTimestamp()
  {
    synchronized (timestampFormat)
    {
      return timestampFormat.format(new Date());
    }
  }

  private static String formatTimestamp(Date date)
  {
    synchronized (timestampFormat)
    {
      return timestampFormat.format(date);
    }
  }

  private static String formatNow(String pattern)
  {
    return new SimpleDateFormat(pattern).format(new Date());
  }

  /**
   * A new formatter is created on each call, so no locking is needed.
   */
  public static String formatDate(Date date, String pattern)
  {
    return new SimpleDateFormat(pattern).format(date);
  }

  private static String minutesAgoTimestamp(int minutes)
  {
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
    // The offset is computed in int milliseconds; for example, 5 minutes gives 300000 ms before
    // now.
    return format.format(new Date(new Date().getTime() - minutes * 60 * 1000));
  }

  /**
   * Returns null when the text cannot be parsed.
   */
  private static Date parseTimestamp(String value)
  {
    synchronized (timestampFormat)
    {
      try
      {
        return timestampFormat.parse(value);
      }
      catch (Exception e)
      {
        return null;
      }
    }
  }

  private static Date parseDate(String value, String pattern)
  {
    SimpleDateFormat format = new SimpleDateFormat(pattern);
    try
    {
      return format.parse(value);
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * Reads characters 0-4 as the year, 4-6 as the month and 6-8 as the day; input shorter than 8
   * characters throws.
   */
  private static String toKoreanDate(String value)
  {
    return value.substring(0, 4) + "년 " + value.substring(4, 6) + "월" + value.substring(6, 8) + "일";
  }

  /**
   * Inserts separators into a 14-character compact timestamp; shorter input throws inside the try
   * and is returned unchanged.
   */
  private static String toDateTime(String value)
  {
    try
    {
      return value.substring(0, 4) + "-" + value.substring(4, 6) + "-" + value.substring(6, 8) + " " + value.substring(8, 10) + ":" + value.substring(10, 12) + ":" + value.substring(12, 14);
    }
    catch (Exception e)
    {
    }

    return value;
  }

  
  /**
   * Picks digits from the fixed positions of a "yyyy-MM-dd HH:mm:ss" string, dropping separators.
   * On failure, input shorter than 15 characters is returned whole; longer input falls through to
   * characters 1 to 13.
   */
  private static String toCompactTimestamp(String value)
  {
    try
    {
      return value.substring(0, 4) + value.substring(5, 7) + value.substring(8, 10) + value.substring(11, 13) + value.substring(14, 16) + value.substring(17, 19);
    }
    catch (Exception e)
    {
      if (value.length() < 15) {
        return value;
      }
    }

    return value.substring(1, 14);
  }

  /**
   * Returns null for null input. Each byte becomes two lowercase hex digits, high nibble first;
   * the & 0xF drops sign extension, so byte -1 gives "ff".
   */
  private static String toHex(byte[] bytes)
  {
    StringBuffer buffer = new StringBuffer();
    char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    if (bytes == null)
      return null;
    for (byte b : bytes)
    {
      buffer.append(hexDigits[(b >> 4 & 0xF)]);
      buffer.append(hexDigits[(b & 0xF)]);
    }

    return buffer.toString();
  }

  /**
   * Hashes the default-charset bytes into a 32-character lowercase hex string; returns null if MD5
   * is unavailable.
   */
  private static String md5Hex(String value)
  {
    MessageDigest digest;
    try
    {
      digest = MessageDigest.getInstance("MD5");
    }
    catch (NoSuchAlgorithmException e)
    {
      return null;
    }

    digest.update(value.getBytes());

    byte[] hash = digest.digest();

    StringBuffer buffer = new StringBuffer();
    char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    if (hash == null)
      return null;
    for (byte b : hash)
    {
      buffer.append(hexDigits[(b >> 4 & 0xF)]);
      buffer.append(hexDigits[(b & 0xF)]);
    }

    return buffer.toString();
  }

  /**
   * Trims the value, then returns it whole if it has at most maxBytes characters. Longer values
   * are decoded from the first maxBytes bytes of their default-charset encoding.
   */
  private static String truncateToBytes(String value, int maxBytes)
  {
    String result;
    String trimmed = value.trim();
    byte[] bytes = trimmed.getBytes();
    if (trimmed.length() <= maxBytes) {
      result = trimmed;
    } else {
      result = new String(bytes, 0, maxBytes);

      if (result.length() == 0) {
        result = new String(bytes, 0, maxBytes - 1);
      }
    }
    return result;
  }

  /**
   * Returns "" when count is zero or negative.
   */
  private static String repeat(int count, String value)
  {
    StringBuffer buffer = new StringBuffer();

    for (int i = 0; i < count; i++)
      buffer.append(value);
    return buffer.toString();
  }

  
  /**
   * Padding is width minus the KSC5601 byte length of the truncated value, but the original value
   * is returned. "ACS" appends spaces and any other align prepends them; for example, width 5 and
   * "ab" give "ab   " or "   ab".
   */
  private static String padSpaces(int width, String value, String align)
  {
    int padding = width - byteLength(truncateToBytes(value, width));
    StringBuffer buffer = new StringBuffer();

    for (int j = 0; j < padding; j++) {
      buffer.append(" ");
    }

    if (align.equals("ACS")) {
      return value + buffer.toString();
    }
    return buffer.toString() + value;
  }

  /**
   * Appends padText once per missing byte, so multi-character padText can exceed width. For
   * example, width 4, "1" and "0" give "1000" with "ACS" and "0001" otherwise.
   */
  private static String padWith(int width, String value, String align, String padText)
  {
    int padding = width - byteLength(truncateToBytes(value, width));
    StringBuffer buffer = new StringBuffer();

    for (int j = 0; j < padding; j++) {
      buffer.append(padText);
    }

    if (align.equals("ACS")) {
      return value + buffer.toString();
    }
    return buffer.toString() + value;
  }

 
  /**
   * Hangul syllables count two bytes and ASCII one. After the round trip, characters KSC5601
   * cannot encode count as one replacement byte. Returns 0 after printing any exception.
   */
  private static int byteLength(String value)
  {
    int length = 0;
    try
    {
      value = new String(value.getBytes("KSC5601"), "KSC5601");

      length = value.getBytes("KSC5601").length;
    }
    catch (Exception e)
    {
      System.out.println(new StringBuilder().append("[exp]=[").append(e.toString()).append("]").toString());
    }

    return length;
  }

  /**
   * Copies count bytes starting at offset; an out-of-range request throws from arraycopy.
   */
  private static byte[] copyRange(byte[] bytes, int offset, int count)
  {
    byte[] range = new byte[count];

    System.arraycopy(bytes, offset, range, 0, count);

    return range;
  }

  private static String bytesRangeToUtf8(byte[] bytes, int offset, int count)
  {
    byte[] range = new byte[count];

    System.arraycopy(bytes, offset, range, 0, count);

    return bytesToUtf8(range);
  }

 
  /**
   * Null input gives ""; other input is decoded as UTF-8.
   */
  private static String bytesToUtf8(byte[] bytes)
  {
    if (bytes == null) {
      return "";
    }
    try
    {
      return new String(bytes, "UTF-8");
    }
    catch (UnsupportedEncodingException e) {
    }
    return null;
  }

  /**
   * A 20-byte SHA-1 hash of the default-charset bytes encodes to 28 Base64 characters. The
   * exception is printed and then rethrown.
   */
  private static String sha1Base64(String value) throws NoSuchAlgorithmException
  {
    try
    {
      MessageDigest digest;
      (digest = MessageDigest.getInstance("SHA-1")).update(value.getBytes());
      byte[] hash = digest.digest();

      Base64.Encoder encoder = Base64.getMimeEncoder();
      // The MIME encoder breaks only lines longer than 76 chars and adds none at the end.
      return encoder.encodeToString(hash).trim();
    }
    catch (Exception e)
    {
      System.out.println(new StringBuffer("Sha1-1 exception: ").append(e).toString());
      throw e;
    }
  }

 
  /**
   * A 16-byte MD5 hash encodes to 24 Base64 characters, below the MIME line length, so no line
   * break is added.
   */
  private static String md5Base64(String value) throws NoSuchAlgorithmException
  {
    try
    {
      MessageDigest digest;
      (digest = MessageDigest.getInstance("MD5")).update(value.getBytes());
      byte[] hash = digest.digest();

      Base64.Encoder encoder = Base64.getMimeEncoder();

      return encoder.encodeToString(hash).trim();
    }
    catch (Exception e)
    {
      System.out.println(new StringBuffer("MD5 exception: ").append(e).toString());
      throw e;
    }
  }
}
