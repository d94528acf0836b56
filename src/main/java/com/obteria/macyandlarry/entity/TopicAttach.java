/*
 * One attachment of a post; getSource turns fileurl into a path relative to the service.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;

/**
 * 班级圈话题的一个附件。filetype 为带点的扩展名(".jpg"、".amr"、".mp4"、".doc")，网页链接为 ".href"。
 * 小视频的 thumb 为首帧图片。
 */
public class TopicAttach implements Serializable {
    public String id;
    public String filename;
    public String filetype;
    public String fileurl;
    public String thumb;
    /** 发表界面的“添加”格子，不是附件 */
    public boolean isAdd;

    /** 文件在互动学习服务(hdxx)下的相对路径(不以 "/" 开头) */
    public String getSource() {
        // A null fileurl yields "". Only one leading slash is removed, so "/a/b.jpg" becomes
        // "a/b.jpg" while "//a" becomes "/a".
        String url = fileurl == null ? "" : fileurl;
        return url.startsWith("/") ? url.substring(1) : url;
    }
}
