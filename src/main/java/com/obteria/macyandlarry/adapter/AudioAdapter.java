/*
 * Lists voice attachments. Each row shows only its duration followed by two apostrophes, and
 * addAttachment appends one entry through the base adapter's add.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

/**
 * 语音附件列表：每行一个语音(播放图标和时长)，点击 ll_voice_layout 播放。
 */
public class AudioAdapter extends BaseListAdapter<AttachDescription> {

    public AudioAdapter(Context context, List<AttachDescription> list) {
        super(context, list);
    }

    public void addAttachment(AttachDescription item) {
        add(item);
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_audio_attach, null);
        }
        TextView time = com.valrivel.common.adapter.ViewHolder.get(convertView, R.id.tv_voice_time);
        String duration = getItem(position).duration;
        // Example: duration "12" shows as 12'' and a null duration as 0''.
        time.setText((duration == null ? "0" : duration) + "''");
        return convertView;
    }
}
