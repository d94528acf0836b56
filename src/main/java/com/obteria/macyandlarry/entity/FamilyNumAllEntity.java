/*
 * Serializable bean for one family number. The constructor takes the order as text, and the
 * setters allow later edits.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;

/**
 * 学生卡的一个亲情号：序号(1 起)、家长手机号、称呼。
 */
public class FamilyNumAllEntity implements Serializable {
    private int order;
    private String parent_mobile;
    private String remark;

    /**
     * The order arrives as text and is parsed here, so "2" gives 2. Null or non-numeric text
     * throws NumberFormatException, and no object is built.
     */
    public FamilyNumAllEntity(String order, String parent_mobile, String remark) {
        this.order = Integer.parseInt(order);
        this.parent_mobile = parent_mobile;
        this.remark = remark;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getParent_mobile() {
        return parent_mobile;
    }

    public void setParent_mobile(String parent_mobile) {
        this.parent_mobile = parent_mobile;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
