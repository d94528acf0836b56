package com.obteria.macyandlarry.adapter.callback;

import android.view.View;

/**
 * 通知历史列表中的操作。附件的点击中，v.getTag(v.getId()) 为那个附件，v.getTag(R.id.gv_media) 为所在的消息。
 */
public interface OnNoticeActionListener {
    /** 点击语音附件 */
    void onContentClick(View v);

    /** 点击图片附件 */
    void onDetailClick(View v);

    /** 长按内容或附件 */
    void onContentLongClick(View v);
}
