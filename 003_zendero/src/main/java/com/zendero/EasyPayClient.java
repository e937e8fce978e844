/*
 * Builds a payment request from named items, encrypts it with a fresh random session key and IV,
 * sends it through Util.send, and parses the separator-delimited reply into resultMap plus the
 * public res_cd and res_msg fields. The expected order is easypay_setenv_init, then easypay_item
 * with the easypay_deli_* methods to fill items, then easypay_run, then reading results with
 * easypay_get_res or getEasypayResData. decryptNotiMsg takes a different path: it decrypts an
 * incoming notification with the key directory and feeds the same response parser. Every error
 * path produces an "res_cd=M114" style string that is parsed like a server reply.
 */
package com.zendero;

import com.zendero.common.Util;
import com.zendero.common.DailyLogWriter;
import com.zendero.common.LoggerFactory;
import com.zendero.common.params.ParamMap;
import com.zendero.common.params.ParamTable;
import com.zendero.common.util.RandomUtil;
import com.zendero.common.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;

public class EasyPayClient {	
	/**
	 * Joins a name to its value in every pair, both when request items are built and when
	 * responses are split.
	 */
	private static String separator	= "=";
	/**
	 * Set only by easypay_setenv_init; while false, easypay_run produces an M114 result instead of
	 * sending.
	 */
	private	boolean	initialized	= false; 	//init 초기화
	private	String serverUrl	= "";
	private	String serverPort	= "";
	private	String keyDir		= "";						//업체 키 파일 경로
	private	String homeDir		= "";						//연동 Home 디렉토리를 지정
	/**
	 * Controls logging: above 0 logs the received message, above 1 also logs the request data, and
	 * 99 also logs the key directory and keys.
	 */
	private	int	 logLevel		= 0;				   		//로그 레벨
	private	String mallId		= "";						//가맹점 Id
	private	String trCd			= "";						//거래 구분
	private	String orderNo		= "";						//주문번호
	private	String sndKey		= "";						//암호화키
	private	String encData		= ""; 						//Request 전문
	private	String traceNo		= "";						//추적번호
	private	int	 itemCount		= 0;						//Item Set
	private	String payData		= "";						//결제 data							
	private	String orderData	= "";						//주문 data							
	private	String escrowData	= "";						//에스크로 data						
	private	String mgrData		= "";						//관리 data							
	private	String cashData		= "";						//현금영수증 data						
	private	String mallData		= "";						//쇼핑몰 data							
	private String regData      = "";						// 카드등록 data
	
	//Request item / Response data
	private	String[][] items;
	/**
	 * Created once in the constructor and only added to, so a later response overwrites keys of
	 * the same name and keeps the others.
	 */
	private ParamTable	resultMap;
	
	//COMMON RETURN DATA RESPONSE DATA	
	public	String res_cd		= "";			
	public	String res_msg		= "";			
	
	/**
	 * Stays null until easypay_setenv_init creates it, so the logging methods and sendRequest need
	 * that call first.
	 */
	public DailyLogWriter logger	= null;

	/**
	 * Only resultMap is allocated here; items stays unallocated until easypay_reqdata_init runs
	 * from easypay_setenv_init.
	 */
	public EasyPayClient(){
		initialized		= false; 					
		serverUrl			= "";						
		serverPort	    = ""; 						
		keyDir			= "";						
		homeDir			= "";						
		mallId			= "";						
		trCd			= "";						
		orderNo			= "";						
		sndKey			= "";						
		encData			= ""; 						
		traceNo			= "";						
		itemCount		= 0;						
		payData			= "";						
		orderData		= "";						
		escrowData		= "";						
		mgrData			= "";						
		cashData		= "";						
		mallData		= "";						
		regData	        = "";						
		res_cd			= "";			
		res_msg			= "";			
		resultMap      = new ParamTable();
		
	}
	
