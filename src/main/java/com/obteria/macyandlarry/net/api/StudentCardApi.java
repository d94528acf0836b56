/*
 * Static calls to the card platform, each passed to CardPlatformRequest.post with its own URL
 * resource and a small parameter map from params. The parser is chosen by reply type: IParser.RAW
 * for text replies, JsonParser for CodeMessage or ClassPatternTimeResult, and JSON_OBJECT for the
 * number lists. The three number lists share getNumbers and setNumbers and differ only in the type
 * value they send. The replies arrive through the Volley listeners; none of these methods returns
 * a result.
 */
package com.obteria.macyandlarry.net.api;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.parser.JsonParser;
import com.obteria.macyandlarry.entity.ClassPatternTimeResult;
import com.obteria.macyandlarry.entity.CodeMessage;
import com.valrivel.common.http.parser.IParser;

import java.util.Map;

import org.json.JSONObject;

/**
 * 学生卡平台(天波以外的卡)：卡号的校验和绑定、卡上的手机号、通讯录、亲情号、紧急联系人，以及班级模式。
 * 号码表以 JSON 对象 {"手机号":"姓名",..} 收发，应答为 CardContactResult。
 */
public class StudentCardApi {

    /**
     * Values of the type parameter; they pick which list getNumbers and setNumbers address on the
     * shared number URLs.
     */
    private static final String TYPE_CONTACT = "contact";
    private static final String TYPE_FAMILY = "family";
    private static final String TYPE_SOS = "sos";

