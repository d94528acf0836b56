/*
 * Cache entry: the constructor fixes its name, path, size and format, and afterwards only the
 * delete flag can change.
 */
package com.obteria.macyandlarry.entity;

/**
 * 缓存管理中的一个文件：名称、路径、大小(字节)、格式，以及是否选中待删除。
 */
public class FileItem {
    private String fileName;
    private String path;
    /**
     * Size in bytes, held as a long so that files larger than 2 GB still fit.
     */
    private long size;
    private String format;
    /**
     * Starts false, so a new item is not chosen for deletion.
     */
    private boolean deleteFlag;

    public FileItem(String fileName, String path, long size, String format) {
        this.fileName = fileName;
        this.path = path;
        this.size = size;
        this.format = format;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getFormat() {
        return format;
    }

    public boolean getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }
}
