package com.obteria.macyandlarry.business.homework.content.loader;

import com.android.volley.VolleyError;

/**
 * 作业列表页(HomeworkContentPresenter 的页面)。
 */
public interface HomeworkView {
    /** 开始下拉刷新 */
    void a();

    /** 结束下拉刷新 */
    void b();

    /** 加载完一页；noMoreData：这一页没有数据了 */
    void b(boolean noMoreData);

    /** 加载往期失败 */
    void a(VolleyError error);

    /** 列表里作业的状态或内容更新了，重新显示 */
    void f_();

    /** 这一类作业的新作业提示已清除 */
    void g_();
}
