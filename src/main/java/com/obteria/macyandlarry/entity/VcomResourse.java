/*
 * Serializable holder for one resource address, kept in its public url field.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;

/**
 * 一个资源文件(图片或动图)的地址。
 */
public class VcomResourse implements Serializable {
    public String url;
}
