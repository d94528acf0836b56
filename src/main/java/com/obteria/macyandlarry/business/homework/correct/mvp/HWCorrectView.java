/*
 * Grading page: showLoading and hideLoading bracket each submit, which ends in onCorrectSuccess or
 * onSubmitError.
 */
package com.obteria.macyandlarry.business.homework.correct.mvp;

import com.android.volley.VolleyError;
import com.obteria.macyandlarry.entity.ThemeComment;

/**
 * 批改作业的页面。
 */
public interface HWCorrectView {
    /** 批改已提交(服务器保存的批改) */
    void onCorrectSuccess(ThemeComment comment);

    void showLoading();

    void hideLoading();

    void onSubmitError(VolleyError error);
}
