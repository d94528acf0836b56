/*
 * Each bind builds a "name：content" line for one comment. It splits the comment's attachments into
 * at most one voice clip and a list of pictures, shows the voice button only when there is a clip,
 * and fills a FixedGridView with a fresh PicAttachAdapter. Taps on the voice button or a picture
 * go up through OnInternalClickListener together with the row view.
 */
package com.obteria.macyandlarry.adapter.comment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.adapter.PicAttachAdapter;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.ThemeComment;
import com.obteria.macyandlarry.widget.FixedGridView;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业的评论和批改：每条为"姓名：内容"，它的语音(ll_voice_layout)和图片(iv_send_notice_img)。点语音或图片告诉
 * OnInternalClickListener，values 为那个附件；点图片时图片的 tag 为这条评论的序号，position 为图片在其中的序号。
 */
public class ThemeCommentAdapter extends BaseListAdapter<ThemeComment> {

    /**
     * Optional. Taps are dropped while it is null.
     */
    private OnInternalClickListener listener;

    public ThemeCommentAdapter(Context context, List<ThemeComment> list) {
        super(context, list);
    }

    public void setOnInternalClickListener(OnInternalClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected View bindView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_hw_comment, null);
        }
        final View row = convertView;
        ThemeComment comment = getItem(position);
        // The true name is preferred and sender_name is the fallback. If both are null, the line
        // is just the content, with no "：" prefix.
        String name = comment.true_name != null ? comment.true_name : comment.sender_name;
        ((TextView) row.findViewById(R.id.tv_comment)).setText((name == null ? "" : name + "：")
                + (comment.content == null ? "" : comment.content));
        AttachDescription audio = null;
        List<AttachDescription> pics = new ArrayList<AttachDescription>();
        // Only the first audio attachment is kept. Attachments that are neither picture nor audio
        // are left out.
        if (comment.getAttach_list() != null) {
            for (AttachDescription attach : comment.getAttach_list()) {
                if (attach.isPic()) {
                    pics.add(attach);
                } else if (attach.isAudio() && audio == null) {
                    audio = attach;
                }
            }
        }
        View voice = row.findViewById(R.id.ll_voice_layout);
        voice.setVisibility(audio == null ? View.GONE : View.VISIBLE);
        final AttachDescription voiceAttach = audio;
        // The listener is set even when the voice view is hidden. voiceAttach can then be null,
        // but the gone view cannot be tapped.
        voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnInternalClick(row, v, 0, voiceAttach);
                }
            }
        });
        FixedGridView grid = (FixedGridView) row.findViewById(R.id.fgv_comment_pics);
        grid.setVisibility(pics.isEmpty() ? View.GONE : View.VISIBLE);
        // A new picture adapter is made on every bind, so the grid always shows this comment's
        // pictures.
        PicAttachAdapter picAdapter = new PicAttachAdapter(mContext, pics);
        picAdapter.setOnInViewClickListener(R.id.iv_send_notice_img, new OnInternalClickListener() {
            @Override
            public void OnInternalClick(View parentV, View v, Integer picPosition, Object values) {
                // The comment's row position is put on the tapped image's tag before forwarding,
                // so the receiver can tell which comment the picture belongs to.
                v.setTag(position);
                if (listener != null) {
                    listener.OnInternalClick(row, v, picPosition, values);
                }
            }
        });
        grid.setAdapter(picAdapter);
        return row;
    }
}
