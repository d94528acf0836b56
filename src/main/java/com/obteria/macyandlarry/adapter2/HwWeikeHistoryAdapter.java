/*
 * Binds each row of a homework micro-lesson history list: time, subject icon, text, sender name
 * and two action buttons. Both buttons pass the row's HWContent to an HwWeikeActionListener
 * supplied by the owner. Button labels, icons, colours and enabled state follow the content's
 * is_correct, is_submit and is_all_post flags. Rows are recycled, so every branch sets each
 * property it touches.
 */
package com.obteria.macyandlarry.adapter2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.SubjectHelper;
import com.obteria.macyandlarry.util.ViewHolder;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.Date;
import java.util.List;

/**
 * 我的微课历史
 */
public class HwWeikeHistoryAdapter extends BaseListAdapter<HWContent> {

    private LayoutInflater inflater;
    private TextView titleView;
    private HwWeikeActionListener actionListener;
    /**
     * Used for sender-name lookups on every bind, both in the sender line and in the time text.
     */
    private FriendDao friendDao;
    private Context context;

    public HwWeikeHistoryAdapter(Context context, List<HWContent> list, HwWeikeActionListener actionListener) {
        super(context, list);
        this.inflater = LayoutInflater.from(context);
        this.actionListener = actionListener;
        this.friendDao = new FriendDao();
        this.context = context;
    }


    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        final HWContent content = (HWContent) getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_hw_weike_history, null);
        }
        TextView tvTime = ViewHolder.get(convertView, R.id.tv_time);
        ImageView ivSubject = ViewHolder.get(convertView, R.id.iv_subject);
        TextView tvContent = ViewHolder.get(convertView, R.id.tv_content);
        TextView tvNewPop = ViewHolder.get(convertView, R.id.tv_new_pop);
        TextView sender = ViewHolder.get(convertView, R.id.tv_sender);

        LinearLayout llWeike = ViewHolder.get(convertView, R.id.ll_action_weike);
        ImageView ivWeike = ViewHolder.get(convertView, R.id.icon_weike);
        TextView tvWeike = ViewHolder.get(convertView, R.id.tv_weike);

        LinearLayout llXunlian = ViewHolder.get(convertView, R.id.ll_action_xunlian);
        ImageView ivXunlian = ViewHolder.get(convertView, R.id.icon_xunlian);
        TextView tvXunlian = ViewHolder.get(convertView, R.id.tv_xunlian);

        tvTime.setText(buildTimeText(content));
        int subRes = SubjectHelper.getColor(content.getSubject());
        // Only a positive resource id from SubjectHelper is applied; zero or a negative value
        // clears the subject image.
        if (subRes > 0) {
            ivSubject.setImageResource(subRes);
        } else {
            ivSubject.setImageDrawable(null);
        }
        tvContent.setText(content.getText());
        sender.setText("发送人：" + friendDao.getFriendName(context, content.getSender_id()));
        // Listeners are replaced on every bind so that a recycled row reports its current content,
        // not an earlier one.
        llWeike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onWeikeClick(content);
                }
            }
        });
        llXunlian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onXunlianClick(content);
                }
            }
        });
        // With is_correct 0 the training button is grey, disabled and labelled as having no
        // training. The lesson button and the badge then depend only on is_submit.
        if (content.is_correct == 0) {
            llXunlian.setBackgroundResource(R.drawable.btnbg_gray);
            tvXunlian.setTextColor(Color.parseColor("#999999"));
            ivXunlian.setBackgroundResource(R.drawable.work_see_gray);
            llXunlian.setEnabled(false);
            tvXunlian.setText(R.string.hw_no_xunlian);

            if (content.is_submit == 1) {
                tvWeike.setText(R.string.hw_goto_see_weike);
                ivWeike.setBackgroundResource(R.drawable.work_see);
                tvNewPop.setBackgroundResource(R.drawable.submit_yes);
            } else {
                tvWeike.setText(R.string.hw_goto_xueweike);
                ivWeike.setBackgroundResource(R.drawable.work_write);
                tvNewPop.setBackgroundResource(R.drawable.submit_no);
            }
        } else {
            // Here training is enabled, and is_all_post chooses between viewing and doing it. The
            // badge shows submitted only when both flags are 1, so is_submit 1 with is_all_post 0
            // still gives submit_no.
            llXunlian.setBackgroundResource(R.drawable.btnbg_green);
            tvXunlian.setTextColor(Color.parseColor("#48a0dc"));
            llXunlian.setEnabled(true);
            if (content.is_all_post == 1) {
                tvXunlian.setText(R.string.hw_goto_see_xunlian);
                ivXunlian.setBackgroundResource(R.drawable.work_see);
            } else {
                tvXunlian.setText(R.string.hw_goto_zuoxunlian);
                ivXunlian.setBackgroundResource(R.drawable.work_write);
            }
            if (content.is_submit == 1) {
                tvWeike.setText(R.string.hw_goto_see_weike);
                ivWeike.setBackgroundResource(R.drawable.work_see);
            } else {
                tvWeike.setText(R.string.hw_goto_xueweike);
                ivWeike.setBackgroundResource(R.drawable.work_write);
            }
            if (content.is_all_post == 1 && content.is_submit == 1) {
                tvNewPop.setBackgroundResource(R.drawable.submit_yes);
            } else {
                tvNewPop.setBackgroundResource(R.drawable.submit_no);
            }
        }
        return convertView;
    }

    /**
     * Parses create_at and formats it with the same minute-level pattern. A non-empty sender name
     * is put in front with a space, so sender Wang yields "Wang " plus the time. Any exception
     * yields an empty string.
     */
    private String buildTimeText(HWContent content) {
        String str = "";
        try {
            Date date = StringUtil.getDateFromStr(content.create_at, "yyyy-MM-dd HH:mm");
            str = StringUtil.getDateStrFromDate(date, "yyyy-MM-dd HH:mm");
            String senderId = content.getSender_id();
            String senderName = friendDao.getFriendName(context, senderId);
            if (!StringUtil.isEmpty(senderName)) {
                str = senderName + " " + str;
            }
        } catch (Exception e) {
            e.printStackTrace();
            str = "";
        }
        return str;
    }
}
