/*
 * After the student card platform accepts a new number, writes it into the card info and student
 * info objects that CacheManager returns; nothing is written back or sent.
 */
package com.obteria.macyandlarry.business.phone;

import android.content.Context;

import com.obteria.macyandlarry.entity.StudentCardInfo;
import com.obteria.macyandlarry.entity.StudentInfo;
import com.obteria.macyandlarry.util.CacheManager;

/**
 * 学生卡平台接受了新手机号之后，更新本地缓存的卡信息和学生信息。
 */
public class PhoneChangeTask {

    /** context：调用的页面(本地更新不需要它) */
    public PhoneChangeTask(Context context) {
    }

    public void updateMobile(String mobile) {
        StudentCardInfo cardInfo = CacheManager.getStudentCardInfo();
        // Each cached object is checked on its own, so a missing card info does not stop the
        // student info from being updated.
        if (cardInfo != null) {
            cardInfo.setMobile(mobile);
        }
        StudentInfo studentInfo = CacheManager.getStuInfo();
        if (studentInfo != null) {
            studentInfo.concatNumber = mobile;
        }
    }
}
