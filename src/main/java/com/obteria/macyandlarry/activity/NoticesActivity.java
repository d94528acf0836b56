/*
 * Pages stored notices of one message type into a pull-to-refresh list. Pulling down reloads from
 * offset 0, and pulling up appends the next page, starting at the current list size. The messages
 * list is shared with NoticeHistoryAdapter, so each change to it is followed by
 * notifyDataSetChanged. Taps and long presses on rows come back through the OnNoticeActionListener
 * methods, which read the row's Message and attachment from view tags. One AudioPlayUtil plays
 * voice attachments and is stopped in onDestroy.
 */
package com.obteria.macyandlarry.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.ActivityDelayHelper;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.NoticeHistoryAdapter;
import com.obteria.macyandlarry.adapter.callback.OnNoticeActionListener;
import com.obteria.macyandlarry.business.ShareDialogViews;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.AudioPlayUtil;
import com.obteria.macyandlarry.util.DialogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒：本地收到的提醒，新的在前，每次 PAGE_SIZE 条(上拉载入更早的，下拉从头重读)。打开时四类提醒(6、7、12、13)记为已读，
 * 收起它们的通知，并记为当前会话(这一类的提醒不再弹通知)。语音附件点击播放，图片点击全屏查看，长按内容或附件可删除这条提醒。
 */
public class NoticesActivity extends BaseActivity implements OnNoticeActionListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Rows per query: after the first load of 10, a pull-up reads from offset 10 and the next one
     * from offset 20.
     */
    private static final int PAGE_SIZE = 10;

    private int messageType;
    private final List<Message> messages = new ArrayList<Message>();
    private MessageDao messageDao;
    private NoticeHistoryAdapter adapter;
    private PullToRefreshListView listView;
    private AudioPlayUtil audioPlayUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notices);
        // Without the extra, the screen shows type 6.
        messageType = getIntent().getIntExtra("message_type", 6);
        findViewById(R.id.image_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Notifications of all four types are cleared, whichever type this screen shows.
        for (int type : new int[]{6, 7, 12, 13}) {
            ActivityDelayHelper.cancelNotification(this, type);
        }
        // The type is stored as the session id in string form, for example "6".
        ProcessUtil.updateSessionId(this, "" + messageType);
        messageDao = new MessageDao();
        messageDao.markTypeReadForContext(this, messageType);
        audioPlayUtil = new AudioPlayUtil(this);
        listView = (PullToRefreshListView) findViewById(R.id.lv_notices);
        // BOTH enables pulling in both directions, which arrive in onPullDownToRefresh and
        // onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        adapter = new NoticeHistoryAdapter(this, messages, this);
        listView.getRefreshableView().setAdapter(adapter);
        loadPage(0);
    }

    @Override
    protected void onDestroy() {
        // Stops playback before the screen goes away, so a voice attachment does not keep playing
        // after the list is closed.
        audioPlayUtil.stopMusic();
        super.onDestroy();
    }

    /** 从 offset 起读一页；offset 为 0 时换掉整个列表 */
    private void loadPage(int offset) {
        // The query runs on the calling thread, here the main thread, for the first load and for
        // every pull.
        List<Message> page = messageDao.queryTeacherNotices(messageType, offset, PAGE_SIZE);
        // Offset 0 is a full reload: the old rows are dropped before the new page is added, so
        // rows removed from the store meanwhile disappear.
        if (offset == 0) {
            messages.clear();
        }
        // A null page counts as empty: the list stays as it was, or stays empty after a reload.
        if (page != null) {
            messages.addAll(page);
        }
        adapter.notifyDataSetChanged();
        // Called on every load, including the first from onCreate, so the refresh indicator stops
        // even when nothing was read.
        listView.onRefreshComplete();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadPage(0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The current list size is the next offset; for example, one full page of 10 makes the
        // next query start at 10.
        loadPage(messages.size());
    }

    /** 语音附件：播放 */
    @Override
    public void onContentClick(View v) {
        // The tapped view holds its attachment under a tag keyed by its own id. It is cast to
        // ImageButton and passed to the player together with the source url.
        AttachDescription attach = (AttachDescription) v.getTag(v.getId());
        audioPlayUtil.playMusic(attach.source_url, (ImageButton) v);
    }

    /** 图片附件：从这一张起全屏查看这条提醒的图片 */
    @Override
    public void onDetailClick(View v) {
        AttachDescription attach = (AttachDescription) v.getTag(v.getId());
        List<AttachDescription> pictures = new ArrayList<AttachDescription>();
        int position = 0;
        // Collects only the picture attachments of the row's message, which is stored under the
        // R.id.gv_media tag, keeping their order.
        for (AttachDescription item : ((Message) v.getTag(R.id.gv_media)).getAttach_list()) {
            if (item.isPic()) {
                // Matches by source image url, and the start index counts pictures only. For
                // [voice, pic A, pic B] with B tapped, pictures is [A, B] and position is 1. If
                // several pictures share the url the last one wins; if none match, viewing starts
                // at 0.
                if (item.getSourseImgUrl().equals(attach.getSourseImgUrl())) {
                    position = pictures.size();
                }
                pictures.add(item);
            }
        }
        ActivityDelayHelper.previewServerImages(this, pictures, position);
    }

    /** 长按：删除这条提醒 */
    @Override
    public void onContentLongClick(View v) {
        // Final so that the delete button's listener removes this exact message.
        final Message message = (Message) v.getTag(R.id.gv_media);
        ShareDialogViews shareDialog = DialogUtil.getInstance().shareNoticeInfo(this, v, R.layout.share_dialog, "");
        final Dialog dialog = shareDialog.getDialog();
        shareDialog.getDivider().setVisibility(View.GONE);
        shareDialog.getCancelButton().setText("取消");
        shareDialog.getDeleteButton().setBackgroundResource(R.drawable.popup_side_l);
        shareDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                dialog.dismiss();
            }
        });
        shareDialog.getDeleteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // The row leaves the list only when the store reports a successful delete; either
                // way, the dialog closes.
                if (messageDao.deleteMessage(NoticesActivity.this, message.message_id)) {
                    messages.remove(message);
                    adapter.notifyDataSetChanged();
                    ActivityDelayHelper.notifyMessagesChanged(NoticesActivity.this);
                }
                dialog.dismiss();
            }
        });
    }
}
