package com.valrivel.utils;

import com.google.gson.Gson;

/**
 * 对象与 JSON 的转换。
 */
public class JsonUtil {

    /** 按给定类型写成 JSON */
    public static String toJson(Object obj, Class<?> type) {
        return new Gson().toJson(obj, type);
    }
}
