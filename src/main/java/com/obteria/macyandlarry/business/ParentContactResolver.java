/*
 * Finds the user id that a parent's message to the child should go to. getReceiverId first uses
 * the cached student info. Otherwise it reads the relation accounts from ActivityDelayHelper and
 * works out the child's register name, from the cached student account or from the parent's
 * student number. It then returns the id of the student account with that name. Every dead end
 * returns null.
 */
package com.obteria.macyandlarry.business;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.activity.base.ActivityDelayHelper;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.StudentInfo;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.common.utils.GsonUtil;

import java.util.List;

/**
 * 家长给孩子留言时的接收人：当前家长的关联帐号中，孩子(学生)帐号的用户 id。
 */
public class ParentContactResolver {

    private final Context context;

    public ParentContactResolver(Context context) {
        this.context = context;
    }

    /**
     * 孩子取当前学生信息(每次登录后电子学生证首页都会取到)的用户 id；没有时在关联帐号中找：
     * 学生帐号取当前学生信息的帐号，没有时取家长帐号上记的学号。找不到孩子时为 null。
     */
    public String getReceiverId() {
        User user = ProcessUtil.getUser(context);
        if (user == null) {
            return null;
        }
        StudentInfo studentInfo = CacheManager.getStuInfo();
        // The cached student info takes precedence over the relation list when it has a user id.
        if (studentInfo != null && !TextUtils.isEmpty(studentInfo.userId)) {
            return studentInfo.userId;
        }
        String friendsJson = ActivityDelayHelper.getRelationAccountInfo(context, user.getMobile(), user.getRegisterName());
        if (TextUtils.isEmpty(friendsJson)) {
            return null;
        }
        try {
            List<Friend> friends = GsonUtil.fromJson(friendsJson, new TypeToken<List<Friend>>() {
            });
            // The cached student account names the child directly; the parent entry is consulted
            // only when it is missing.
            String student = CacheManager.getStudentAccount();
            if (TextUtils.isEmpty(student)) {
                for (Friend friend : friends) {
                    // The loop does not stop at a match, so if several parent entries match the
                    // current user, the last one's student number is used.
                    if (friend.isParent() && user.getRegisterName().equals(friend.getRegisterName())) {
                        student = friend.getStudent_number();
                    }
                }
            }
            for (Friend friend : friends) {
                // Only student entries count, and an empty student name matches nothing, so a
                // parent without a recorded child gets null.
                if (friend.isStudent() && !TextUtils.isEmpty(student) && student.equals(friend.getRegisterName())) {
                    return friend.getUserId();
                }
            }
        } catch (Exception e) {
            // Any exception from parsing or matching is printed and ends in null.
            e.printStackTrace();
        }
        return null;
    }
}
