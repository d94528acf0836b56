/*
 * Maps subject numbers 1 to 14 to their names, and to one of four drawables chosen by rotating
 * through the numbers. Numbers outside the table give "" or 0.
 */
package com.obteria.macyandlarry.util;

import android.util.SparseArray;

/**
 * 科目编号与科目名称。
 */
public class SubjectHelper {
    /**
     * Filled once in the static block and only read afterwards.
     */
    private static final SparseArray<String> NAMES = new SparseArray<String>();

    static {
        NAMES.put(1, "语文");
        NAMES.put(2, "数学");
        NAMES.put(3, "英语");
        NAMES.put(4, "物理");
        NAMES.put(5, "化学");
        NAMES.put(6, "生物");
        NAMES.put(7, "历史");
        NAMES.put(8, "地理");
        NAMES.put(9, "政治");
        NAMES.put(10, "科学");
        NAMES.put(11, "音乐");
        NAMES.put(12, "美术");
        NAMES.put(13, "体育");
        NAMES.put(14, "信息技术");
    }

    /**
     * 科目的图标(按科目轮换四种颜色)；未知编号为 0。
     */
    public static int getColor(int subjectType) {
        // Unknown numbers stop here, so the modulo below only ever sees 1 to 14.
        if (NAMES.get(subjectType) == null) {
            return 0;
        }
        int[] icons = {com.obteria.macyandlarry.R.drawable.subject_color_1, com.obteria.macyandlarry.R.drawable.subject_color_2,
                com.obteria.macyandlarry.R.drawable.subject_color_3, com.obteria.macyandlarry.R.drawable.subject_color_4};
        // Rotates every four subjects. For example, 1 and 5 give color_1, and 14 gives index 13 %
        // 4 = 1, which is color_2.
        return icons[(subjectType - 1) % icons.length];
    }

    /**
     * 编号对应的科目名称；未知编号为 ""。
     */
    public static String getSubjectNameBySubjectType(int subjectType) {
        return NAMES.get(subjectType, "");
    }
}
