package com.obteria.macyandlarry.entity;

/**
 * 家长帐户名下学生的信息(SSO 信息中的 studentInfo，或学生信息接口的应答)。
 */
public class StudentInfo {
    /** 学生帐号 */
    public String studentAccount;
    /** 学生帐号的用户 id(学生信息接口的应答才有) */
    public String userId;
    /** 学生卡类型："5" 为智能卡；类型 "2" 的卡只有三个亲情号 */
    public String cardType;
    /** 学生姓名 */
    public String realName;
    /** 绑定的学生卡卡号 */
    public String patCard;
    /** 学生卡上的手机号 */
    public String concatNumber;
    private String headPhoto;
    /** 学生信息接口的结果：1 为取到 */
    private int result;
    /** 学生卡的服务商："5" 为天波 */
    private String cardProvider;

    public String getHeadPhoto() {
        return headPhoto;
    }

    public int getResult() {
        return result;
    }

    public String getCardProvider() {
        return cardProvider;
    }
}
