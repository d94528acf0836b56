/*
 * Receives the outcome of choosing a photo or video: a file path, or a cancel.
 */
package com.obteria.macyandlarry.widget;

/**
 * 选择照片或视频的结果。
 */
public interface PicChooseListener {
    /** 选中的文件路径 */
    void onPicChosen(String path);

    void onPicCancel();
}
