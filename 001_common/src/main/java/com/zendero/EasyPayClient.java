/*
 * Builds an encrypted payment request, sends it and parses the reply into a result table. A caller
 * first runs easypay_setenv_init to store server and key settings and create the logger. It then
 * registers named sections with easypay_item and fills them with the easypay_deli_* appenders.
 * easypay_run serialises those sections, and buildRequest encrypts them under a fresh session key
 * and hands them to Util.sendPaymentRequest. Server replies and locally built error strings both
 * pass through parseResponse, which fills resData, res_cd and res_msg for easypay_get_res and
 * getEasypayResData. decryptNotiMsg sends an incoming encrypted message through the same parser.
 */
package com.zendero;

import com.zendero.common.DailyLogWriter;
import com.zendero.common.LoggerFactory;
import com.zendero.common.Util;
import com.zendero.common.params.ParamMap;
import com.zendero.common.params.ParamTable;
import com.zendero.common.util.RandomUtil;
import com.zendero.common.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.util.Hashtable;

public class EasyPayClient
{
  /**
   * Joins each key to its value in request sections, and splits reply fields apart again in
   * parseResponse.
   */
  private static char EQUALS_SIGN = '=';

  /**
   * Set only by easypay_setenv_init; easypay_run builds no request while this is false.
   */
  private boolean initialized = false;
  private String serverUrl = "";
  private String serverPort = "";
  private String keyDir = "";
  private String logDir = "";
  private int logLevel = 0;
  private String mallId = "";
  private String trCode = "";
  private String orderNo = "";
  private String sndKey = "";
  private String encData = "";
  /**
   * When empty, buildRequest generates a trace number; easypay_set_trace_no presets one.
   * easypay_reqdata_init does not clear it, so a later run on the same instance reuses it.
   */
  private String traceNo = "";
  private int itemCount = 0;

  private String payData = "";
  private String orderData = "";
  private String escrowData = "";
  private String mgrData = "";
  private String cashData = "";
  private String mallData = "";
  private String regData = "";

  /**
   * Fifteen rows of {section name, accumulated body}; rows at or past itemCount hold empty
   * strings.
   */
  private String[][] dataTable;
  /**
   * Accumulates across calls: keys in a later reply overwrite earlier ones, but keys missing from
   * that reply keep their old values.
   */
  private ParamTable resData;

  /**
   * Copied out of the parsed reply so callers can read the result code and message without a table
   * lookup.
   */
  public String res_cd = "";
  public String res_msg = "";


  public DailyLogWriter logger;

  /**
   * Both timeouts are stored as strings and checked only when their getters run.
   */
  private String connectTimeout;
  private String readTimeout;


  public EasyPayClient()
  {
    this.initialized = false;

    this.serverUrl = "";
    this.serverPort = "";
    this.keyDir = "";
    this.logDir = "";
    this.mallId = "";
    this.trCode = "";
    this.orderNo = "";
    this.sndKey = "";
    this.encData = "";
    this.traceNo = "";

    this.itemCount = 0;

    this.payData = "";
    this.orderData = "";
    this.escrowData = "";
    this.mgrData = "";
    this.cashData = "";
    this.mallData = "";
    this.regData = "";

    this.res_cd = "";
    this.res_msg = "";

    this.resData = new ParamTable();
  }

  /**
   * Must run before easypay_run or decryptNotiMsg, because it sets initialized and creates the
   * logger those methods write to.
   */
  public void easypay_setenv_init(String serverUrl, String serverPort, String keyDir, String logDir, int logLevel)
  {
    this.initialized = true;

    this.serverUrl = serverUrl;
    this.serverPort = serverPort;
    this.keyDir = keyDir;
    this.logDir = logDir;
    this.logLevel = logLevel;

    // Resets the section table, which easypay_set_data later scans during easypay_run.
    easypay_reqdata_init();
    this.logger = LoggerFactory.getLogger("kicc", this.logDir + System.getProperty("file.separator"), "easypayclient");
  }

