/*
 * Backs a pinned-section ListView of conversations. Each row is bound from its latest Message:
 * icon, title, content, time and unread count. The parallel typeList tells the list which rows are
 * pinned. setListView lets updateCounts refresh the unread badges of the rows on screen without
 * rebinding the whole list. Titles come from the group table, the friend lookup or
 * MessageTypeRules, depending on the message type.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.business.FriendBusiness;
import com.obteria.macyandlarry.business.message.MessageTypeRules;
import com.obteria.macyandlarry.database.FriendGroupDao;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageLatestZhuliuItem;
import com.obteria.macyandlarry.util.PinnedSectionListView;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.adapter.ViewHolder;

import java.util.List;

/**
 * 收信页的会话列表：每行一个会话(最近的一条消息)或固定入口，显示名称、最近内容、时间和未读数。
 * 类别表(setTypeList)中类别为 1 的行置顶。
 */
public class MessageListAdapter extends BaseListAdapter<Message> implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * Queried on every bind and every updateCounts, once for each row.
     */
    private final MessageDao messageDao = new MessageDao();
    /**
     * Matched to rows by index. While it is null or shorter than the data, the missing rows count
     * as type 0.
     */
    private List<MessageLatestZhuliuItem> typeList;
    /**
     * Stays null until setListView is called. Until then updateCounts does nothing.
     */
    private ListView listView;

    public MessageListAdapter(Context context, List<Message> list) {
        super(context, list);
    }

    /** 显示这个列表的 ListView：updateCounts 只重读其中看得见的行 */
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /** 每行的类别(与行一一对应)：1 置顶，0 会话 */
    public void setTypeList(List<MessageLatestZhuliuItem> typeList) {
        this.typeList = typeList;
    }

    /** 重读看得见的各行的未读数 */
    public void updateCounts() {
        if (listView == null) {
            return;
        }
        // Child views are counted from the top of the ListView, headers included. Subtracting the
        // header count gives the item index of child 0. For example, with first visible position 3
        // and one header, child 0 is item 2. Children that map outside the data, such as headers
        // or footers, are skipped.
        int first = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        for (int i = 0; i < listView.getChildCount(); i++) {
            int position = first + i;
            if (position >= 0 && position < getCount()) {
                bindUnread(listView.getChildAt(i), getItem(position));
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Pinned (1) and normal (0) rows are kept as separate view types, so the ListView only
        // recycles a row into a slot of the same type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end of typeList fall back to 0, a normal row.
        return typeList != null && position < typeList.size() ? typeList.get(position).getType() : 0;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only type 1 is drawn as a pinned section.
        return viewType == 1;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_chat_history, parent, false);
        }
        Message message = getItem(position);
        ((ImageView) ViewHolder.get(view, R.id.iv_avatar)).setImageResource(getIcon(message));
        ((TextView) ViewHolder.get(view, R.id.tv_name)).setText(getTitle(message));
        ((TextView) ViewHolder.get(view, R.id.tv_content)).setText(message.isFixed ? "" : message.parseNotifyContent());
        ((TextView) ViewHolder.get(view, R.id.tv_time)).setText(message.isFixed ? "" : StringUtil.getNotNullStr(message.created_at));
        bindUnread(view, message);
        return view;
    }

    private void bindUnread(View view, Message message) {
        TextView unread = ViewHolder.get(view, R.id.tv_unread);
        // The count comes from the database each time a row is bound.
        long count = messageDao.countUnreadForMessage(mContext, message);
        unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // For example, 150 unread shows "99+", 7 shows "7", and 0 hides the badge.
        unread.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    /**
     * 固定入口为它的文字；聊天为群组名称或对方的姓名(自己发出的消息，对方是接收人)；学校号为它的名称；其余为消息类型的名称。
     */
    private String getTitle(Message message) {
        // The checks run in order: fixed entry, chat, sourced type with a non-empty source, then
        // the generic type name as the last fallback.
        int type = StringUtil.parseInt(message.message_type);
        if (message.isFixed) {
            return message.content;
        }
        if (MessageTypeRules.isChatType(type)) {
            if (message.isGroupChat()) {
                String name = new FriendGroupDao().getGroupName(mContext, message.group_id);
                // If the group is not in the local table, its id is shown instead.
                return TextUtils.isEmpty(name) ? message.group_id : name;
            }
            // A received message (is_come 1) names the sender. A message the user sent names the
            // receiver.
            String other = StringUtil.parseInt(message.is_come) == 1 ? message.sender_id : message.receiver_id;
            return new FriendBusiness().getFriendName(mContext, other);
        }
        if (MessageTypeRules.isSourcedType(type) && !TextUtils.isEmpty(message.message_source)) {
            return message.message_source;
        }
        return MessageTypeRules.getTypeName(type);
    }

    private int getIcon(Message message) {
        int type = StringUtil.parseInt(message.message_type);
        // Types 17 and 18 are checked first and always get the xuexiaohao icon. After that, chat
        // types get the group or default head icon, and everything else gets the tongzhi icon.
        if (type == 17 || type == 18) {
            return R.drawable.xuexiaohao;
        }
        if (MessageTypeRules.isChatType(type)) {
            return message.isGroupChat() ? R.drawable.qunzu : R.drawable.f_default_header;
        }
        return R.drawable.tongzhi;
    }
}
