/*
 * Backs the list of AttachDescription items attached to an outgoing message and picks one of three
 * row layouts from each item's type code. Images load through the shared ImageLoader, either from
 * the download server for "/cache" paths or as local files. Audio rows show their duration. When
 * built with a ScrollView, each added item scrolls that view to the bottom. When built with a
 * Message, image and audio views are tagged with it under R.id.gv_media.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

/**
 * 消息附件发送适配器
 * 
 */
public class NoticeAttachAdapter extends BaseListAdapter {
    /**
     * 附件视图类型，图片（包括添加按钮）使用第一种布局
     */
    public final int TYPE_IMAGE = 0;
    public final int TYPE_AUDIO = 1;
    public final int TYPE_OTHER = 2;

    /**
     * getViewTypeCount returns this value, so it must stay above every value getItemViewType
     * returns; Android list views need each type to lie in 0 to count minus one.
     */
    public int viewTypeCount = 3;

    private Message message;
    private ScrollView scrollView;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions thumbOptions = ImgOptionBuilder.getThumbImgOptions();
    /**
     * The add_photo drawable is part of these options, and the "add" tile loads a null URI with
     * them.
     */
    private DisplayImageOptions headerOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.add_photo);

    public NoticeAttachAdapter(Context context, List data) {
        super(context, data);
    }

    public NoticeAttachAdapter(Context ctx, List<AttachDescription> data, ScrollView scroll) {
        super(ctx, data);
        scrollView = scroll;
    }

    public NoticeAttachAdapter(Context context, Message data, List<AttachDescription> attachList) {
        super(context, attachList);
        this.message = data;

    }

    /**
     * 添加附件，添加后滚动到底部
     */
    public void addAttachment(AttachDescription item) {
        // The base list receives the item first, so the scroll below sees the new row.
        super.add(item);
        if (scrollView != null) {
            // Posting runs the scroll later on the UI thread, after the current message, which
            // gives the list a chance to lay out the new row first.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }

    @Override
    public void add(Object item) {
        // Every add goes through addAttachment so the scroll also happens; an item that is not an
        // AttachDescription throws ClassCastException here.
        addAttachment((AttachDescription) item);
    }

    @Override
    public View bindView(int pos, View convertView, ViewGroup parent) {

        int itemType = getItemViewType(pos);
        AttachDescription item = (AttachDescription) getItem(pos);
        View view = null;

        // A recycled convertView only comes back for the same view type, so it already holds the
        // layout for itemType.
        if (null == convertView) {
            switch (itemType) {
            case TYPE_IMAGE:
                view = mInflater.inflate(R.layout.item_notice_attach_img, null);
                break;
            case TYPE_AUDIO:
                view = mInflater.inflate(R.layout.item_notice_attach_audio, null);
                break;
            case TYPE_OTHER:
                view = mInflater.inflate(R.layout.item_notice_attach_other, null);
                break;

            default:
                break;
            }
        } else {
            view = convertView;
        }

        if (TYPE_AUDIO == itemType) {
            String source_url = item.source_url;
            if (!TextUtils.isEmpty(source_url)) {

                if (source_url.startsWith("/cache")) {
                    String url = Init.getInstance().getDownLoadBaseUrl() + source_url;
                }

                TextView tv_length = (TextView) view.findViewById(R.id.tv_voice_time);
                // The duration is shown with two apostrophes after it, e.g. duration 12 shows as
                // 12''.
                tv_length.setText(item.duration + "''");

                // 控制声音动画
                ImageButton iv_voice_anim = (ImageButton) view.findViewById(R.id.ib_send_notice_audio);
                if (null != message) {
                    iv_voice_anim.setTag(R.id.gv_media, message);
                }
            }

        } else if (TYPE_IMAGE == itemType) {

            ImageView iv_img = (ImageView) view.findViewById(R.id.iv_send_notice_img);

            // The add tile gets no URI, so only headerOptions decides what it shows.
            if (item.isAdd) {
                // “添加”图标
                imageLoader.displayImage(null, iv_img, headerOptions);
            } else {
                if (null != message) {
                    iv_img.setTag(R.id.gv_media, message);
                }
                String imgPath = item.getThumbImgUrl();
                if (!TextUtils.isEmpty(imgPath)) {
                    if (imgPath.startsWith("/cache")) {
                        imgPath = Init.getInstance().getDownLoadBaseUrl() + imgPath;
                    } else {
                        imgPath = "file://" + imgPath;
                    }
                    imageLoader.displayImage(imgPath, iv_img, thumbOptions);
                }
            }

        }

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        AttachDescription item = (AttachDescription) getItem(position);
        // Type codes map directly to the constants: "1001" image, "1002" audio, "1003" other; any
        // other code falls back to the base adapter's type.
        if ("1001".equals(item.type)) {
            return TYPE_IMAGE;
        } else if ("1002".equals(item.type)) {
            return TYPE_AUDIO;
        } else if ("1003".equals(item.type)) {
            return TYPE_OTHER;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }
}
