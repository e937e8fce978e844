/*
 * Runs a fixed series of sample calls against a payment client: logger setup, a card-number
 * masking demo on a string built in place, notification decryption, three approval requests (card,
 * account, virtual account), one management request, and parsing of a sample response. Host, port,
 * key directory and log directory are held in static fields, which main may overwrite from the
 * command line before any sample runs, so every sample sees the same settings. Each request sample
 * builds its own client, initialises it, fills keyed items through integer handles, links items
 * under a header, runs the request, and prints res_cd and res_msg from the client.
 */
import com.zendero.EasyPayClient;
import com.zendero.common.DailyLogWriter;
import com.zendero.common.LoggerFactory;
import com.zendero.common.Util;
import com.zendero.common.util.StringUtils;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Only main creates an instance, and it is used to carry encryptedNoti into decryptNoti; the other
 * samples are static.
 */
public final class EasyPayTest {

    // 테스트가 될 EasyPay 서버 정보를 설정한다.
    private static String  serverHost = "pg-test.example";
    /**
     * Kept as a String because it is passed straight to easypay_setenv_init together with
     * serverHost.
     */
    private static String  serverPort = "80";

    /**
     * Default key directory; the third command-line argument replaces it when four or five
     * arguments are given.
     */
    private static String    keyDir = "/user/pgbackoffice/jspdoc/WEB-INF/key";
    /**
     * initLogger appends the platform file separator, so "D:/logs" becomes "D:/logs/" on Unix-like
     * systems and "D:/logs\" on Windows.
     */
    private static String    logDir = "D:/logs";

    /**
     * Only the three approval requests pass this; decryptNoti and sendMgmtRequest call the
     * four-argument easypay_setenv_init without it.
     */
    private static int     logLevel = 1;

    /**
     * Sent as the first argument of every easypay_run call, and no command-line argument changes
     * it.
     */
    private static String    mallId = "";

    private        String    pendingData;
    private        String    extraData;
    /**
     * Shared by all samples: the approval requests write it into order_data, and every easypay_run
     * call, including the management request, receives it as its third argument.
     */
    private static String        orderNo = "O1234567890";
    /**
     * Starts empty and is set only when main gets exactly five arguments; decryptNoti decrypts
     * whatever it holds at that point.
     */
    private        String    encryptedNoti = "";


    // 업무에서 사용하는 log파일 초기화
    private static void initLogger() {
        String fd  = logDir + java.lang.System.getProperty("file.separator");
        // The writer is kept only in this local variable, so it serves only the single log entry
        // below.
        final DailyLogWriter logger = LoggerFactory.getLogger("kicc", fd, "easypayclient");

        // 빈 문자열 파싱 시 발생하는 예외를 로그에 기록
        try {
            // Integer.parseInt on an empty string always throws NumberFormatException, so the
            // catch block runs on every call and writes one exception entry.
            Integer.parseInt("");
        } catch(Exception e) {
            logger.logException(e);
            return;
        }
    }


    private static void reserved() {
        return;
    }


