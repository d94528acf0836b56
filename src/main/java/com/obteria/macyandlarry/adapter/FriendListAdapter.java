/*
 * Binds contacts to rows, setting the real name, the mobile number and the avatar. The avatar is
 * loaded through the image loader with default header options. A relative avatar path is joined
 * onto the download base URL with UriUtils.concatMapUrl before loading, and rows are inflated only
 * when no view is recycled.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.UriUtils;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.adapter.ViewHolder;

import java.util.List;

/**
 * 联系人列表：头像、姓名、手机号，每行带发消息(iv_send_msg)和打电话(iv_phone)的按钮。
 */
public class FriendListAdapter extends BaseListAdapter<Friend> {

    public FriendListAdapter(Context context, List<Friend> friends) {
        super(context, friends);
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_friend_list, parent, false);
        }
        Friend friend = getItem(position);
        ((TextView) ViewHolder.get(view, R.id.tv_name)).setText(friend.getRealName());
        ((TextView) ViewHolder.get(view, R.id.tv_mobile)).setText(friend.getMobile());
        String avatar = friend.getHeader_image_url();
        // An empty avatar path passes "" to the loader, so the default header from the options is
        // shown. Calling the loader on every bind also replaces any image left in a recycled row.
        ImageLoader.getInstance().displayImage(TextUtils.isEmpty(avatar) ? ""
                        : UriUtils.concatMapUrl(Init.getInstance().getDownLoadBaseUrl(), avatar),
                (ImageView) ViewHolder.get(view, R.id.iv_avatar), ImgOptionBuilder.getHeaderOptions(R.drawable.f_default_header));
        return view;
    }
}
