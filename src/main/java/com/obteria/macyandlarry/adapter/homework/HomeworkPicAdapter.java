/*
 * Loads each attachment's full source image, not its thumbnail, into a recycled row. The url goes
 * through PicAttachAdapter.displayUrl, so "/cache" paths and local paths resolve the same way as
 * in the thumbnail grid.
 */
package com.obteria.macyandlarry.adapter.homework;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.adapter.PicAttachAdapter;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

/**
 * 学生提交的作业图片：每张一个大图(iv_send_notice_big_img)和"批注"按钮(tv_pic_comment)。
 */
public class HomeworkPicAdapter extends BaseListAdapter<AttachDescription> {

    public HomeworkPicAdapter(Context context, List<AttachDescription> list) {
        super(context, list);
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent, so layout params come from the list.
            convertView = mInflater.inflate(R.layout.item_hw_pic_big, null);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.iv_send_notice_big_img);
        // Uses the source url with source image options, so the full image is loaded here.
        ImageLoader.getInstance().displayImage(PicAttachAdapter.displayUrl(getItem(position).getSourseImgUrl()), image,
                ImgOptionBuilder.getSourseImgOptions());
        return convertView;
    }
}