  public void easypay_setenv_init(String serverUrl, String serverPort, String keyDir, String logDir)
  {
    easypay_setenv_init(serverUrl, serverPort, keyDir, logDir, 0);
  }

  /**
   * Clears every section and any preset encData and sndKey, so the next run re-derives them.
   * resData and traceNo are left as they are.
   */
  public void easypay_reqdata_init()
  {
    try
    {
      this.dataTable = new String[15][2];
      for (int i = 0; i < 15; i++) {
        this.dataTable[i][0] = "";
        this.dataTable[i][1] = "";
      }
      this.itemCount = 0;
      this.encData = "";
      this.sndKey = "";
    }
    catch (Exception e)
    {
      printStackTrace(e);
      this.res_cd = "M114";
      this.res_msg = new StringBuilder().append("연동 모듈 실행 오류").append(e.toString()).toString();
    }
  }

  /**
   * Linear search by name, returning the row of an existing section or claiming the next free row.
   * For example, "pay_data" gets 0, "order_data" gets 1, and "pay_data" again returns 0 without
   * adding a row.
   */
  public int easypay_item(String name)
  {
    int i = 0;
    while ((i < this.itemCount) && 
      (!this.dataTable[i][0].equals(name))) {
      i++;
    }
    if (i == this.itemCount)
    {
      this.dataTable[i][0] = name;
      this.itemCount += 1;
    }
    return i;
  }

  /**
   * Null or empty values are skipped, so no bare "key=" is written. For example, (0,"a","1") then
   * (0,"b","2") leave row 0 as a=1 US b=2 US, where US is Util.UNIT_SEPARATOR.
   */
  public void easypay_deli_us(int index, String key, String value)
  {
    if ((value == null) || (value.length() == 0)) {
      return;
    }
    this.dataTable[index][1] = new StringBuilder().append(this.dataTable[index][1]).append(key).append(EQUALS_SIGN).append(value).append(Util.UNIT_SEPARATOR).toString();
  }

  /**
   * Nests the source section into the target as name=body with no trailing separator; the source
   * row is unchanged.
   */
  public void easypay_deli_no_rs(int targetIndex, int sourceIndex)
  {
    this.dataTable[targetIndex][1] = new StringBuilder().append(this.dataTable[targetIndex][1]).append(this.dataTable[sourceIndex][0]).append(EQUALS_SIGN).append(this.dataTable[sourceIndex][1]).toString();
  }

  /**
   * Same nesting as easypay_deli_no_rs, but closed with Util.RECORD_SEPARATOR so several nested
   * sections can follow one another.
   */
  public void easypay_deli_rs(int targetIndex, int sourceIndex)
  {
    this.dataTable[targetIndex][1] = new StringBuilder().append(this.dataTable[targetIndex][1]).append(this.dataTable[sourceIndex][0]).append(EQUALS_SIGN).append(this.dataTable[sourceIndex][1]).append(Util.RECORD_SEPARATOR).toString();
  }

  /**
   * Like easypay_deli_us, but each pair ends with Util.GROUP_SEPARATOR; null or empty values are
   * skipped.
   */
  public void easypay_deli_gs(int index, String key, String value)
  {
    if ((value == null) || (value.length() == 0)) {
      return;
    }
    this.dataTable[index][1] = new StringBuilder().append(this.dataTable[index][1]).append(key).append(EQUALS_SIGN).append(value).append(Util.GROUP_SEPARATOR).toString();
  }

  /**
   * Non-empty values here take precedence over what buildRequest would derive, until
   * easypay_reqdata_init clears them.
   */
  public void easypay_encdata_set(String encData, String sndKey)
  {
    this.encData = encData;
    this.sndKey = sndKey;
  }

