package com.obteria.macyandlarry.util;

/** The app's running addresses (set from the signed-in area's Domain) and its role codes. */
public class Init {
    public static String SERVICEIP;
    public static String SERVICE_CHANGELIANJIE_IP;
    public static String DOWNLOAD_URL;
    public static boolean isDebug = false;
    /** X5内核是否已加载成功(没有时X5网页用系统WebView) */
    public static boolean initX5Result = false;
    private static final Init instance = new Init();

    /** 同步学习页面(SyncLearnActivity)是否已打开 */
    public boolean hasCreatedSyncLearn;

    public static Init getInstance() {
        return instance;
    }

    public String getRoleTeacher() {
        return "2";
    }

    public String getRoleStudent() {
        return "1";
    }

    public String getRoleParent() {
        return "3";
    }

    /** 下载服务器的地址(登录区域 Domain 的 download_url)，"/cache/..." 这类相对路径接在它后面；未设置时为 "" */
    public String getDownLoadBaseUrl() {
        return DOWNLOAD_URL == null ? "" : DOWNLOAD_URL;
    }

    /** 接口服务器的地址(SERVICEIP)，页面路径接在它后面；未设置时为 "" */
    public String getJIEKOU_BASE_URL() {
        return SERVICEIP == null ? "" : SERVICEIP;
    }
}
