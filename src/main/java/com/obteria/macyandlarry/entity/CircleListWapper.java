/*
 * Collects a list page's items across loads, adding each newly loaded page after the ones already
 * shown.
 */
package com.obteria.macyandlarry.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表页显示的数据：已加载的条目，后加载的接在后面。
 */
public class CircleListWapper<T> {
    public List<T> items = new ArrayList<T>();

    /**
     * Keeps the given order; a null list makes addAll throw.
     */
    public void addOldData(List<T> data) {
        items.addAll(data);
    }
}
