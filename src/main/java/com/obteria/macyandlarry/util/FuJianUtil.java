/*
 * Sorts a topic attachment into document, audio or video by a lowercase extension: its filetype,
 * or the extension taken from fileurl when filetype is empty. Document and video checks are left
 * to ActivityDelayHelper, audio uses the list here, and each check runs on its own.
 */
package com.obteria.macyandlarry.util;

import android.text.TextUtils;

import com.obteria.macyandlarry.activity.base.ActivityDelayHelper;
import com.obteria.macyandlarry.entity.TopicAttach;

import java.util.Arrays;
import java.util.List;

/**
 * 附件(话题附件)的类别：按 filetype，没有时按文件地址的扩展名。
 */
public class FuJianUtil {
    private static final List<String> AUDIO_TYPES = Arrays.asList("amr", "mp3", "wav", "aac", "m4a", "ogg");

    private static String typeOf(TopicAttach attach) {
        String type = attach.filetype;
        if (TextUtils.isEmpty(type)) {
            return StringUtil.patternType(attach.fileurl);
        }
        // A leading dot is dropped and the case lowered, so ".MP3" becomes "mp3".
        return (type.startsWith(".") ? type.substring(1) : type).toLowerCase();
    }

    public static boolean isDoc(TopicAttach attach) {
        return ActivityDelayHelper.isDocumentType(typeOf(attach));
    }

    public static boolean isAudio(TopicAttach attach) {
        return AUDIO_TYPES.contains(typeOf(attach));
    }

    public static boolean isVideo(TopicAttach attach) {
        return ActivityDelayHelper.isVideoType(typeOf(attach));
    }
}
