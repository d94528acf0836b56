/*
 * Receives the option picked in PicSwitchDialog; each click calls exactly one method.
 */
package com.obteria.macyandlarry.widget;

/**
 * 选择照片对话框中的选项。
 */
public interface PicSwitchListener {
    void onCancel();

    void onOpenVideo();

    void onPhotoClick();

    void onOpenAlbums();
}
