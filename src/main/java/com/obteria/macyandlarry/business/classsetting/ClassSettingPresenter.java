/*
 * Sits between the class-setting page and ClassSettingApi. Each submit first tells the view it
 * started, then fires the request with the two shared listeners. Every outcome calls
 * onSubmitFinish first. Then exactly one of three follows: success, failure when the server
 * answered without success (with its message), or error when the request itself failed.
 */
package com.obteria.macyandlarry.business.classsetting;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.entity.CodeMessage;

/**
 * 提交班级修改（学生换班、教师加班级），把过程和结果交给 ClassSettingView。
 */
public class ClassSettingPresenter {

    private final Context context;
    private final ClassSettingView view;

    /**
     * @param context 调用没有给 Context 时使用；可为 null
     */
    public ClassSettingPresenter(Context context, ClassSettingView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * 把学生帐号改到某校某年级某班。
     */
    public void updateStudentClass(Context context, String studentAccount, String schoolId, String gradeCode,
                                   String classCode) {
        view.onSubmitStart();
        ClassSettingApi.updateStudentClass(contextOf(context), studentAccount, schoolId, gradeCode, classCode,
                listener, errorListener);
    }

    /**
     * 修改教师任教的班级，operType 为操作类型（"A" 为添加）。
     */
    public void updateTeacherClass(Context context, String operType, String schoolId, String gradeCode,
                                   String classCode, String classId) {
        view.onSubmitStart();
        ClassSettingApi.updateTeacherClass(contextOf(context), operType, schoolId, gradeCode, classCode, classId,
                listener, errorListener);
    }

    private Context contextOf(Context context) {
        // The call's own context wins. At least one of the two must be non-null, because
        // ClassSettingApi reads a string resource from it.
        return context != null ? context : this.context;
    }

    /**
     * Both submit methods share this listener, so overlapping submits report into the same view
     * callbacks in the order their replies arrive.
     */
    private final Response.Listener<CodeMessage> listener = new Response.Listener<CodeMessage>() {
        @Override
        public void onResponse(CodeMessage response) {
            view.onSubmitFinish();
            // A reply that arrives but is not a success goes to onSubmitFailed with the server's
            // message, never to onSubmitError.
            if (response.isSuccess()) {
                view.onSubmitSuccess(response);
            } else {
                view.onSubmitFailed(response.getMessage());
            }
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            view.onSubmitFinish();
            view.onSubmitError(error);
        }
    };
}
