package com.valrivel.register.entity;

/**
 * 学校。stage 为学段编号，教师的学校里是学段编号的 JSON 数组文本。
 */
public class School {
    public String schoolId;
    public String schoolName;
    public String stage;
}
