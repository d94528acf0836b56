/*
 * Supplies the current student's account from the cache as a never-null string.
 */
package com.obteria.macyandlarry.util;

/**
 * 当前登录会话的信息。
 */
public class UserSession {

    /**
     * 当前学生的帐号(学生编码)，没有学生信息时为空串。
     */
    public static String currentStuCode() {
        String account = CacheManager.getStudentAccount();
        return account == null ? "" : account;
    }
}