  /**
   * Uses the logger, so easypay_setenv_init must have run first.
   */
  public void decryptNotiMsg(String message)
  {
    byte[] messageBytes = message.getBytes();

    int length = messageBytes.length;

    // Messages shorter than 150 bytes in the default charset are rejected with M114, and nothing
    // is parsed.
    if (length < 150) {
      this.res_cd = "M114";
      this.res_msg = "전문길이 오류";
      return;
    }

    // The leading byte is skipped. The slice taken from offset 1 is logged as the trace, and the
    // bytes after offset 19 are the encrypted body.
    byte[] traceBytes = DailyLogWriter.copyRange(messageBytes, 1, 18);

    byte[] encryptedBytes = DailyLogWriter.copyRange(messageBytes, 19, messageBytes.length - 19);

    String trace = new String(traceBytes);

    // Decrypted with the keys under keyDir before the START line is logged.
    String responseData = Util.decryptResponse(this.keyDir, encryptedBytes);

    this.logger.log(new StringBuilder().append("[").append(trace).append("] START:encdata=[").append(new String(encryptedBytes)).append("]").toString());

    parseResponse(responseData);

    this.logger.log(new StringBuilder().append("[").append(trace).append("] END:resdata=[").append(responseData).append("]").toString());
  }

  /**
   * Splits on Util.UNIT_SEPARATOR and keeps only fields that split into exactly two parts. For
   * example, a=1 US res_cd=X puts a→1 and res_cd→X into resData and sets res_cd to X.
   */
  private void parseResponse(String response)
  {
    String[] fields = StringUtils.tokenizeByChars(response, Util.UNIT_SEPARATOR);
    for (int i = 0; i < fields.length; i++)
    {
      String[] pair;
      if ((pair = StringUtils.splitOnEquals(fields[i], EQUALS_SIGN)).length == 2)
      {
        this.resData.put(pair[0], StringUtils.decode(pair[1]));
        if (pair[0].equals("res_cd")) this.res_cd = StringUtils.decode(pair[1]);
        if (pair[0].equals("res_msg")) this.res_msg = StringUtils.decode(pair[1]);
      }
    }
  }

  public void easypay_run(String mallId, String trCode, String orderNo)
  {
    String response;
    if (this.initialized)
    {
      this.mallId = mallId;
      this.trCode = trCode;
      this.orderNo = orderNo;

      // Each section becomes "name=body", or "" when that name was never registered; buildRequest
      // leaves empty sections out.
      this.mgrData = easypay_set_data("mgr_data");
      this.cashData = easypay_set_data("cash_data");
      this.mallData = easypay_set_data("mall_data");
      this.regData = easypay_set_data("reg_data");
      this.payData = easypay_set_data("pay_data");
      this.orderData = easypay_set_data("order_data");
      this.escrowData = easypay_set_data("escrow_data");

      response = buildRequest();
    }
    else
    {
      // Error strings use the reply's key=value format, so parseResponse sets res_cd and res_msg
      // from them as it would from a server reply.
      response = new StringBuilder().append("res_cd=M114").append(Util.UNIT_SEPARATOR).append("res_msg=연동 모듈 실행 오류").toString();
    }

    if (response == null) response = new StringBuilder().append("res_cd=M114").append(Util.UNIT_SEPARATOR).append("res_msg=결과 DATA 오류").toString();
    parseResponse(response);
  }

  /**
   * Scans all 15 rows, not only the first itemCount, and returns the first row whose name matches.
   */
  public String easypay_set_data(String name)
  {
    for (int i = 0; i < 15; i++)
      if (this.dataTable[i][0].equals(name))
        return name + "=" + this.dataTable[i][1];
    return "";
  }

