/*
 * Turns a JSON array of objects into the list of their non-empty "url" strings, in array order.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析网页给出的资源下载列表：[{"url": "..."}, ...]
 */
public class RcodeListParser {

    /**
     * @return 资源地址，格式错误时为空列表
     */
    public List<String> parse(String json) {
        List<String> urls = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                String url = item.optString("url");
                // optString gives "" when url is missing, so such entries are skipped:
                // [{"url":"a"},{"x":1}] gives ["a"].
                if (url.length() > 0) {
                    urls.add(url);
                }
            }
        } catch (Exception e) {
            // On a parse error, the URLs collected before the failing element are still returned.
            LogUtil.e(e);
        }
        return urls;
    }
}
