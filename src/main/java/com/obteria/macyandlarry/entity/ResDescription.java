/*
 * Holder for a list of resources to be browsed.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一组资源(图片、动图)，供资源图片浏览使用。
 */
public class ResDescription implements Serializable {
    public List<VcomResourse> res_list;

    /**
     * False both for a null list and for an empty one, so callers need no separate null check.
     */
    public boolean hasContent() {
        return res_list != null && !res_list.isEmpty();
    }
}