    /**
     * Looks for a card_no=value field in a string built from empty values and Util separators, and
     * prints the string before and after the value is replaced by Util.maskCardNumber's result.
     */
    private static void printMaskedCardLog() {
        String cc  = "";
        String kv  = "";
        String s = cc + Util.FILE_SEPARATOR + kv + Util.FILE_SEPARATOR + ""
                + Util.FILE_SEPARATOR  + Util.GROUP_SEPARATOR + Util.RECORD_SEPARATOR + ""
                + Util.GROUP_SEPARATOR + Util.RECORD_SEPARATOR;

        String separator  = "=";
        String cardNoKey = "card_no";
        // Only a match at index 1 or later is handled: -1 (absent) and 0 (the string starts with
        // card_no) both skip the block.
        int startIdx = s.indexOf(cardNoKey);

        try {
            if(startIdx > 0) {
                String rest = s.substring(s.indexOf(cardNoKey));
                int fieldLen = rest.indexOf(Util.FILE_SEPARATOR);
                // If no separator follows the match, fieldLen is -1 and substring throws. The
                // catch below then returns without output, and it does the same if token has fewer
                // than two elements.
                String field = s.substring(startIdx, startIdx + fieldLen);

                String[] token = StringUtils.splitOnEquals(field, separator.charAt(0));

                StringUtils.trimToEmpty(token[1]);
                token[1].getBytes();

                String maskedCardNo = Util.maskCardNumber(token[1]);

                System.out.println(s);

                String orgCardField = cardNoKey + separator + token[1];
                String maskedCardField = cardNoKey + separator + maskedCardNo;

                // Prints the whole string with the original card_no=value replaced by card_no=
                // plus the masked value, followed by the offsets, the raw field and both tokens.
                System.out.println(s.replaceAll(orgCardField, maskedCardField));
                System.out.println(startIdx + "/" + fieldLen);
                System.out.println(s.substring(startIdx, startIdx + fieldLen));
                System.out.println(token[0] + "/" + token[1]);
                System.out.println();
            }
        } catch(Exception e) {
            return;
        }
    }


    /**
     * Creates a new client with empty host and port, so only the key and log directories are
     * supplied. It then decrypts the encryptedNoti field and prints the client's response data.
     */
    private void decryptNoti() {
        String encData = encryptedNoti;

        EasyPayClient easyPay = null;
        easyPay = new EasyPayClient();

        easyPay.easypay_setenv_init("", "", keyDir, logDir);
        easyPay.decryptNotiMsg(encData);

        // The whole response object is converted with toString and printed under a res_cd= label.
        String  resData = easyPay.getEasypayResData().toString();

        System.out.println("res_cd=" + resData);
    }


    /**
     * Card approval sample. BouncyCastle is registered at the start of each approval method; calls
     * after the first have no effect, because Security.addProvider returns -1 when a provider of
     * that name is already installed.
     */
    private static void requestCardPayment()
    {
        // Cipher를 BC Provider를 이용할 수 있도록 설정한다.
        Security.addProvider(new BouncyCastleProvider());

        EasyPayClient  easyPay = null;
        int         tradeData;

        easyPay = new EasyPayClient();
        // This five-argument init, then easypay_reqdata_init, must run before any item call,
        // because every later call acts on this client's request.
        easyPay.easypay_setenv_init(serverHost, serverPort, keyDir, logDir, logLevel);
        easyPay.easypay_reqdata_init();

        // easypay_item returns an int handle. pay_data's handle f_header is the parent into which
        // the common and card items are linked through easypay_deli_rs.
        int f_header = easyPay.easypay_item("pay_data");

        tradeData  = easyPay.easypay_item("order_data");

        // Each easypay_deli_us call stores one key/value pair in the item whose handle is passed
        // as the first argument.
        easyPay.easypay_deli_us(tradeData, "user_type", "1");
        easyPay.easypay_deli_us(tradeData, "order_no", orderNo);
        easyPay.easypay_deli_us(tradeData, "memb_user_no", "1");
        easyPay.easypay_deli_us(tradeData, "user_id", "");
        easyPay.easypay_deli_us(tradeData, "user_nm", "");
        easyPay.easypay_deli_us(tradeData, "user_mail", "");
        easyPay.easypay_deli_us(tradeData, "user_phone1", "");
        easyPay.easypay_deli_us(tradeData, "user_phone2", "1");
        easyPay.easypay_deli_us(tradeData, "user_addr", "1");
        easyPay.easypay_deli_us(tradeData, "product_type", "1");
        easyPay.easypay_deli_us(tradeData, "product_nm", "");
        easyPay.easypay_deli_us(tradeData, "product_amt", "1004");

        int f_common = easyPay.easypay_item("common");

        easyPay.easypay_deli_us(f_common, "", "1004");
        easyPay.easypay_deli_us(f_common, "currency", "00");
        easyPay.easypay_deli_us(f_common, "client_ip", "");
        easyPay.easypay_deli_us(f_common, "escrow_yn", "");
        easyPay.easypay_deli_us(f_common, "complex_yn", "");

        // Links the finished common item under f_header; the card item is linked the same way
        // after it.
        easyPay.easypay_deli_rs(f_header, f_common);

        int f_card = easyPay.easypay_item("card");

        easyPay.easypay_deli_us(f_card, "card_txtype", "20");
        easyPay.easypay_deli_us(f_card, "req_type", "0");
        easyPay.easypay_deli_us(f_card, "", "1004");
        easyPay.easypay_deli_us(f_card, "noint", "00");
        easyPay.easypay_deli_us(f_card, "cert_type", "0");
        easyPay.easypay_deli_us(f_card, "", "@");

        easyPay.easypay_deli_us(f_card, "card_no", "");         // 카드번호
        easyPay.easypay_deli_us(f_card, "expire_date", "4912");
        easyPay.easypay_deli_us(f_card, "install_period", "00");
        easyPay.easypay_deli_us(f_card, "password", "11");
        easyPay.easypay_deli_us(f_card, "auth_value", "123456");

        easyPay.easypay_deli_us(f_card, "user_type", "0");

        easyPay.easypay_deli_us(f_card, "", "");

        easyPay.easypay_deli_us(f_card, "", "05");


        easyPay.easypay_deli_rs(f_header, f_card);

        // Sends the assembled request. res_cd and res_msg are read from the client's public fields
        // only after this returns.
        easyPay.easypay_run(mallId, "", orderNo);


        // 응답 메시지 처리
        String res_cd  = easyPay.res_cd;
        String res_msg = easyPay.res_msg;

        System.out.println("res_cd=[" + res_cd + "]" + "+res_msg=[" + res_msg + "]");
    }

