/*
 * Lists group members, each with a name and an avatar. setFriends builds a new Group without null
 * entries before handing it to the base adapter, so bindView never sees a null friend. Avatars
 * with a relative path are joined onto the download base URL and loaded with default header
 * options.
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
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.UriUtils;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.adapter.ViewHolder;

/**
 * 群成员列表：头像和姓名。
 */
public class GroupFriendAdapter extends BaseListAdapter<Friend> {

    public GroupFriendAdapter(Context context) {
        // Starts with an empty Group so the list shows no rows until setFriends is called.
        super(context, new Group<Friend>());
    }

    /** 换成这些成员；本地通讯录中找不到的成员(null)不列出 */
    public void setFriends(Group<Friend> friends) {
        // A new Group is built rather than editing the one passed in, so the caller's collection
        // keeps its null entries.
        Group<Friend> shown = new Group<Friend>();
        for (Friend friend : friends) {
            // Example: three members where one lookup returned null give two rows.
            if (friend != null) {
                shown.add(friend);
            }
        }
        setList(shown);
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_group_friend, parent, false);
        }
        Friend friend = getItem(position);
        ((TextView) ViewHolder.get(view, R.id.tv_name)).setText(friend.getRealName());
        String avatar = friend.getHeader_image_url();
        // An empty path passes "" so the loader shows the default header and overwrites any avatar
        // left in a recycled row.
        ImageLoader.getInstance().displayImage(TextUtils.isEmpty(avatar) ? ""
                        : UriUtils.concatMapUrl(Init.getInstance().getDownLoadBaseUrl(), avatar),
                (ImageView) ViewHolder.get(view, R.id.iv_avatar), ImgOptionBuilder.getHeaderOptions(R.drawable.f_default_header));
        return view;
    }
}
