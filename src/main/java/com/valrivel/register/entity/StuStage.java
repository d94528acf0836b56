/*
 * Three school stages in a fixed order, each pairing a display name with a string code, "1" for
 * PRIMARY up to "3" for SENIOR.
 */
package com.valrivel.register.entity;

/**
 * 学段。声明顺序即选校页的标签顺序。
 */
public enum StuStage {
    PRIMARY("小学", "1"),
    JUNIOR("初中", "2"),
    SENIOR("高中", "3");

    private final String name;
    private final String code;

    StuStage(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
