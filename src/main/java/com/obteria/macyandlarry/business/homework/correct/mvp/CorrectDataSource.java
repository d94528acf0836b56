/*
 * Data for grading: two name lookups through one shared UserNameHelper, and submission of a
 * grading comment through HWApi.
 */
package com.obteria.macyandlarry.business.homework.correct.mvp;

import com.android.volley.Response;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.api.homework.HWApi;
import com.obteria.macyandlarry.business.user.helper.UserNameHelper;
import com.obteria.macyandlarry.entity.ThemeComment;

/**
 * 批改作业的数据：提交人和学生的姓名(本地通讯录)，提交批改(服务器)。
 */
public class CorrectDataSource {

    private final UserNameHelper nameHelper = new UserNameHelper();

    String getSenderName(String senderId) {
        return nameHelper.getName(senderId);
    }

    String getStudentName(String senderId) {
        return nameHelper.getTitleName(senderId);
    }

    void submit(ThemeComment comment, Response.Listener<ThemeComment> listener, Response.ErrorListener errorListener) {
        // Uses the application context, so submitting does not depend on any page's context.
        HWApi.submitCorrection(UxinApplication.getContext(), comment, listener, errorListener);
    }
}