	/**	업체 환경 설정
	 * @param serverUrl 	::
	 * @param serverPort	::
	 * @param keyDir		::키 파일이 있는 경로
	 * @param homeDir		:: 로그 파일 생성 위치
	 * @param logLevel		:: 로그 레벨
	 */
	public	void easypay_setenv_init(String serverUrl,String serverPort,String keyDir,String homeDir,int logLevel){
		initialized		= true;			
		this.serverUrl		= serverUrl;	   
		this.serverPort		= serverPort;	   
		this.keyDir			= keyDir;		   
		this.homeDir		= homeDir;		   
		this.logLevel		= logLevel;		
		// Calling init again therefore discards any items built before it.
		easypay_reqdata_init();		
		logger = LoggerFactory.getLogger("kicc", this.homeDir + System.getProperty("file.separator"), "easypayclient");
	}
	
	/**
	 * loglevel을 포함하지 않은 경우 초기화 (로그 레벨 0)
	 */
	public	void easypay_setenv_init(String serverUrl,String serverPort,String keyDir,String homeDir){
		this.easypay_setenv_init(serverUrl,serverPort,keyDir,homeDir,0);
	}

	/** item 초기화 
	 * 
	 */
	public	void easypay_reqdata_init(){
		try{			
			// Blank strings let equals and the append methods work on every row without null
			// checks; the fixed size caps a request at 15 distinct item names.
			items = new String[15][2];
			for(int i=0;i<15;i++){
				items[i][0]	= "";
				items[i][1]	= "";
			}
			itemCount		= 0;						
			encData			= ""; 						
			// Clearing these makes the next send build and encrypt fresh data and a fresh snd_key
			// instead of reusing values from easypay_encdata_set.
			sndKey			= "";					
		}catch(Exception ex){
			 printStackTrace(ex);
			 res_cd		= "M114";
			 res_msg	= "연동 모듈 실행 오류" + ex.toString();
		}
	}
	
	
	/** item 이름으로 인덱스를 찾고, 없으면 새 item으로 추가
	 * @param fld		:: item 이름
	 * @return			:: item 인덱스
	 */
	public	int easypay_item(String fld){ 
		int i = 0;
		// Scans only the used rows. With "pay_data" and "order_data" stored, "order_data" returns
		// 1, while "mgr_data" is stored at row 2 and returns 2.
		for (i=0;i<itemCount && !(items[i][0].equals(fld));i++);
		if (i==itemCount){
			items[i][0]=fld;
			itemCount++;
		}
		return i;
	}
	
	/** STRING Add Data
	 * @param itemIndex		:: item 인덱스
	 * @param pl			:: field명
	 * @param data			:: field DATA
	 */
	public	void	easypay_deli_us(int itemIndex,String pl,String data){
		// Null or empty values are dropped, so no bare "name=" pair is written.
		if (data == null || data.length() == 0){
			return;
		}
		// For example, pl "amt" and data "1000" append "amt=1000" followed by the unit separator.
		items[itemIndex][1] = items[itemIndex][1] + pl + separator + data + Util.UNIT_SEPARATOR;
	}
	/**
	 * Nests row v_cnt as a whole "name=value" inside row itemIndex, ending with a record
	 * separator; the no_rs variant adds no separator, and the gs variant ends a plain pair with a
	 * group separator.
	 */
	public	void	easypay_deli_rs(int itemIndex,int v_cnt){		
		items[itemIndex][1] = items[itemIndex][1] + items[v_cnt][0] + separator + items[v_cnt][1]+Util.RECORD_SEPARATOR;
	}
	public	void	easypay_deli_no_rs(int itemIndex,int v_cnt){		
		items[itemIndex][1] = items[itemIndex][1] + items[v_cnt][0] + separator + items[v_cnt][1];
	}	
	public	void	easypay_deli_gs(int itemIndex,String pl,String data){
		if (data == null || data.length() == 0){
			return;
		}
		items[itemIndex][1] = items[itemIndex][1] + pl + separator + data + Util.GROUP_SEPARATOR;		
	}
	
	
	/** 암호화된 통신 Data를 SET
	 * @param enc_data		:: 암호화된 Data
	 * @param snd_key		:: 암호화 키 
	 */
	public	void	easypay_encdata_set(String enc_data ,String	snd_key){		//암호화된 통신 Data를 SET		
		// A non-empty preset makes sendRequest skip building and encrypting the items and reuse
		// this data and key.
		encData = enc_data;
		sndKey	= snd_key;
	}	
	
