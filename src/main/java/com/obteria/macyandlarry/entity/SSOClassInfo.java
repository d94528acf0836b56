package com.obteria.macyandlarry.entity;

/**
 * SSO 信息中帐户所在的一个班级。
 */
public class SSOClassInfo {
    public String classId;
    public String className;
}
