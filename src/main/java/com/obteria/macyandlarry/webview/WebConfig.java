package com.obteria.macyandlarry.webview;

/**
 * 网页加载的配置
 */
public class WebConfig {

    /**
     * 页面加载超时时间(毫秒)，超时未加载完成提示服务异常
     */
    public static final long LOAD_TIMEOUT_MILLIS = 30 * 1000;
}
