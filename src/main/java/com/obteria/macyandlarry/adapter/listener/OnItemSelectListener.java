package com.obteria.macyandlarry.adapter.listener;

/**
 * 文件列表(FileListAdapter)的回调。
 */
public interface OnItemSelectListener {

    /** 选中的文件变了：sizeChange 为现在选中文件的总大小(字节) */
    void onSizeChanged(long sizeChange);

    /** 点了一个文件 */
    void onFileClicked(String path);
}
