package com.obteria.macyandlarry.entity;

/**
 * 家长帐户名下学生的信息。
 */
public class StudentInfo {
    /** 学生帐号 */
    public String studentAccount;
    /** 学生卡类型；类型 2 的卡只有三个亲情号 */
    public int cardType;
}
