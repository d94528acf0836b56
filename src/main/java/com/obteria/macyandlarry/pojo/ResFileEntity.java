package com.obteria.macyandlarry.pojo;

/**
 * One audio file of a widget's resource list.
 */
public class ResFileEntity {
    public String url;
}
