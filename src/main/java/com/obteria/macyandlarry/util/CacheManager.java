package com.obteria.macyandlarry.util;

import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.entity.StudentInfo;

/**
 * 进程内的缓存：登录后取得的 SSO 认证信息。
 */
public class CacheManager {

    private static SSOAuthInfo authorInfo;
    /** 家长帐户当前学生的信息 */
    private static StudentInfo stuInfo;

    public static synchronized void setAuthorInfo(SSOAuthInfo info) {
        authorInfo = info;
    }

    public static synchronized SSOAuthInfo getAuthorInfo() {
        return authorInfo;
    }

    public static synchronized StudentInfo getStuInfo() {
        return stuInfo;
    }
}