	/** 전문 파싱 
	 * @param noti_message	:: 노티메세지
	 */
	public	void	decryptNotiMsg(String noti_message){
		
		// Messages shorter than 150 bytes in the platform charset are rejected with M114 before
		// any parsing.
		byte chkStrByteArr[] = noti_message.getBytes();
		if(chkStrByteArr.length < 150){
			res_cd	= "M114";
			res_msg = "전문길이 오류";
			return;
		}
		
		byte[] data_parse1 = DailyLogWriter.copyRange(chkStrByteArr, 1, 18);
		byte[] encData = DailyLogWriter.copyRange(chkStrByteArr, 19, chkStrByteArr.length-19);
		
		String message = new String(data_parse1);
		// The leading segment only tags the log lines; the remainder is decrypted with the key
		// directory material.
		String dataString = Util.decrypt(keyDir,encData);
		String logStart = "[" + message + "] START - encdata=[";
		String logEnd = "[" + message + "] END   - resdata=[";
		logger.log(logStart+new String(encData)+"]");
		
		parseResponse(dataString);
		
		logger.log(logEnd+ dataString +"]");
				
	}
	
	/**
	 * @param data 응답 SET
	 */
	private void parseResponse(String data){
		String arrData[] = 	null;
		String arrRet[] =	null;
		
		// Splits on the unit separator, then each piece into name and value. For example,
		// "res_cd=0000" stores res_cd with the decoded value; pieces yielding fewer than two
		// tokens are ignored.
		arrData = StringUtils.tokenizeByChars(data,Util.UNIT_SEPARATOR);
		for(int i=0 ;i<arrData.length;i++){
			arrRet = StringUtils.tokenize(arrData[i],separator,2,true);	
			if(arrRet.length >= 2){
				resultMap.put(arrRet[0], StringUtils.decode(arrRet[1]));
				// The two common codes are mirrored into public fields so callers can check them
				// without the map.
				if(arrRet[0].equals("res_cd")){
					res_cd	= StringUtils.decode(arrRet[1]);
				}
				if(arrRet[0].equals("res_msg")){
					res_msg = StringUtils.decode(arrRet[1]);
				}
				
			}
				
		}
	}
	
	public	void	easypay_run(String mall_id, String tr_cd, String order_no){ 				
		String	res_data = null; 
		
		if(initialized){			
			mallId	 	= mall_id;
			trCd	 	= tr_cd;
			orderNo  	= order_no;
			// Each section becomes "name=value" or an empty string when no item of that name
			// exists.
			mgrData    	= easypay_set_data("mgr_data");
			cashData    = easypay_set_data("cash_data");
			mallData    = easypay_set_data("mall_data");
			regData     = easypay_set_data("reg_data");
			payData     = easypay_set_data("pay_data");
			orderData   = easypay_set_data("order_data");
			escrowData  = easypay_set_data("escrow_data");
			res_data 	= sendRequest(); 
		} else{
			// The synthetic error goes through parseResponse like a real reply, so callers read
			// res_cd the same way in every case.
			res_data	= "res_cd" + separator + "M114" + Util.UNIT_SEPARATOR;
			res_data	= res_data + "res_msg" + separator + "연동 모듈 실행 오류";	
		}
		// A null result is replaced so that parseResponse always receives text.
		if(res_data == null){
			res_data	= "res_cd" + separator + "M114" + Util.UNIT_SEPARATOR;
			res_data	= res_data + "res_msg" + separator + "결과 DATA 오류";				 
		}
		parseResponse(res_data);
	}
	
	/** item 이름으로 "이름=값" 형태의 데이터를 추출
	 * @param fld		:: item 이름
	 * @return			:: "이름=값", 없으면 빈 문자열
	 */
	public	String easypay_set_data(String fld){ 
		// Scans all 15 rows rather than only itemCount.
		for (int i=0;i<15;i++){
			if (items[i][0].equals(fld)){
				return fld+separator+items[i][1];
			}
		}
		return "";
	}
	
