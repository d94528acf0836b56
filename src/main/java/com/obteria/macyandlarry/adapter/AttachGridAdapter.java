/*
 * Binds topic attachments to grid cells and picks a look per type. Audio shows the voice button
 * and hides the image. A document shows a fixed icon and its file name. Anything else loads a
 * thumbnail, or the file itself when there is no thumbnail, through the image loader.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.TopicAttach;
import com.obteria.macyandlarry.util.FuJianUtil;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.adapter.ViewHolder;

import java.util.List;

/**
 * 话题附件的格子：语音显示播放图标，文档显示文档图标和文件名，其余显示缩略图。
 */
public class AttachGridAdapter extends BaseListAdapter<TopicAttach> {

    public AttachGridAdapter(Context context, List<TopicAttach> list) {
        super(context, list);
    }

    /** "/..." 相对路径接在下载服务器地址后面，完整地址原样 */
    private static String resolve(String url) {
        // The startsWith("http") test also matches "https" addresses; null and empty values come
        // back unchanged.
        if (TextUtils.isEmpty(url) || url.startsWith("http")) {
            return url;
        }
        // Example: "a/b.jpg" and "/a/b.jpg" both become the download base URL followed by
        // "/a/b.jpg".
        return Init.getInstance().getDownLoadBaseUrl() + (url.startsWith("/") ? url : "/" + url);
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_attach_grid, null);
        }
        TopicAttach attach = getItem(position);
        ImageView image = ViewHolder.get(convertView, R.id.iv_attach_img);
        ImageButton voice = ViewHolder.get(convertView, R.id.ib_voice_anim);
        TextView name = ViewHolder.get(convertView, R.id.tv_attach_name);
        boolean audio = FuJianUtil.isAudio(attach);
        boolean doc = FuJianUtil.isDoc(attach);
        voice.setVisibility(audio ? View.VISIBLE : View.GONE);
        image.setVisibility(audio ? View.GONE : View.VISIBLE);
        name.setVisibility(doc ? View.VISIBLE : View.GONE);
        if (doc) {
            // A recycled cell may still have a thumbnail load running; cancelling it stops that
            // image from later replacing the document icon.
            ImageLoader.getInstance().cancelDisplayTask(image);
            image.setImageResource(R.drawable.ico_attach_doc);
            name.setText(attach.filename);
        } else if (!audio) {
            // An empty thumb falls back to fileurl, so a full-size image is loaded when the server
            // gave no thumbnail.
            String url = TextUtils.isEmpty(attach.thumb) ? attach.fileurl : attach.thumb;
            ImageLoader.getInstance().displayImage(resolve(url), image, ImgOptionBuilder.getThumbImgOptions());
        }
        return convertView;
    }
}
