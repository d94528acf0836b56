/*
 * Latest published release, read from the server; both fields are private and read through getters
 * only.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;

/**
 * 服务器上发布的最新版本。
 */
public class UxinVersion implements Serializable {
    /** 版本号，与安装包的 versionCode 比较 */
    private int version_id;
    /** 功能介绍页面的路径(接口地址之后) */
    private String intro_Url;

    /**
     * An int, so it compares directly with an int versionCode.
     */
    public int getVersion_id() {
        return version_id;
    }

    public String getIntro_Url() {
        return intro_Url;
    }
}
