package com.obteria.macyandlarry.business.notice;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.StringUtil;

import org.json.JSONObject;

/**
 * Fills a notice row: the type's icon, the notice text, its title when it carries one, and "进入" when it links a
 * page.
 */
public class NoticeViewBinder {

    public void bind(Message message, ImageView leftpic, TextView text, TextView subject, TextView jinru) {
        Integer type = message.getMessage_type();
        leftpic.setImageResource(type != null && type == 12 ? R.drawable.ico_attendance_normal : R.drawable.tongzhi);
        text.setText(noticeText(message));
        Message.Detail detail = message.getDetail();
        String title = detail == null ? null : detail.getTitle();
        subject.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        subject.setText(StringUtil.getNotNullStr(title));
        jinru.setVisibility(detail == null || TextUtils.isEmpty(detail.getContent_url()) ? View.GONE : View.VISIBLE);
    }

    /** The "content" of a JSON content, else the content as stored. */
    private static String noticeText(Message message) {
        String content = StringUtil.getNotNullStr(message.getContent());
        try {
            JSONObject json = new JSONObject(content);
            if (json.has("content")) {
                return json.getString("content");
            }
        } catch (Exception e) {
            // not JSON: shown as it is
        }
        return content;
    }
}
