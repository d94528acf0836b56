/*
 * ORMLite entity for the locally saved secondary-card users, read by UserListLoader.
 */
package com.valrivel.lbs.datafactory.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 平安通辅卡用户(表 pingantong_user)：辅卡号、卡的手机号、持卡人姓名、学生编码。
 */
@DatabaseTable(tableName = "pingantong_user")
public class PingAnTongUserTable implements Serializable {

    /**
     * Being Serializable lets a row travel in an Intent or Bundle; the fixed ID keeps serialized
     * forms compatible across builds.
     */
    private static final long serialVersionUID = 1L;

    /**
     * cardid is the primary key, so there is one row per card ID.
     */
    @DatabaseField(id = true)
    private String cardid;
    @DatabaseField
    private String stumobile;
    @DatabaseField
    private String cardname;
    @DatabaseField
    private String stuCode;

    public String getCardid() {
        return cardid;
    }

    public String getStumobile() {
        return stumobile;
    }

    public String getCardname() {
        return cardname;
    }

    public String getStuCode() {
        return stuCode;
    }
}
