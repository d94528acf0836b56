/*
 * Builds one recycled chat row per message. Each bind works out the message type and whether the
 * message is the user's own, then shows only the parts for that type: time, avatar, text or file
 * label, thumbnail, voice button and send state. Every tap and long press goes to the
 * MessageActionListener with the message it belongs to. Avatar urls come from the current user or
 * from friendDao. Image urls are resolved against the download server or local storage.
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
import com.obteria.macyandlarry.config.SendStateConfig;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.UriUtils;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.adapter.ViewHolder;

import java.util.List;

/**
 * 聊天页的消息：时间、头像和内容(文字 1、图片 2、语音 3、文件 4)，自己发出的在右边并带发送状态。
 * 点击、长按交给 MessageActionListener。
 */
public class MessageAdapter extends BaseListAdapter<Message> {

    /** 消息上的点击和长按 */
    public interface MessageActionListener {
        void onAvatarClick(Message message);

        void onVoiceClick(Message message, ImageButton voiceButton, ImageView pointImage);

        void onImageClick(Message message);

        void onFileClick(Message message);

        void onVideoClick(Message message);

        void onLinkClick(Message message);

        void onTextLongClick(Message message, View view);

        void onImageLongClick(Message message, View view);

        void onFileLongClick(Message message, View view);
    }

    /**
     * Called without a null check on every tap, so it must not be null.
     */
    private final MessageActionListener listener;
    /**
     * Read on each bind of a received message to find the sender's avatar.
     */
    private final FriendDao friendDao;

    public MessageAdapter(Context context, List<Message> messages, MessageActionListener listener, FriendDao friendDao) {
        super(context, messages);
        this.listener = listener;
        this.friendDao = friendDao;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Rows are reused. Each visibility, text and listener below is set on every bind, so a
            // reused row keeps nothing from its old message.
            view = mInflater.inflate(R.layout.item_chat_message, parent, false);
        }
        final Message message = getItem(position);
        int type = StringUtil.parseInt(message.message_type);
        // Only is_come equal to 1 marks a received message. Any other value puts the row on the
        // user's side.
        boolean mine = StringUtil.parseInt(message.is_come) != 1;
        ((TextView) ViewHolder.get(view, R.id.tv_time)).setText(message.created_at);
        // 自己的消息从右往左排：头像在右
        ViewHolder.get(view, R.id.ll_message).setLayoutDirection(mine ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        View bubble = ViewHolder.get(view, R.id.ll_bubble);
        // The row is flipped to RTL for own messages. The bubble is set back to LTR so its
        // contents keep their normal order.
        bubble.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        bubble.setBackgroundResource(mine ? R.color.chat_bubble_out : R.color.chat_bubble_in);

        ImageView avatar = ViewHolder.get(view, R.id.iv_avatar);
        ImageLoader.getInstance().displayImage(getAvatarUrl(message, mine), avatar,
                ImgOptionBuilder.getHeaderOptions(R.drawable.f_default_header));
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAvatarClick(message);
            }
        });

        TextView content = ViewHolder.get(view, R.id.tv_content);
        // Text (1) and file (4) messages share this view. The other types hide it.
        content.setVisibility(type == 1 || type == 4 ? View.VISIBLE : View.GONE);
        content.setText(type == 4 ? "[文件] " + StringUtil.getNotNullStr(message.content) : message.parseContent());
        // A non-file row sets the click listener to null, so a reused row from a file message
        // stops opening a file.
        content.setOnClickListener(type == 4 ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFileClick(message);
            }
        } : null);
        // A long press is routed by type when it happens: file messages go to onFileLongClick, all
        // others to onTextLongClick.
        content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (StringUtil.parseInt(message.message_type) == 4) {
                    listener.onFileLongClick(message, v);
                } else {
                    listener.onTextLongClick(message, v);
                }
                return true;
            }
        });

        ImageView picture = ViewHolder.get(view, R.id.iv_picture);
        picture.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        // The thumbnail is loaded only for image messages (2). For other types the view is gone,
        // so its listeners cannot fire.
        if (type == 2) {
            ImageLoader.getInstance().displayImage(resolveUrl(message.thumb_image_url), picture,
                    ImgOptionBuilder.getThumbImgOptions());
        }
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onImageClick(message);
            }
        });
        picture.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onImageLongClick(message, v);
                return true;
            }
        });

        ViewHolder.get(view, R.id.ll_voice).setVisibility(type == 3 ? View.VISIBLE : View.GONE);
        final ImageButton voice = ViewHolder.get(view, R.id.ib_voice);
        final ImageView point = ViewHolder.get(view, R.id.iv_voice_point);
        // The small dot beside the voice button shows only on received messages.
        point.setVisibility(mine ? View.GONE : View.VISIBLE);
        voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onVoiceClick(message, voice, point);
            }
        });

        TextView state = ViewHolder.get(view, R.id.tv_state);
        // The comparison starts from the constant, so a null send_state falls through and the
        // label is hidden.
        if (SendStateConfig.SENDING.equals(message.send_state)) {
            state.setVisibility(View.VISIBLE);
            state.setText(R.string.chat_sending);
        } else if (SendStateConfig.FAILED.equals(message.send_state)) {
            state.setVisibility(View.VISIBLE);
            state.setText(R.string.chat_send_failed);
        } else {
            state.setVisibility(View.GONE);
        }
        return view;
    }

    /** 头像：自己的为当前用户的，别人的为本地通讯录中发送人的；没有时为 "" */
    private String getAvatarUrl(Message message, boolean mine) {
        // Own messages use the logged-in user's header image. Received ones use the sender's entry
        // in the local friend table. If neither has a path, the method returns "".
        String path = null;
        if (mine) {
            User user = ProcessUtil.getUser(mContext);
            path = user == null ? null : user.getHeader_image_url();
        } else {
            Friend friend = friendDao.getFriend(mContext, message.sender_id);
            path = friend == null ? null : friend.getHeader_image_url();
        }
        return TextUtils.isEmpty(path) ? "" : UriUtils.concatMapUrl(Init.getInstance().getDownLoadBaseUrl(), path);
    }

    /** 图片地址：/cache 开头的在下载服务器上，本机路径加 file://，其余原样 */
    private String resolveUrl(String url) {
        // An empty or null url becomes "" rather than null.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.startsWith("/cache")) {
            return Init.getInstance().getDownLoadBaseUrl() + url;
        }
        if (url.startsWith("/")) {
            return "file://" + url;
        }
        return url;
    }
}
