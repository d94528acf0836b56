/*
 * Holds one class from the SSO data. A null classId compares as the empty string, so null ids tie
 * with empty ones and sort before any non-empty id.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;

/**
 * SSO 信息中帐户所在的一个班级。按 classId 排序。
 */
public class SSOClassInfo implements Serializable, Comparable<SSOClassInfo> {
    public String classId;
    public String className;
    /** 发表话题时是否选中了这个班级 */
    public boolean isChecked;

    @Override
    public int compareTo(SSOClassInfo another) {
        String id = classId == null ? "" : classId;
        return id.compareTo(another.classId == null ? "" : another.classId);
    }
}
