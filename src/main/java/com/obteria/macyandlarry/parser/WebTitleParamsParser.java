/*
 * Maps the web page's title-bar JSON onto WebTitleParamsEntity with Gson.
 */
package com.obteria.macyandlarry.parser;

import com.google.gson.Gson;
import com.obteria.macyandlarry.entity.WebTitleParamsEntity;
import com.obteria.macyandlarry.util.LogUtil;

/**
 * 解析网页传来的标题栏参数
 */
public class WebTitleParamsParser {

    /**
     * @return 格式错误时返回null
     */
    public WebTitleParamsEntity parse(String json) {
        try {
            return new Gson().fromJson(json, WebTitleParamsEntity.class);
        } catch (Exception e) {
            // Malformed JSON is logged and turned into null; null or empty text makes Gson return
            // null without an exception.
            LogUtil.e(e);
            return null;
        }
    }
}
