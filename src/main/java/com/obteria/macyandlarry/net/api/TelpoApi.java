/*
 * Wraps the Telpo card platform calls. Each public method picks a URL resource, builds form
 * parameters with params and passes them to CardPlatformRequest.post. The answer comes back either
 * as a JSONObject (JSON_OBJECT) or as the raw response text (IParser.RAW), which the caller
 * parses. The card is identified by its number, sent as "imei". setCardContacts, setContacts and
 * saveNumberList all forward to setParam, and getFamilyNumbers forwards to queryNumberList, so
 * each group shares one endpoint and differs only in the type the caller passes. getSecurityUrl
 * takes the accessToken carried in getTelpoToken's answer, so the token call has to come first.
 */
package com.obteria.macyandlarry.net.api;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.android.volley.Response;
import com.obteria.macyandlarry.R;
import com.valrivel.common.http.parser.IParser;

import java.util.Map;

import org.json.JSONObject;

/**
 * 天波(Telpo)平台：天波卡(以卡号即设备 imei 识别)的号码表、班级模式、发给卡的消息，以及安全守护页面。
 * 号码表的类型：通讯录 "whiteList"、亲情号 "familyNo"、紧急联系人 "sos"；应答的 code 为 0 表示成功。
 */
public class TelpoApi {

    /**
     * Builds a map from alternating key and value arguments. The loop stops when a pair is
     * incomplete, so an odd trailing key is dropped: params("imei", "123", "type") gives
     * {imei=123}, and params() gives an empty map.
     */
    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new ArrayMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** 访问令牌：{"code":0,"data":{"accessToken","expirationTime"(秒)}} */
    public static void getTelpoToken(Context context, Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener) {
        // Sent with an empty parameter map; the answer is parsed as a JSONObject so the listener
        // can read data.accessToken directly.
        CardPlatformRequest.post(context, R.string.url_telpo_token, params(), CardPlatformRequest.JSON_OBJECT,
                listener, errorListener);
    }

    /** 卡的安全守护页面地址(应答原文，TelpoSecurityUrl)；页面关闭后回到 redirectUrl */
    public static void getSecurityUrl(Context context, String accessToken, String imei, String deviceId,
                                      String redirectUrl, Response.Listener<String> listener,
                                      Response.ErrorListener errorListener) {
        CardPlatformRequest.post(context, R.string.url_telpo_security_url,
                params("access_token", accessToken, "imei", imei, "device_id", deviceId, "redirect_url", redirectUrl),
                IParser.RAW, listener, errorListener);
    }

    /** 班级模式的开关(应答原文，TelpoClassPatternTimeResult 的 data.status) */
    public static void getClassPatternStatus(Context context, String cardNo, Response.Listener<String> listener,
                                             Response.ErrorListener errorListener) {
        CardPlatformRequest.post(context, R.string.url_telpo_class_pattern_status, params("imei", cardNo),
                IParser.RAW, listener, errorListener);
    }

    /** 打开或关闭班级模式：{"code","msg"} */
    public static void switchClassPattern(Context context, String cardNo, boolean on,
                                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The switch is sent as the text "true" or "false" from String.valueOf, not as 1 or 0.
        CardPlatformRequest.post(context, R.string.url_telpo_class_pattern_switch,
                params("imei", cardNo, "status", String.valueOf(on)), CardPlatformRequest.JSON_OBJECT, listener,
                errorListener);
    }

    /** 班级模式的上课时段(应答原文，TelpoClassPatternTimeResult 的 data.items) */
    public static void getClassPattern(Context context, String cardNo, Response.Listener<String> listener,
                                       Response.ErrorListener errorListener) {
        CardPlatformRequest.post(context, R.string.url_telpo_class_pattern, params("imei", cardNo),
                IParser.RAW, listener, errorListener);
    }

    /** 写卡的一项参数(号码表)：key 为号码表类型，value 为 [{"contactName","mobile","pressKey"}]；{"code","msg"} */
    public static void setParam(Context context, String cardNo, String key, String value,
                                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The value is passed on unchanged, so the caller must already have serialized the number
        // list as the JSON array text described above; the key picks which list on the card is
        // written.
        CardPlatformRequest.post(context, R.string.url_telpo_param_set, params("imei", cardNo, "key", key, "value", value),
                CardPlatformRequest.JSON_OBJECT, listener, errorListener);
    }

    /** 同 setParam(亲情号) */
    public static void setCardContacts(Context context, String cardNo, String type, String json,
                                       Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        setParam(context, cardNo, type, json, listener, errorListener);
    }

    /** 同 setParam(紧急联系人) */
    public static void setContacts(Context context, String cardNo, String type, String json,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        setParam(context, cardNo, type, json, listener, errorListener);
    }

    /** 同 setParam(删除一个联系人后存回其余的) */
    public static void saveNumberList(Context context, String cardNo, String type, String json,
                                      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        setParam(context, cardNo, type, json, listener, errorListener);
    }

    /** 卡上的一张号码表(应答原文，TelpoFanilyNo) */
    public static void queryNumberList(Context context, String cardNo, String type, Response.Listener<String> listener,
                                       Response.ErrorListener errorListener) {
        // The answer stays as raw text for the caller to parse.
        CardPlatformRequest.post(context, R.string.url_telpo_numbers, params("imei", cardNo, "type", type),
                IParser.RAW, listener, errorListener);
    }

    /** 同 queryNumberList(紧急联系人) */
    public static void getFamilyNumbers(Context context, String cardNo, String type, Response.Listener<String> listener,
                                        Response.ErrorListener errorListener) {
        queryNumberList(context, cardNo, type, listener, errorListener);
    }

    /** 发给卡的短消息(TelpoDeviceMessage 的 JSON)：{"code","message"} */
    public static void sendDeviceMessage(Context context, String json, Response.Listener<JSONObject> listener,
                                         Response.ErrorListener errorListener) {
        // The whole message travels as one JSON string in the single "data" parameter rather than
        // as separate fields.
        CardPlatformRequest.post(context, R.string.url_telpo_device_message, params("data", json),
                CardPlatformRequest.JSON_OBJECT, listener, errorListener);
    }
}
