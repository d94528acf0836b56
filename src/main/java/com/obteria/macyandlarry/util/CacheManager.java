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
    /** 转班、转校前的确认提示 */
    private static String appHintClassChange = "转班或转校后，通讯录将重新同步，确定继续吗？";

    public static synchronized void setAuthorInfo(SSOAuthInfo info) {
        authorInfo = info;
    }

    public static synchronized SSOAuthInfo getAuthorInfo() {
        return authorInfo;
    }

    public static synchronized StudentInfo getStuInfo() {
        return stuInfo;
    }

    public static synchronized void setStuInfo(StudentInfo info) {
        stuInfo = info;
    }

    /** 忘掉缓存的 SSO 认证信息(如通讯录更新失败时)，之后重新认证 */
    public static synchronized void clearAuthorInfo() {
        authorInfo = null;
    }

    public static synchronized String getAppHintClassChange() {
        return appHintClassChange;
    }

    /** 当前学生的帐号，没有学生信息时为 null */
    public static synchronized String getStudentAccount() {
        return stuInfo == null ? null : stuInfo.studentAccount;
    }

    /** 当前学生的学生卡类型，没有学生信息时为 0 */
    public static synchronized int getStudentCartType() {
        return stuInfo == null ? 0 : stuInfo.cardType;
    }
}