	/** 
	 * @return 결과를 리턴
	 */
	private String sendRequest(){
		
		String socketMessage	= "";
		
		byte[] sessionKey = null;
		byte[] sessionIv  = null;
		ParamMap easypayParam = new ParamMap();	
	
		// Once set, traceNo remains in the field, so later runs on this client reuse it unless
		// easypay_set_trace_no replaces it.
		if (traceNo == null || "".equals(traceNo)){
			// Without a preset trace number, one is built as mallId plus random letters and digits
			// to a total of 19 characters. A mallId longer than 19 characters gives a negative count
			// to RandomUtil.randomAlphanumeric.
			traceNo = mallId + RandomUtil.randomAlphanumeric(19 - mallId.length());
		}
		logger.log( "[" + traceNo + "]" + " START - mall_id=[" + mallId + "]" + "+tr_cd=[" + trCd + "]+order_no=[" + orderNo + "]");
		
		if (logLevel == 99) logger.log( "[" + traceNo + "]" + " >>>>> - easypay_keydir=[" + keyDir + "]");
		
		// The key directory is checked before any cryptography; the returned error string is
		// parsed by easypay_run.
		if (keyDir == null){
			return "res_cd" + separator + "M114"+Util.UNIT_SEPARATOR + "res_msg"+ separator + "Key 디렉토리 경로를 확인하세요.!!" ;
		}else{
			File fKey = new File(keyDir);
			if (!fKey.isDirectory()){ 
				return "res_cd" + separator + "M114"+Util.UNIT_SEPARATOR + "res_msg" + separator + "Key 디렉토리 존재하지 않습니다.!!" ;
			}
		}

		try
		{			
			// A new 16-byte key and IV are generated for every send.
			sessionKey	= RandomUtil.nextBytes(16);
			sessionIv	= RandomUtil.nextBytes(16);
			
			if(sndKey ==null || "".equals(sndKey)){
				// The session key and IV are encrypted with key-directory material, but only when
				// no key was preset.
				sndKey		= new String(Util.encryptSessionKey(sessionKey, sessionIv, this.keyDir,logger));
			}

			if (encData ==null || "".equals(encData)){
				// Sections go in the fixed order reg, pay, order, escrow, mgr, cash, mall, each
				// followed by a file separator, and empty sections are skipped. With only pay and
				// order set, the result is "pay_data=…" FS "order_data=…" FS.
				StringBuffer reqData = new StringBuffer();
				
				if(regData != null && !"".equals(regData))
					reqData.append(regData + Util.FILE_SEPARATOR);
				if(payData != null && !"".equals(payData))
					reqData.append(payData + Util.FILE_SEPARATOR);	    
				if(orderData != null && !"".equals(orderData))
					reqData.append(orderData + Util.FILE_SEPARATOR);
				if(escrowData != null && !"".equals(escrowData))
					reqData.append(escrowData + Util.FILE_SEPARATOR);	    
				if(mgrData != null && !"".equals(mgrData))
					reqData.append(mgrData + Util.FILE_SEPARATOR);
				if(cashData != null && !"".equals(cashData))
					reqData.append(cashData + Util.FILE_SEPARATOR);
				if(mallData != null && !"".equals(mallData))
					reqData.append(mallData + Util.FILE_SEPARATOR);
				
				if(logLevel > 1){
					logger.log( "[" + traceNo + "]" + " DATA  - " + Util.formatForLog(reqData.toString(),logLevel));
				}
				encData  = Util.encrypt(sessionKey, sessionIv, reqData.toString());
			}

			easypayParam.put("session_key", sessionKey);		//session_key
			easypayParam.put("session_iv", sessionIv);		    //session_iv
			easypayParam.put("tr_cd", trCd);					//거래구분
			easypayParam.put("easypay_serverurl", serverUrl);	//서버 Url
			easypayParam.put("easypay_serverport", serverPort);	//서버 Port
			easypayParam.put("trace_no", traceNo);				//추적번호
			easypayParam.put("mall_id", mallId);				//가맹점ID
			easypayParam.put("snd_key", sndKey);				//암호화 key
			// rcv_key is recomputed from the same session key and IV on every send, even when
			// snd_key was preset.
			easypayParam.put("rcv_key", new String(Util.encryptSessionKey(sessionKey, sessionIv, this.keyDir,logger)));		//암호화 key
			easypayParam.put("enc_data", "encrypt_data"+ separator + encData);			//암호화된 Data

			if (logLevel == 99){
				logger.log( "[" + traceNo + "]"+ " >>>>> - snd_key=[" + sndKey+ "]");
				logger.log( "[" + traceNo + "]"+ " >>>>> - rcv_key=[" + easypayParam.get("rcv_key") + "]");
				logger.log( "[" + traceNo + "]"+ " >>>>> - enc_data=[" + encData + "]");
			}
			
			// The getters validate the timeout strings and replace unusable ones with defaults
			// before they are passed to Util.send.
			easypayParam.put("conn_timeout", getConnectTimeout());
			easypayParam.put("read_timeout", getReadTimeout());
			
			socketMessage =Util.send(easypayParam,logger);
	
			if(logLevel > 0){
				logger.log( "[" + traceNo + "]"+ " RECV  - "+Util.formatForLog(socketMessage,logLevel));
			}			
			logger.log( "[" + traceNo + "]"+ " ENDED :mall_id=[" + mallId + "]" + "+tr_cd=[" + trCd + "]+order_no=[" + orderNo + "]");
		
		}
		catch (Exception ex){
			 logger.logException(ex);
			 // Any exception during encryption or sending becomes an M114 reply string instead of
			 // propagating to the caller.
			 socketMessage	= "res_cd" + separator + "M114" + Util.UNIT_SEPARATOR + "res_msg" + separator + "Exception 오류가 발생되었습니다.!!" ;
		}
		
		return socketMessage;
		
	}

	
		
	
	/** Exception 처리 
	 * @param ex		:: Exception
	 * @return			:: 스택 트레이스를 스트링 타입으로 리턴
	 */
	public	String getStackTrace(Throwable ex){
		// A null throwable yields an empty string.
		if (ex == null) return "";
		ByteArrayOutputStream bytearrOut	= new ByteArrayOutputStream();
		PrintWriter out						= new PrintWriter(bytearrOut);
		ex.printStackTrace(out);
		// PrintWriter buffers its output, so without the flush the byte stream could still be
		// empty.
		out.flush();
		return bytearrOut.toString();		
	}

