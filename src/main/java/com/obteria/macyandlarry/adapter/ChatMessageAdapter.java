/*
 * Binds chat messages for the card conversation into one row layout. Incoming or outgoing is
 * decided per message from is_come, and the bubble is aligned to match. The avatar is resolved by
 * looking up the sender in FriendDao on every bind. All user actions (avatar click, message click,
 * long press) go to the MessageActionListener supplied by the page, so the adapter holds no
 * interaction state of its own. The send state of each message decides both the long-press route
 * and the status line shown under it.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.config.SendStateConfig;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.TelpoMessage;
import com.obteria.macyandlarry.util.BeanUtils;
import com.obteria.macyandlarry.util.GlideUtil;
import com.obteria.macyandlarry.util.UriUtils;
import com.obteria.macyandlarry.util.Init;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

/**
 * 发给天波卡的消息列表(ParentSingleChatTelpoActivity)：每行一条消息，发出的靠右，收到的靠左；发送中、发送失败
 * 在消息下注明。点头像看发送人，点带附件的消息看附件，长按消息出操作菜单。
 */
public class ChatMessageAdapter extends BaseListAdapter<TelpoMessage> {

    /** 消息上的操作，由聊天页面处理 */
    public interface MessageActionListener {
        void onSenderClick(TelpoMessage message);

        void onImageClick(TelpoMessage message);

        void onLargeImageClick(TelpoMessage message);

        void onTextLongClick(TelpoMessage message, View anchor);

        void onResendLongClick(TelpoMessage message, View anchor);

        void onImageLongClick(TelpoMessage message, View anchor);

        void onRedownload(TelpoMessage message);

        void onResendImageClick(TelpoMessage message, ImageButton resend, ImageView resendImage);

        void onResend(TelpoMessage message);
    }

    /**
     * Every click and long click is forwarded here; the adapter never handles an action itself.
     */
    private final MessageActionListener listener;
    /**
     * Queried on each bind to turn sender_id into a Friend for the avatar.
     */
    private final FriendDao friendDao;

    public ChatMessageAdapter(Context context, List<TelpoMessage> messages, MessageActionListener listener,
                              FriendDao friendDao) {
        super(context, messages);
        this.listener = listener;
        this.friendDao = friendDao;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        // The layout is inflated only when no view is recycled, so every field below must be set
        // on every bind, which it is.
        View view = convertView != null ? convertView : mInflater.inflate(R.layout.item_telpo_message, parent, false);
        final TelpoMessage message = getItem(position);
        // A null is_come counts as outgoing; the null check comes first because comparing the
        // Integer with 1 unboxes it.
        boolean incoming = message.is_come != null && message.is_come == 1;

        ((LinearLayout) view.findViewById(R.id.ll_telpo_message)).setGravity(incoming ? Gravity.START : Gravity.END);
        ((TextView) view.findViewById(R.id.tv_telpo_time)).setText(message.created_at);

        ImageView avatar = (ImageView) view.findViewById(R.id.iv_telpo_avatar);
        // A null sender_id, or a sender not found, gives a null avatar URL, and the lxr_head
        // drawable is then shown as the error image.
        Friend sender = message.sender_id == null ? null : friendDao.getFriend(mContext, message.sender_id);
        String avatarUrl = sender == null ? null : sender.getHeader_image_url();
        GlideUtil.displayWithError(mContext, UriUtils.concatMapUrl(Init.getInstance().getDownLoadBaseUrl(), avatarUrl),
                avatar, R.drawable.lxr_head);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSenderClick(message);
            }
        });

        TextView text = (TextView) view.findViewById(R.id.tv_telpo_message);
        text.setText(message.parseContent());
        // Worked out once at bind time and captured by the listener, so a click uses the
        // attachment state the message had when the row was bound.
        final boolean hasAttach = BeanUtils.noEmptyList(message.getAttach_list());
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A message with no attachments ignores plain clicks.
                if (hasAttach) {
                    listener.onImageClick(message);
                }
            }
        });
        // Sending and failed messages both count as unsent, so a long press on either goes to the
        // resend path rather than the normal text menu.
        final boolean unsent = SendStateConfig.FAILED.equals(message.send_state)
                || SendStateConfig.SENDING.equals(message.send_state);
        text.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (unsent) {
                    listener.onResendLongClick(message, v);
                } else {
                    listener.onTextLongClick(message, v);
                }
                // Returning true consumes the long press so the plain click listener is not fired
                // after it.
                return true;
            }
        });

        TextView state = (TextView) view.findViewById(R.id.tv_telpo_state);
        if (SendStateConfig.SENDING.equals(message.send_state)) {
            state.setVisibility(View.VISIBLE);
            state.setText(R.string.telpo_sending);
        } else if (SendStateConfig.FAILED.equals(message.send_state)) {
            state.setVisibility(View.VISIBLE);
            state.setText(R.string.telpo_send_failed);
        } else {
            // Any other send state, including null, hides the status line, so a recycled row never
            // shows a stale sending or failed label.
            state.setVisibility(View.GONE);
        }
        return view;
    }
}
