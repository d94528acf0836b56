/*
 * Loads each attachment's thumbnail url into a recycled grid cell. The static displayUrl turns the
 * stored path into a form ImageLoader can fetch, and other adapters use it for the same rule.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

/**
 * 图片附件的缩略图(iv_send_notice_img)，图片可以在服务器上或本机。
 */
public class PicAttachAdapter extends BaseListAdapter<AttachDescription> {

    public PicAttachAdapter(Context context, List<AttachDescription> list) {
        super(context, list);
    }

    /** 可显示的图片地址："/cache…" 接在下载服务器后，本机路径加 file://，网址照旧 */
    public static String displayUrl(String url) {
        // Null and "" come back as they are, not replaced.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (url.startsWith("/cache")) {
            return Init.getInstance().getDownLoadBaseUrl() + url;
        }
        if (url.startsWith("/")) {
            return "file://" + url;
        }
        return url;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_hw_attach_pic, null);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.iv_send_notice_img);
        // Uses the thumbnail url and thumbnail options. The full image is not loaded here.
        ImageLoader.getInstance().displayImage(displayUrl(getItem(position).getThumbImgUrl()), image,
                ImgOptionBuilder.getThumbImgOptions());
        return convertView;
    }
}
