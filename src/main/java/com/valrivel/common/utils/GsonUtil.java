/*
 * Wraps a single shared Gson, which is thread-safe. The three fromJson overloads take a Class, a
 * TypeToken for generic types such as lists, or a raw Type. Each turns a Gson RuntimeException
 * into DataParseError. Null or empty input yields null rather than an error.
 */
package com.valrivel.common.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrivel.common.exception.DataParseError;

public class GsonUtil {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) throws DataParseError {
        try {
            return gson.fromJson(json, cls);
        } catch (RuntimeException e) {
            throw new DataParseError(e);
        }
    }

    public static <T> T fromJson(String json, TypeToken<T> type) throws DataParseError {
        try {
            // getType() keeps the generic arguments that a Class cannot carry.
            return gson.fromJson(json, type.getType());
        } catch (RuntimeException e) {
            throw new DataParseError(e);
        }
    }

    public static <T> T fromJson(String json, java.lang.reflect.Type type) throws DataParseError {
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            throw new DataParseError(e);
        }
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }
}
