/*
 * Maps a page type to the address of a fixed in-app web page by choosing a string resource and
 * passing its path through WebUrlHelper.formatTabUrl.
 */
package com.obteria.macyandlarry.business.url;

import android.content.Context;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.webview.WebUrlHelper;

/**
 * 按页面类型生成应用内网页的地址
 */
public class PageUrlBuilder {

    /**
     * @param pageType 4121：服务首页，4147：名师微课搜索，4148：在线客服
     * @return 未知类型返回""
     */
    public String getPageUrl(Context context, int pageType) {
        int pathId;
        switch (pageType) {
            case 4121:
                pathId = R.string.url_page_service_home;
                break;
            case 4147:
                pathId = R.string.url_page_weike_search;
                break;
            case 4148:
                pathId = R.string.url_page_customer_service;
                break;
            default:
                // Unknown types give "" rather than null, so callers test for an empty result.
                return "";
        }
        // For 4147, the path in url_page_weike_search is formatted into the full address.
        return WebUrlHelper.formatTabUrl(context.getString(pathId));
    }
}
