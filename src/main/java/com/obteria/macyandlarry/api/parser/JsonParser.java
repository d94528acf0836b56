/*
 * Turns API answers into objects with Gson after a shared check that rejects error objects;
 * stringField and checkError are also used by the other parsers and requests that need only one
 * field or only the check.
 */
package com.obteria.macyandlarry.api.parser;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.parser.IParser;
import com.valrivel.common.utils.GsonUtil;

import org.json.JSONObject;

/**
 * 把接口的 JSON 应答读成 T。应答是业务错误（含 error 或 error_code 字段的对象）时抛出 DataParseError，
 * 其 message 为应答原文，交由 ErrorMessageParser 解析出错误信息。
 */
public class JsonParser<T> implements IParser<T> {

    private final TypeToken<T> type;

    public JsonParser(TypeToken<T> type) {
        this.type = type;
    }

    @Override
    public T parse(String json) throws DataParseError {
        // The error check runs first, so an error object never reaches Gson.
        checkError(json);
        T result = GsonUtil.fromJson(json, type);
        // A null read becomes a DataParseError, so the listener is never handed null.
        if (result == null) {
            throw new DataParseError("empty answer");
        }
        return result;
    }

    /**
     * 读应答对象里的一个字符串字段（没有时为 ""）；业务错误时同样抛出 DataParseError。
     */
    public static IParser<String> stringField(final String name) {
        return new IParser<String>() {
            @Override
            public String parse(String json) throws DataParseError {
                checkError(json);
                try {
                    // Text that is not an object, such as a JSON array, passes checkError but
                    // fails here as a DataParseError.
                    return new JSONObject(json).optString(name);
                } catch (org.json.JSONException e) {
                    throw new DataParseError(e);
                }
            }
        };
    }

    /**
     * 应答是业务错误时抛出 DataParseError（message 为应答原文）。
     */
    public static void checkError(String json) throws DataParseError {
        // Arrays and plain text are never treated as errors; only an object can carry error or
        // error_code.
        if (TextUtils.isEmpty(json) || !json.trim().startsWith("{")) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("error") || object.has("error_code")) {
                throw new DataParseError(json);
            }
        } catch (org.json.JSONException e) {
            throw new DataParseError(e);
        }
    }
}
