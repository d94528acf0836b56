/*
 * Holds the two file paths produced when one image is resampled; isSuccess checks that both files
 * exist on disk.
 */
package com.obteria.macyandlarry.entity;

import android.text.TextUtils;

import java.io.File;

/**
 * 一张图片重采样的结果：采样后的原图和缩略图文件路径。
 */
public class SampleResult {
    public String origina;
    public String thumbnail;

    public SampleResult(String origina, String thumbnail) {
        this.origina = origina;
        this.thumbnail = thumbnail;
    }

    /** 两个文件都已写出(非空) */
    public boolean isSuccess() {
        // File.length() returns 0 for a missing file, so a path whose file was never written, or
        // was written empty, fails the check just like an empty path.
        return !TextUtils.isEmpty(origina) && !TextUtils.isEmpty(thumbnail)
                && new File(origina).length() > 0 && new File(thumbnail).length() > 0;
    }
}