    /**
     * Same sequence as requestCardPayment, with an acnt item in place of the card item; order_data
     * and common carry identical values.
     */
    private static void requestAccountPayment()
    {
        // Cipher를 BC Provider를 이용할 수 있도록 설정한다.
        Security.addProvider(new BouncyCastleProvider());

        EasyPayClient  easyPay = null;

        int         tradeData;

        easyPay = new EasyPayClient();
        easyPay.easypay_setenv_init(serverHost, serverPort, keyDir, logDir, logLevel);
        easyPay.easypay_reqdata_init();

        int f_header = easyPay.easypay_item("pay_data");

        tradeData  = easyPay.easypay_item("order_data");

        easyPay.easypay_deli_us(tradeData, "user_type", "1");
        easyPay.easypay_deli_us(tradeData, "order_no", orderNo);
        easyPay.easypay_deli_us(tradeData, "memb_user_no", "1");
        easyPay.easypay_deli_us(tradeData, "user_id", "");
        easyPay.easypay_deli_us(tradeData, "user_nm", "");
        easyPay.easypay_deli_us(tradeData, "user_mail", "");
        easyPay.easypay_deli_us(tradeData, "user_phone1", "");
        easyPay.easypay_deli_us(tradeData, "user_phone2", "1");
        easyPay.easypay_deli_us(tradeData, "user_addr", "1");
        easyPay.easypay_deli_us(tradeData, "product_type", "1");
        easyPay.easypay_deli_us(tradeData, "product_nm", "");
        easyPay.easypay_deli_us(tradeData, "product_amt", "1004");

        int f_common = easyPay.easypay_item("common");

        easyPay.easypay_deli_us(f_common, "", "1004");
        easyPay.easypay_deli_us(f_common, "currency", "00");
        easyPay.easypay_deli_us(f_common, "client_ip", "");
        easyPay.easypay_deli_us(f_common, "escrow_yn", "");
        easyPay.easypay_deli_us(f_common, "complex_yn", "");

        easyPay.easypay_deli_rs(f_header, f_common);

        int f_acnt = easyPay.easypay_item("acnt");

        easyPay.easypay_deli_us(f_acnt, "acnt_txtype", "20");

        easyPay.easypay_deli_us(f_acnt, "bank_cd", "020");

        easyPay.easypay_deli_us(f_acnt, "", "1004");

        easyPay.easypay_deli_us(f_acnt, "account_no", "1234567890123");

        easyPay.easypay_deli_us(f_acnt, "account_nm", "");
        easyPay.easypay_deli_us(f_acnt, "resident_no", "");

        easyPay.easypay_deli_us(f_acnt, "cash_yn", "0");
        easyPay.easypay_deli_us(f_acnt, "cash_issue_type", "01");
        easyPay.easypay_deli_us(f_acnt, "cash_auth_type", "3");
        easyPay.easypay_deli_us(f_acnt, "cash_auth_value", "01012345678");

        easyPay.easypay_deli_us(f_acnt, "kftc_signdata", "");

        // The acnt item is linked under the header after common, in the same order as the card
        // sample.
        easyPay.easypay_deli_rs(f_header, f_acnt);

        easyPay.easypay_run(mallId, "", orderNo);


        // 응답 메시지 처리
        String res_cd  = easyPay.res_cd;
        String res_msg = easyPay.res_msg;

        System.out.println("res_cd=[" + res_cd + "]" + "+res_msg=[" + res_msg + "]");
    }

