package com.obteria.macyandlarry.util;

/** The app's running addresses (set from the signed-in area's Domain) and its role codes. */
public class Init {
    public static String SERVICEIP;
    public static String SERVICE_CHANGELIANJIE_IP;
    public static String DOWNLOAD_URL;
    public static boolean isDebug = false;

    private static final Init instance = new Init();

    public static Init getInstance() {
        return instance;
    }

    public String getRoleTeacher() {
        return "2";
    }

    public String getRoleStudent() {
        return "1";
    }
}
