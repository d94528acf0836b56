/*
 * Serializable homework record with public fields filled from the homework replies. Teachers and
 * students read different fields of it: teachers the submit and mark counts, students their own
 * is_submit and is_correct. getAttachHint turns attach_list into bracketed counts for display when
 * there is no text. isMarked and isSubmit turn the integer flags into booleans.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 一条作业：布置的内容和附件、提交与批改的统计（老师看），或自己的完成状态（学生看）。
 * message_type：9 离线作业，16 微课，18 批量(网上)作业，21 同步学习；日期为 "yyyy-MM-dd HH:mm"。
 */
public class HWContent implements Serializable {
    public String message_id;
    /** 同一批发出的作业共有的批次号 */
    public String batch_id;
    /** 学生提交的编号 */
    public String submit_id;
    public int message_type;
    public String sender_id;
    public String text;
    public String create_at;
    public int subject;
    public List<AttachDescription> attach_list;
    /** 类型 16、18：作业有效期的结束时间 */
    public String send_info_json;
    /** 类型 16、18：试题数 */
    public String group_id;
    public int submit_num;
    public int total_num;
    /** 类型 16、18：班级里的学生数 */
    public int total_num_in_class;
    /** 平均用时(分钟)；学生的一条为自己的用时(秒) */
    public int cost_time;
    /** 1：已批改(老师)；学生：1 已批改，2 超时 */
    public int is_correct;
    /** 学生：1 已提交，2 超时未交 */
    public int is_submit;
    /** 学生：微课的训练都已提交 */
    public int is_all_post;
    /** 扩展字段，如 endTime(毫秒) */
    public Map<String, String> extensionList;
    /** 学生提交的那一份(类型 9) */
    public MessageTheme messageTheme;

    public String getText() {
        return text;
    }

    /** 没有文字时代替内容显示的附件说明，如 "[图片2张][语音1段]" */
    public String getAttachHint() {
        // Each attachment counts once. Type 1001 counts as a picture and 1002 as voice; every
        // other type, 1003 or unknown, counts as a general attachment.
        int pics = 0, audios = 0, others = 0;
        // A null list leaves every count at zero, so the hint is "".
        if (attach_list != null) {
            for (AttachDescription attach : attach_list) {
                if (attach.isPic()) {
                    pics++;
                } else if (attach.isAudio()) {
                    audios++;
                } else {
                    others++;
                }
            }
        }
        // Parts appear in the fixed order picture, voice, other, and only when their count is
        // above zero. For example, 2 pictures and 1 file give "[图片2张][附件1个]".
        StringBuilder hint = new StringBuilder();
        if (pics > 0) {
            hint.append("[图片").append(pics).append("张]");
        }
        if (audios > 0) {
            hint.append("[语音").append(audios).append("段]");
        }
        if (others > 0) {
            hint.append("[附件").append(others).append("个]");
        }
        return hint.toString();
    }

    public String getCreate_at() {
        return create_at;
    }

    public int getSubmit_num() {
        return submit_num;
    }

    public int getTotal_num() {
        return total_num;
    }

    public int getTotal_numInClass() {
        return total_num_in_class;
    }

    public int getCost_time() {
        return cost_time;
    }

    public String getSubmitId() {
        return submit_id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getSender_id() {
        return sender_id;
    }

    public int getSubject() {
        return subject;
    }

    public int getMessage_type() {
        return message_type;
    }

    /** 老师：已批改 */
    public boolean isMarked() {
        // Only 1 counts as marked; a student's 2 (timed out) does not.
        return is_correct == 1;
    }

    public boolean isSubmit() {
        // Only 1 counts as submitted; 2 (overdue) gives false.
        return is_submit == 1;
    }

    public int getIs_correct() {
        return is_correct;
    }

    public List<AttachDescription> getAttach_list() {
        return attach_list;
    }

    public Map<String, String> getExtensionList() {
        return extensionList;
    }
}
