/*
 * Row of the app_state table, mapped by ORMLite; JiaoXueYingYongDBO finds rows by owner and type
 * and rewrites their code, title and auth.
 */
package com.obteria.macyandlarry.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 一个应用的状态，来自服务器，按用户保存在本地表 app_state(JiaoXueYingYongDBO)：code 1 为没有新内容，其他为
 * 有新内容(显示“新”角标)；auth 0 为用户没有使用权限。
 */
@DatabaseTable(tableName = "app_state")
public class AppItemState {

    /** 打开过应用后的 code：没有新内容 */
    public final transient int noUpdateSign = 1;

    /**
     * Nullable, so saveStates can set it to null before create and let the database generate it.
     */
    @DatabaseField(generatedId = true)
    public Integer id;
    /** 状态所属用户的登录名 */
    @DatabaseField
    public String owner;
    @DatabaseField
    public int type;
    /** 应用名称；作业消息的状态没有名称 */
    @DatabaseField
    public String title;
    @DatabaseField
    public int code;
    /**
     * Starts at 0, so a state created without setting auth counts as having no permission.
     */
    @DatabaseField
    public int auth = 0;

    public int getCode() {
        return code;
    }
}