  private String buildRequest()
  {
    String response;

    ParamMap requestParams = new ParamMap();

    // Pads mallId with random alphanumerics to 19 characters; for example, an 8-character mall id
    // gets 11 random characters.
    if ((this.traceNo == null) || ("".equals(this.traceNo))) {
      this.traceNo = (this.mallId + RandomUtil.randomAlphanumeric(19 - this.mallId.length()));
    }

    this.logger.log(new StringBuilder().append("[").append(this.traceNo).append("] START:mall_id=[").append(this.mallId).append("]+tr_cd=[").append(this.trCode).append("]+order_no=[").append(this.orderNo).append("]").toString());
    // Level 99 also logs the key directory.
    if (this.logLevel == 99) {
      this.logger.log(new StringBuilder().append("[").append(this.traceNo).append("] >>>>> - easypay_keydir=[").append(this.keyDir).append("]").toString());
    }

    // Key-directory failures return an error string in reply form instead of throwing, so
    // easypay_run parses them as M114.
    if (this.keyDir == null)
    {
      return new StringBuilder().append("res_cd=M114").append(Util.UNIT_SEPARATOR).append("res_msg=Key 디렉토리 경로를 확인하세요.!!").toString();
    }

    if (!new File(this.keyDir).isDirectory())
    {
      return new StringBuilder().append("res_cd=M114").append(Util.UNIT_SEPARATOR).append("res_msg=Key 디렉토리 존재하지 않습니다.!!").toString();
    }

    try
    {
      // A fresh 16-byte random key and IV are created on every run. A preset encData or sndKey set
      // through easypay_encdata_set is kept as is, and is not re-encrypted with these.
      byte[] sessionKey = RandomUtil.nextBytes(16);
      byte[] sessionIv = RandomUtil.nextBytes(16);

      // Derived from this run's key and IV only when no sndKey was preset.
      if ((this.sndKey == null) || ("".equals(this.sndKey)))
        this.sndKey = new String(Util.encryptSessionKey(sessionKey, sessionIv, this.keyDir, this.logger));
      if ((this.encData == null) || ("".equals(this.encData)))
      {
        StringBuffer plainData = new StringBuffer();
        // Sections are written in the fixed order reg, pay, order, escrow, mgr, cash, mall, each
        // ending with Util.FILE_SEPARATOR; empty sections are left out.
        if ((this.regData != null) && (!"".equals(this.regData))) {
          plainData.append(this.regData + Util.FILE_SEPARATOR);
        }
        if ((this.payData != null) && (!"".equals(this.payData))) {
          plainData.append(this.payData + Util.FILE_SEPARATOR);
        }
        if ((this.orderData != null) && (!"".equals(this.orderData))) {
          plainData.append(this.orderData + Util.FILE_SEPARATOR);
        }
        if ((this.escrowData != null) && (!"".equals(this.escrowData))) {
          plainData.append(this.escrowData + Util.FILE_SEPARATOR);
        }
        if ((this.mgrData != null) && (!"".equals(this.mgrData))) {
          plainData.append(this.mgrData + Util.FILE_SEPARATOR);
        }
        if ((this.cashData != null) && (!"".equals(this.cashData))) {
          plainData.append(this.cashData + Util.FILE_SEPARATOR);
        }
        if ((this.mallData != null) && (!"".equals(this.mallData))) {
          plainData.append(this.mallData + Util.FILE_SEPARATOR);
        }
        // Plain data is logged, masked, only when logLevel is above 1.
        if (this.logLevel > 1) {
          this.logger.log(new StringBuilder().append("[").append(this.traceNo).append("] DATA  - ").append(Util.maskCardNumber(plainData.toString(), this.logLevel)).toString());
        }
        // Stored in the field, so the level-99 log and the enc_data parameter use the same
        // ciphertext.
        this.encData = Util.encryptMessage(sessionKey, sessionIv, plainData.toString());
      }

      requestParams.put("session_key", sessionKey);
      requestParams.put("session_iv", sessionIv);
      requestParams.put("tr_cd", this.trCode);
      requestParams.put("easypay_serverurl", this.serverUrl);
      requestParams.put("easypay_serverport", this.serverPort);
      requestParams.put("trace_no", this.traceNo);
      requestParams.put("mall_id", this.mallId);
      requestParams.put("snd_key", this.sndKey);
      // rcv_key comes from a second encryptSessionKey call on this run's key and IV, never from
      // sndKey, so it is fresh even when sndKey was preset.
      requestParams.put("rcv_key", new String(Util.encryptSessionKey(sessionKey, sessionIv, this.keyDir, this.logger)));
      requestParams.put("enc_data", new StringBuilder().append("encrypt_data=").append(this.encData).toString());

      if (this.logLevel == 99) {
        this.logger.log(new StringBuilder().append("[").append(this.traceNo).append("]>>>>>snd_key=[").append(this.sndKey).append("]").toString());
        this.logger.log(new StringBuilder().append("[").append(this.traceNo).append("]>>>>>rcv_key=[").append(requestParams.get("rcv_key")).append("]").toString());
        this.logger.log(new StringBuilder().append("[").append(this.traceNo).append("]>>>>>enc_data=[").append(this.encData).append("]").toString());
      }

      // The getters supply defaults for missing or non-numeric timeouts.
      requestParams.put("conn_timeout", getConnectTimeout());

      requestParams.put("read_timeout", getReadTimeout());

      response = Util.sendPaymentRequest(requestParams, this.logger);
      // The masked reply is logged only above level 0; the ENDED line is always written.
      if (this.logLevel > 0) this.logger.log(new StringBuilder().append("[").append(this.traceNo).append("] RECV  - ").append(Util.maskCardNumber(response, this.logLevel)).toString());
      this.logger.log(new StringBuilder().append("[").append(this.traceNo).append("] ENDED :mall_id=[").append(this.mallId).append("]+tr_cd=[").append(this.trCode).append("]+order_no=[").append(this.orderNo).append("]").toString());
    }
    catch (Exception e)
    {
      // Any exception from encryption or sending becomes an M114 reply string, so easypay_run
      // never receives an exception from here.
      this.logger.logException(e);

      response = new StringBuilder().append("res_cd=M114").append(Util.UNIT_SEPARATOR).append("res_msg=Exception 오류가 발생되었습니다.!!").toString();
    }

    return response;
  }

