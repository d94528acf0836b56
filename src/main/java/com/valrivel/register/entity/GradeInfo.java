/*
 * Serializable data for one grade and its classes. The register adapters read the public fields
 * directly. ClassInfo is serializable as well, so a whole grade, classes included, can be
 * serialized together.
 */
package com.valrivel.register.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 学校的一个年级及其班级。
 */
public class GradeInfo implements Serializable {

    /**
     * 年级下的一个班级。isChecked 为选班页的勾选状态。
     */
    public static class ClassInfo implements Serializable {
        /**
         * Not part of the server data the other fields carry; the class screen sets it, and
         * ClassListAdapter reads it for the check mark.
         */
        public boolean isChecked;
        public String classCode;
        public String className;
        public String classId;
        public String schoolId;
        public String gradeCode;
    }

    public String gradeCode;
    public String gradeName;
    /**
     * Not initialised here, so it stays null until assigned; check it before iterating.
     */
    public List<ClassInfo> shoolClasses;
}
