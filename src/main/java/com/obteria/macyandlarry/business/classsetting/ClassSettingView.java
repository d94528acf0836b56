/*
 * Callbacks from ClassSettingPresenter: start, then finish, then one of error (request failed),
 * failed (server message) or success.
 */
package com.obteria.macyandlarry.business.classsetting;

import com.android.volley.VolleyError;

/**
 * 修改班级的页面：提交的开始、结束和结果。
 */
public interface ClassSettingView {

    void onSubmitStart();

    void onSubmitFinish();

    void onSubmitError(VolleyError error);

    void onSubmitFailed(String message);

    void onSubmitSuccess(Object userinfo);
}
