/*
 * Grading presenter: name lookups pass straight through to CorrectDataSource. submit shows loading
 * and sends the comment, then hides loading on either outcome before reporting to HWCorrectView.
 */
package com.obteria.macyandlarry.business.homework.correct.mvp;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.ThemeComment;

import java.util.ArrayList;

/**
 * 批改作业：显示提交人和学生的姓名，提交批改。提交时页面显示加载中；成功后批改加到这份提交的评论里。
 */
public class CorrectPresenter {

    private final CorrectDataSource dataSource;
    private final HWCorrectView view;

    public CorrectPresenter(CorrectDataSource dataSource, HWCorrectView view) {
        this.dataSource = dataSource;
        this.view = view;
    }

    /** 提交作业的人(学生或家长)的姓名 */
    public String getSenderName(String senderId) {
        return dataSource.getSenderName(senderId);
    }

    /** 作业是哪个学生的 */
    public String getStudentName(String senderId) {
        return dataSource.getStudentName(senderId);
    }

    public void submit(final MessageTheme theme, ThemeComment comment) {
        view.showLoading();
        dataSource.submit(comment, new Response.Listener<ThemeComment>() {
            @Override
            public void onResponse(ThemeComment saved) {
                view.hideLoading();
                // The list is created on the first success, so a theme with no comments yet can
                // take one.
                if (theme.commentList == null) {
                    theme.commentList = new ArrayList<ThemeComment>();
                }
                // What gets added is the server's reply, not the comment that was sent, and the
                // theme is changed in place for whoever holds it.
                theme.commentList.add(saved);
                view.onCorrectSuccess(saved);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                view.hideLoading();
                view.onSubmitError(error);
            }
        });
    }
}