	public ParamTable getEasypayResData(){
		return resultMap;
	}
	
	/**
	 * @param fld	:: 응답 field명
	 * @return 결과를 리턴
	 */
	public String easypay_get_res(String fld){
		// Values from earlier runs remain readable here unless a later response overwrote them.
		return this.resultMap.getString(fld);
	}	
				
	
	/**
	 * 로그 출력
	 */			
    public void println(String string) {
        logger.log(string);
    }
	
	/**
	 * Exception 로그 출력
	 */
    public void printStackTrace(Throwable throwable) {
        logger.logException(throwable);
    }
    
	/**
	 * 추적번호 설정
	 */
    public void easypay_set_trace_no(String traceNo) {    	
    	// Setting this before easypay_run replaces the generated mallId-based trace number.
    	this.traceNo = traceNo;
    }

	public String getConnectTimeout() {
		// Null, empty or non-integer values fall back to "5000", which is written back into the
		// field; for example, "abc" becomes "5000".
		if(connectTimeout == null || "".equals(connectTimeout)){
			connectTimeout = "5000";
		}	
		
		try{
			Integer.parseInt(connectTimeout);
		}catch(Exception e){
			connectTimeout = "5000";
		}
		
		return connectTimeout;
	}
	
	private String connectTimeout;

	public void setConnectTimeout(String connectTimeout) {
		this.connectTimeout = connectTimeout;
	}	

	public String getReadTimeout() {
		// Same rule with "25000" as the default; for example, "3s" fails parsing and becomes
		// "25000".
		if(readTimeout == null|| "".equals(readTimeout)){
			readTimeout = "25000";
		}
		
		try{
			Integer.parseInt(readTimeout);
		}catch(Exception e){
			readTimeout = "25000";
		}
		
		return readTimeout;
	}

	public void setReadTimeout(String readTimeout) {
		this.readTimeout = readTimeout;
	}

	private String readTimeout;
}
