/*
 * Holder for one area parsed from JSON; it has no setters or constructor, so its fields get values
 * only by reflection.
 */
package com.valrivel.register.entity;

/**
 * 选择的区域，区域选择页以 JSON 返回，id 用于查询该区域的服务域名。
 */
public class SelectArea {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