  /**
   * Returns "" for null; otherwise the printed trace, decoded with the platform default charset.
   */
  public String getStackTrace(Throwable throwable)
  {
    if (throwable == null) {
      return "";
    }
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    PrintWriter writer = new PrintWriter(stream);
    throwable.printStackTrace(writer);
    writer.flush();

    return stream.toString();
  }

  public Hashtable getEasypayResData()
  {
    // Returns the live table, not a copy, so later runs keep changing what callers hold.
    return this.resData;
  }

  public String easypay_get_res(String name)
  {
    ParamTable table = this.resData;
    String key = name;
    ParamTable alias = table;

    return table.getString(key);
  }

  public void println(String message)
  {
    this.logger.log(message);
  }

  public void printStackTrace(Throwable throwable)
  {
    this.logger.logException(throwable);
  }

  public void easypay_set_trace_no(String traceNo)
  {
    this.traceNo = traceNo;
  }

  /**
   * Empty, null or non-integer values fall back to "5000" and are written back to the field; for
   * example, "abc" becomes "5000" and "3000" is kept.
   */
  public String getConnectTimeout()
  {
    if ((this.connectTimeout == null) || ("".equals(this.connectTimeout))) {
      this.connectTimeout = "5000";
    }

    try
    {
      Integer.parseInt(this.connectTimeout);
    } catch (Exception e) {
      this.connectTimeout = "5000";
    }

    return this.connectTimeout;
  }

  public void setConnectTimeout(String connectTimeout) {
    this.connectTimeout = connectTimeout;
  }

  /**
   * Same checks as getConnectTimeout, with a default of "25000".
   */
  public String getReadTimeout() {
    if ((this.readTimeout == null) || ("".equals(this.readTimeout))) {
      this.readTimeout = "25000";
    }

    try
    {
      Integer.parseInt(this.readTimeout);
    } catch (Exception e) {
      this.readTimeout = "25000";
    }

    return this.readTimeout;
  }

  public void setReadTimeout(String readTimeout) {
    this.readTimeout = readTimeout;
  }
}
