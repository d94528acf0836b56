/*
 * Builds the attachment JSON for a class-circle video topic from two uploaded files, the video and
 * its first frame. The static helper downloadPath strips the download server's base address from
 * each of them. No state is kept between calls.
 */
package com.obteria.macyandlarry.entity;

import android.text.TextUtils;

import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.common.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级圈话题附件的 JSON。
 */
public class BJQAttach {

    /**
     * 小视频话题的附件：videoData 的第 0 项为视频、第 1 项为首帧图片，两者都已上传(source_url 为服务器地址)
     * 时得到一个 TopicAttach 的 JSON 数组，否则为 ""。地址存为下载服务器下的路径，话题列表把它接在下载服务器
     * 地址后面。
     */
    public String getVideoAttachJson(List<AttachDescription> videoData) {
        if (videoData == null || videoData.size() < 2) {
            return "";
        }
        String video = videoData.get(0).source_url;
        String frame = videoData.get(1).source_url;
        if (!StringUtil.isCommonUrl(video) || !StringUtil.isCommonUrl(frame)) {
            return "";
        }
        TopicAttach attach = new TopicAttach();
        attach.fileurl = downloadPath(video);
        attach.thumb = downloadPath(frame);
        // The file name is whatever follows the last '/'; for "…/v/a.mp4" it is "a.mp4". An
        // address with no slash gives -1 + 1 = 0, so the whole address is kept.
        attach.filename = video.substring(video.lastIndexOf('/') + 1);
        String type = StringUtil.patternType(video);
        // When patternType finds nothing the type falls back to ".mp4"; otherwise a dot is added
        // in front, so "mov" becomes ".mov".
        attach.filetype = TextUtils.isEmpty(type) ? ".mp4" : "." + type;
        List<TopicAttach> list = new ArrayList<TopicAttach>();
        list.add(attach);
        return GsonUtil.toJson(list);
    }

    /** 下载服务器上文件的地址去掉下载服务器地址；别处的地址原样 */
    private static String downloadPath(String url) {
        String base = Init.getInstance().getDownLoadBaseUrl();
        // An empty base leaves every address unchanged. With base B, the address B + "/x.mp4"
        // becomes "/x.mp4".
        return !TextUtils.isEmpty(base) && url.startsWith(base) ? url.substring(base.length()) : url;
    }
}
