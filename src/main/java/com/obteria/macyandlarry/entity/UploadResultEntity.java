package com.obteria.macyandlarry.entity;

/**
 * Answer of a file upload: issuc 1 means the file was stored under filename; otherwise msg says why not.
 */
public class UploadResultEntity {
    public int issuc;
    public String filename;
    public String msg;

    public String getMsg() {
        return msg;
    }
}