    /**
     * Virtual-account variant: order_data fields are "1" where the other samples leave them empty,
     * and the vacct item sends vacct_txtype "10" where the other two send "20".
     */
    private static void requestVirtualAccount()
    {
        // Cipher를 BC Provider를 이용할 수 있도록 설정한다.
        Security.addProvider(new BouncyCastleProvider());

        EasyPayClient  easyPay = null;

        int         tradeData;

        easyPay = new EasyPayClient();
        easyPay.easypay_setenv_init(serverHost, serverPort, keyDir, logDir, logLevel);
        easyPay.easypay_reqdata_init();

        int f_header = easyPay.easypay_item("pay_data");

        tradeData  = easyPay.easypay_item("order_data");

        easyPay.easypay_deli_us(tradeData, "user_type", "1");
        easyPay.easypay_deli_us(tradeData, "order_no", orderNo);
        easyPay.easypay_deli_us(tradeData, "memb_user_no", "1");
        easyPay.easypay_deli_us(tradeData, "user_id", "1");
        easyPay.easypay_deli_us(tradeData, "user_nm", "1");
        easyPay.easypay_deli_us(tradeData, "user_mail", "1");
        easyPay.easypay_deli_us(tradeData, "user_phone1", "1");
        easyPay.easypay_deli_us(tradeData, "user_phone2", "1");
        easyPay.easypay_deli_us(tradeData, "user_addr", "1");
        easyPay.easypay_deli_us(tradeData, "product_type", "1");
        easyPay.easypay_deli_us(tradeData, "product_nm", "1");
        easyPay.easypay_deli_us(tradeData, "product_amt", "1004");

        int f_common = easyPay.easypay_item("common");

        easyPay.easypay_deli_us(f_common, "", "1004");
        easyPay.easypay_deli_us(f_common, "currency", "00");
        easyPay.easypay_deli_us(f_common, "client_ip", "");
        easyPay.easypay_deli_us(f_common, "escrow_yn", "");
        easyPay.easypay_deli_us(f_common, "complex_yn", "");

        easyPay.easypay_deli_rs(f_header, f_common);

        int f_vacct = easyPay.easypay_item("vacct");

        easyPay.easypay_deli_us(f_vacct, "vacct_txtype", "10");

        easyPay.easypay_deli_us(f_vacct, "bank_cd", "020");

        easyPay.easypay_deli_us(f_vacct, "vacct_amt", "1004");

        easyPay.easypay_deli_us(f_vacct, "cash_yn", "0");

        easyPay.easypay_deli_us(f_vacct, "expire_date", "");
        easyPay.easypay_deli_us(f_vacct, "expire_time", "");

        easyPay.easypay_deli_rs(f_header, f_vacct);

        easyPay.easypay_run(mallId, "", orderNo);


        // 응답 메시지 처리
        String res_cd  = easyPay.res_cd;
        String res_msg = easyPay.res_msg;

        System.out.println("res_cd=[" + res_cd + "]" + "+res_msg=[" + res_msg + "]");
    }