    /**
     * Pairs consecutive arguments into key-value entries; for example, ("a","1","b") gives {a=1},
     * dropping the trailing key.
     */
    private static Map<String, String> params(String... keyValues) {
        // If a key repeats, put keeps its last value.
        Map<String, String> map = new ArrayMap<>();
        // The bound i + 1 < length stops before a key that has no value, so there is no read past
        // the end of the array.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** 校验卡号：应答原文，{"card_id":".."}，或 {"error_code":n,"error_msg":".."} / {"error":{..}} */
    public static void checkCardNumber(Context context, String cardNo, Response.Listener<String> listener,
                                       Response.ErrorListener errorListener) {
        // RAW passes the reply text to the listener unparsed, because it may be either the card_id
        // object or one of the error forms.
        CardPlatformRequest.post(context, R.string.url_ecard_check, params("card_no", cardNo),
                IParser.RAW, listener, errorListener);
    }

    /** 把卡绑定到用户(家长)名下的学生：CodeMessage，code "1" 为成功 */
    public static void bindCard(Context context, String cardId, String userId, Response.Listener<CodeMessage> listener,
                                Response.ErrorListener errorListener) {
        // The anonymous TypeToken subclass tells JsonParser that CodeMessage is the target type.
        CardPlatformRequest.post(context, R.string.url_ecard_bind, params("card_id", cardId, "user_id", userId),
                new JsonParser<CodeMessage>(new TypeToken<CodeMessage>() {
                }), listener, errorListener);
    }

    /** 由平台解析扫到的二维码：应答原文 "卡号_.." */
    public static void decodeScanCode(Context context, String data, Response.Listener<String> listener,
                                      Response.ErrorListener errorListener) {
        // Like checkCardNumber, this passes the reply to the listener as unparsed text.
        CardPlatformRequest.post(context, R.string.url_ecard_decode, params("data", data),
                IParser.RAW, listener, errorListener);
    }

    /** 更换卡上的手机号：CodeMessage，code "1" 为成功 */
    public static void changePhone(Context context, String cardNo, String userId, String mobile,
                                   Response.Listener<CodeMessage> listener, Response.ErrorListener errorListener) {
        // All three values go in one request; the reply is parsed into CodeMessage just as in
        // bindCard.
        CardPlatformRequest.post(context, R.string.url_ecard_phone,
                params("card_no", cardNo, "user_id", userId, "mobile", mobile),
                new JsonParser<CodeMessage>(new TypeToken<CodeMessage>() {
                }), listener, errorListener);
    }

    /** 学生的班级模式：开关(study_time_switch，1 为开)和上课时段 */
    public static void getClassPatternList(Context context, String stuNumber,
                                           Response.Listener<ClassPatternTimeResult> listener,
                                           Response.ErrorListener errorListener) {
        // The student is identified by student_number, not by a card number.
        CardPlatformRequest.post(context, R.string.url_ecard_class_pattern, params("student_number", stuNumber),
                new JsonParser<ClassPatternTimeResult>(new TypeToken<ClassPatternTimeResult>() {
                }), listener, errorListener);
    }

    /** 同 getClassPatternList(上课时段的页面用) */
    public static void getClassPatternTime(Context context, String stuNum,
                                           Response.Listener<ClassPatternTimeResult> listener,
                                           Response.ErrorListener errorListener) {
        // Pure delegate, so the URL, params and parser are the same as in getClassPatternList.
        getClassPatternList(context, stuNum, listener, errorListener);
    }

    /** 打开("1")或关闭("0")班级模式：应答原文，失败时带 {"error":{"message"}} */
    public static void setClassPattern(Context context, String stuNumber, String mode, Response.Listener<String> listener,
                                       Response.ErrorListener errorListener) {
        // mode is passed through as given; nothing here checks that it is "1" or "0".
        CardPlatformRequest.post(context, R.string.url_ecard_class_pattern_switch,
                params("student_number", stuNumber, "mode", mode), IParser.RAW, listener, errorListener);
    }

    /** 卡上的通讯录(白名单) */
    public static void getContactList(Context context, String cardNo, Response.Listener<JSONObject> listener,
                                      Response.ErrorListener errorListener) {
        // Each get/set pair below differs only in the type constant it passes on.
        getNumbers(context, cardNo, TYPE_CONTACT, listener, errorListener);
    }

    /** 保存卡上的通讯录(整张表) */
    public static void setContactList(Context context, String cardNo, String json, Response.Listener<JSONObject> listener,
                                      Response.ErrorListener errorListener) {
        // json is sent unchanged as the data param, with no validation here.
        setNumbers(context, cardNo, TYPE_CONTACT, json, listener, errorListener);
    }

    /** 卡上的亲情号 */
    public static void getFamilyNumbers(Context context, String cardNo, Response.Listener<JSONObject> listener,
                                        Response.ErrorListener errorListener) {
        getNumbers(context, cardNo, TYPE_FAMILY, listener, errorListener);
    }

    /** 保存卡上的亲情号 */
    public static void setFamilyNumbers(Context context, String cardNo, String json, Response.Listener<JSONObject> listener,
                                        Response.ErrorListener errorListener) {
        setNumbers(context, cardNo, TYPE_FAMILY, json, listener, errorListener);
    }

    /** 卡上的紧急联系人(SOS) */
    public static void getCardContacts(Context context, String cardNo, Response.Listener<JSONObject> listener,
                                       Response.ErrorListener errorListener) {
        getNumbers(context, cardNo, TYPE_SOS, listener, errorListener);
    }

    /** 保存卡上的紧急联系人 */
    public static void setSosList(Context context, String cardNo, String json, Response.Listener<JSONObject> listener,
                                  Response.ErrorListener errorListener) {
        setNumbers(context, cardNo, TYPE_SOS, json, listener, errorListener);
    }

    private static void getNumbers(Context context, String cardNo, String type, Response.Listener<JSONObject> listener,
                                   Response.ErrorListener errorListener) {
        // The reply is parsed only into a JSONObject, and the listener reads any success or code
        // field. Text that is not JSON becomes a DataParseError from JSON_OBJECT.
        CardPlatformRequest.post(context, R.string.url_ecard_numbers, params("card_no", cardNo, "type", type),
                CardPlatformRequest.JSON_OBJECT, listener, errorListener);
    }

    private static void setNumbers(Context context, String cardNo, String type, String json,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Uses a different URL resource from getNumbers, with the same card_no and type keys plus
        // data.
        CardPlatformRequest.post(context, R.string.url_ecard_numbers_set,
                params("card_no", cardNo, "type", type, "data", json), CardPlatformRequest.JSON_OBJECT, listener,
                errorListener);
    }
}
