/*
 * Builds the web page link for a teaching page type from string resources and appends optional
 * query text.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.webview.WebUrlHelper;

/**
 * 教学平台网页的地址。
 */
public class TeachingManagerUtil {

    /**
     * @param type   2：用户反馈，3：成绩信息
     * @param params 接在地址后的查询参数(如 "a=1&b=2")，没有时为 null
     * @return 未知类型返回""
     */
    public static String requestUrl(Context context, int type, String params) {
        int pathId;
        switch (type) {
            case 2:
                pathId = R.string.url_page_feedback;
                break;
            case 3:
                pathId = R.string.url_page_grades;
                break;
            default:
                // Any type other than 2 or 3 gives "" without building a link.
                return "";
        }
        String url = WebUrlHelper.formatTabUrl(context.getString(pathId));
        // The separator depends on whether the link already has a query. For example,
        // "…/page?tab=1" with "a=1" gives "…/page?tab=1&a=1", and a link without a query gets
        // "?a=1".
        return params == null ? url : url + (url.contains("?") ? "&" : "?") + params;
    }
}