    /**
     * Management request: fills a single mgr_data item with tran_cd, org_cno and requester fields,
     * then runs it without easypay_deli_rs because no child item is built.
     */
    private static void sendMgmtRequest()
    {
        String    tran_cd                = "10";
        String    org_cno                = "12345678901234567890";
        String    req_ip                = "";
        String    req_id                = "test-shop";
        String    opt                    = "테스트입니다.";

        EasyPayClient  easyPay = null;

        easyPay = new EasyPayClient();
        // Four-argument init, so no log level is passed, unlike the approval samples.
        easyPay.easypay_setenv_init(serverHost, serverPort, keyDir, logDir);
        easyPay.easypay_reqdata_init();

        int f_header = easyPay.easypay_item("mgr_data");

        easyPay.easypay_deli_us(f_header, "mgr_txtype", tran_cd);

        easyPay.easypay_deli_us(f_header, "", org_cno);


        easyPay.easypay_deli_us(f_header, "req_ip", req_ip);
        easyPay.easypay_deli_us(f_header, "req_id", req_id);

        easyPay.easypay_deli_us(f_header, "", opt);

        // Uses the same mallId and orderNo as the approval samples.
        easyPay.easypay_run(mallId, "", orderNo);
        String res_cd  = easyPay.res_cd;
        String res_msg = easyPay.res_msg;

        System.out.println("res_cd=[" + res_cd + "]" + "+res_msg=[" + res_msg + "]");
    }

    /**
     * Parses a response string built in place, without a client. It splits the string on
     * FILE_SEPARATOR, splits each piece on "=" into at most two parts, and prints the key with
     * StringUtils.decode applied to the value.
     */
    private static void printResponse()
    {
        String resData = "res_cd=0000" + Util.FILE_SEPARATOR + "";
        String sep2    = "=";

        String[] token = StringUtils.tokenizeByChars(resData, Util.FILE_SEPARATOR);

        for(int i = 0; i < token.length; i++) {
            String[] data  = StringUtils.tokenize(token[i], sep2, 2, true);
            // Pieces that yield fewer than two parts are skipped, not indexed.
            if(data.length >= 2) {
                System.out.println("key=" + data[0] + "/value=" + StringUtils.decode(data[1]));
            }
        }
    }

    // 인자 4개 또는 5개: serverHost, serverPort, keyDir, logDir, 노티 전문. 각 샘플을 한 번씩 실행한다.
    public static void main(String[] args)
    {
        EasyPayTest test = new EasyPayTest();
        // With four or five arguments the connection and path settings are replaced; with any
        // other count the defaults stay. Example: "h 443 /k /l" sets all four and leaves
        // encryptedNoti empty, and a fifth argument "X" also sets encryptedNoti to "X".
        if(args.length == 4 || args.length == 5) {
            serverHost = args[0];
            serverPort = args[1];
            keyDir     = args[2];
            logDir     = args[3];
        }
        if(args.length == 5) test.encryptedNoti = args[4];

        // The samples run in this fixed order after the settings are applied. main catches
        // nothing, so an exception thrown from a later sample stops the ones after it.
        initLogger();
        printMaskedCardLog();
        test.decryptNoti();
        requestCardPayment();
        requestAccountPayment();
        requestVirtualAccount();
        sendMgmtRequest();
        printResponse();
    }
}
