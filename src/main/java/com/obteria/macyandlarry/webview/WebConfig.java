/*
 * Holds web loading settings: a page load timeout and the choice of message text for a page error
 * code.
 */
package com.obteria.macyandlarry.webview;

import android.content.Context;

import com.obteria.macyandlarry.R;

/**
 * 网页加载的配置
 */
public class WebConfig {

    /**
     * 页面加载超时时间(毫秒)，超时未加载完成提示服务异常
     */
    public static final int LOAD_TIMEOUT_MILLIS = 30 * 1000;

    /**
     * 页面内错误提示的文字：1 网络异常，6 页面加载失败，其他为服务异常
     */
    public static CharSequence getErrorMessage(Context context, int errorCode) {
        // For example, code 1 gives net_invalid, 6 gives web_load_failed, and any other code such
        // as 0 or -2 gives service_invalid.
        switch (errorCode) {
            case 1:
                return context.getString(R.string.net_invalid);
            case 6:
                return context.getString(R.string.web_load_failed);
            default:
                return context.getString(R.string.service_invalid);
        }
    }
}
