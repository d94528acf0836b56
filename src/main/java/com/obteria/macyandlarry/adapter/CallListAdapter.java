/*
 * Binds call records to rows. Each row shows the name, or the number when there is no name, then
 * the day with an hour:minute time, then either the formatted talk time or "未接听" depending on the
 * accept flag.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.model.CallRecord;
import com.valrivel.common.adapter.BaseListAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 通话记录列表：对方、日期和时间、接听时的通话时长或"未接听"。
 */
public class CallListAdapter extends BaseListAdapter<CallRecord> {

    public CallListAdapter(Context context, List<CallRecord> list) {
        super(context, list);
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_call_record, parent, false);
        }
        CallRecord record = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_call_name)).setText(
                TextUtils.isEmpty(record.getName()) ? record.getCallingNumber() : record.getName());
        // callingAt is in seconds; multiplying by 1000L turns it into the milliseconds Date
        // expects and does the product in long arithmetic.
        String time = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(record.getCallingAt() * 1000L));
        ((TextView) convertView.findViewById(R.id.tv_call_time)).setText(record.getDay() + " " + time);
        ((TextView) convertView.findViewById(R.id.tv_call_state)).setText("1".equals(record.getIfAccept())
                ? String.format(Locale.CHINA, "通话 %02d:%02d", record.getCallingInt() / 60, record.getCallingInt() % 60)
                : "未接听");
        return convertView;
    }
}
