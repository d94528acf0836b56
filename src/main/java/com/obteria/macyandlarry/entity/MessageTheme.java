/*
 * Serializable notice or homework-submission record with public fields. The counts, read flags,
 * comments and likes are all filled from the reply. The same class serves both notices and
 * submissions, and id and the flags change meaning with the kind.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一个通知主题：发送人、内容、附件(图片、语音)、时间(yyyy-MM-dd HH:mm)、阅读情况和回复。
 * is_all_post_read / is_post_read 为 1 表示全部已阅 / 我已阅。no_read_num 为未阅的人数，total_num 为收到的人数。
 */
public class MessageTheme implements Serializable {
    public String sender_id;
    public String text;
    public String create_at;
    public int no_read_num;
    public int total_num;
    public int is_all_post_read;
    public int is_post_read;
    /**
     * Uses the same AttachDescription type as homework, so the isPic and isAudio type checks apply
     * here too.
     */
    public List<AttachDescription> attach_list;
    public List<ThemeComment> commentList;
    /** 作业：这份提交的编号；通知：这条通知的编号 */
    public String id;
    /** 作业：1 被评为优秀作业 */
    public int is_excellent;
    /** 作业：1 得了红花 */
    public int is_red_flower;
    /** 作业：点赞 */
    public List<ThemeLike> likeList;

    public int getTotal_num() {
        return total_num;
    }

    public List<AttachDescription> getAttach_list() {
        return attach_list;
    }
}
