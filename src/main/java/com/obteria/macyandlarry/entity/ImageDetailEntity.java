/*
 * Public-field image entry; isSeleted starts false until the viewer sets it.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;

/**
 * 大图浏览中的一张图片：地址，以及在选择模式下是否选中。
 */
public class ImageDetailEntity implements Serializable {
    public String url;
    public boolean isSeleted;
}
