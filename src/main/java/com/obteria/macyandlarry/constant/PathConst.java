package com.obteria.macyandlarry.constant;

/**
 * Folders under the external storage root.
 */
public class PathConst {
    /** Photos taken for a page's file input; a file name follows directly. */
    public static final String PHOTO_DIR = "/unxin/photo/";
    /** The compressed copy of a chosen picture. */
    public static final String COMPRESS_DIR = "/unxin/compress";
}
