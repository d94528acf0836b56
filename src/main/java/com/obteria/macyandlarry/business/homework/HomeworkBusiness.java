/*
 * The constructor chooses between two uses. With a MessageListAdapter, refresh() only forwards to
 * the adapter's count update. With a HomeworkCallback, the constructor immediately sets the page
 * title, asks the server for class-circle news and reports the answer to the callback.
 */
package com.obteria.macyandlarry.business.homework;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.adapter.MessageListAdapter;
import com.obteria.macyandlarry.api.homework.HWApi;
import com.obteria.macyandlarry.entity.Topic;

/**
 * 收信页的作业、请假等提醒：每次会话列表载入后重读各行的未读数。
 */
public class HomeworkBusiness {

    private final MessageListAdapter adapter;

    public HomeworkBusiness(MessageListAdapter adapter) {
        this.adapter = adapter;
    }

    /** 作业页：显示标题，再问服务器班级圈有没有新话题，交给 callback.updateNetTip(失败时 onError) */
    public HomeworkBusiness(final HomeworkCallback callback) {
        // Left null here, so refresh() must not be called on an instance built this way.
        this.adapter = null;
        callback.setTitleText();
        // The request starts inside the constructor with the application context. callback must
        // therefore be ready for updateNetTip or onError as soon as it is passed in.
        HWApi.getBjqNews(UxinApplication.getContext(), new Response.Listener<Topic>() {
            @Override
            public void onResponse(Topic topic) {
                callback.updateNetTip(topic);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    /** 重读收信页看得见的各行的未读数 */
    public void refresh() {
        adapter.updateCounts();
    }
}
