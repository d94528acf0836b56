/*
 * Holds a null-tolerant check for whether a list has items.
 */
package com.obteria.macyandlarry.util;

import java.util.List;

/**
 * 集合的小工具。
 */
public class BeanUtils {

    /** 列表不为 null 且至少有一项 */
    public static boolean noEmptyList(List<?> list) {
        return list != null && !list.isEmpty();
    }
}
