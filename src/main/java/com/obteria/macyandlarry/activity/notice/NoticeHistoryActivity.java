/*
 * Shows notices in an expandable list, with each notice as a group and its replies as the
 * children, all held in one list shared with the adapter. The whole list is fetched from NoticeApi
 * when the screen opens and again after a notice is marked read. A reminder only toasts the
 * server's message, and a sent reply is appended locally to its notice. One reply bar serves every
 * notice: replyTheme records which notice it answers, and the bar closes on a successful send.
 */
package com.obteria.macyandlarry.activity.notice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.ActivityDelayHelper;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.ThemeExpandableAdapter;
import com.obteria.macyandlarry.adapter.callback.OnThemeActionListener;
import com.obteria.macyandlarry.api.notice.NoticeApi;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.CodeMessage;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.ThemeComment;
import com.obteria.macyandlarry.util.AudioPlayUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.widget.comment.CommentExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知：登录者发出和收到的通知(服务器上的)，带阅读情况和回复。发通知的老师可以提醒还没阅读的人，收到的人可以记为已阅；
 * 点“回复”或一条回复时打开输入栏，回复这条通知(空的不发)。图片附件全屏查看，语音附件播放。打开时收起这一类的通知，
 * 并记为当前会话。
 */
public class NoticeHistoryActivity extends BaseActivity implements OnThemeActionListener {

    /**
     * Refilled in place by each load so the adapter keeps reading the same list object.
     */
    private final List<MessageTheme> themes = new ArrayList<MessageTheme>();
    private CommentExpandableListView listView;
    private ThemeExpandableAdapter adapter;
    private View replyBar;
    private EditText replyInput;
    /** 输入栏正在回复的通知 */
    private MessageTheme replyTheme;
    private AudioPlayUtil audioPlayUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notice_history);
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.title)).setText(TextUtils.isEmpty(title) ? getString(R.string.notice_history_title) : title);
        findViewById(R.id.image_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Defaults to type 10 when absent. The same type picks the notifications to cancel and, as
        // a string such as "10", becomes the session id.
        int messageType = getIntent().getIntExtra("message_type", 10);
        ActivityDelayHelper.cancelNotification(this, messageType);
        ProcessUtil.updateSessionId(this, "" + messageType);
        audioPlayUtil = new AudioPlayUtil(this);
        listView = (CommentExpandableListView) findViewById(R.id.lv_notice_history);
        adapter = new ThemeExpandableAdapter(this, listView, themes);
        adapter.setOnThemeActionListener(this);
        listView.setAdapter(adapter);
        replyBar = findViewById(R.id.ll_reply);
        replyInput = (EditText) findViewById(R.id.et_reply);
        findViewById(R.id.btn_reply_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReply();
            }
        });
        loadNotices();
    }

    @Override
    protected void onDestroy() {
        // Stops any voice that is still playing so it does not continue after the screen closes.
        audioPlayUtil.stopMusic();
        super.onDestroy();
    }

    private void loadNotices() {
        NoticeApi.getNotices(this, new Response.Listener<List<MessageTheme>>() {
            @Override
            public void onResponse(List<MessageTheme> list) {
                // Clear, then add: the reloaded notices replace the old ones inside the list
                // object the adapter holds.
                themes.clear();
                themes.addAll(list);
                adapter.notifyDataSetChanged();
            }
        }, getErrorListener());
    }

    @Override
    public void onRemindClick(MessageTheme theme) {
        NoticeApi.remind(this, theme.id, new Response.Listener<CodeMessage>() {
            @Override
            public void onResponse(CodeMessage answer) {
                // Only shows the server's message; the list is not reloaded.
                showToast(answer.getMessage());
            }
        }, getErrorListener());
    }

    @Override
    public void onMarkReadClick(MessageTheme theme) {
        NoticeApi.markRead(this, theme.id, new Response.Listener<CodeMessage>() {
            @Override
            public void onResponse(CodeMessage answer) {
                // Reloads the whole list to show the new read state instead of editing the notice
                // locally.
                loadNotices();
            }
        }, getErrorListener());
    }

    @Override
    public void onReplyClick(View itemView, int index, MessageTheme theme) {
        openReply(theme, getString(R.string.notice_reply));
    }

    @Override
    public void onCommentClick(View childView, int groupPosition, int childPosition) {
        ThemeComment comment = adapter.getComment(groupPosition, childPosition);
        // Replying to a reply still goes to that group's notice; only the hint names the comment's
        // sender.
        openReply(adapter.getTheme(groupPosition), getString(R.string.notice_reply_to, comment.sender_name));
    }

    private void openReply(MessageTheme theme, String hint) {
        replyTheme = theme;
        replyInput.setHint(hint);
        replyBar.setVisibility(View.VISIBLE);
        replyInput.requestFocus();
        // The keyboard is shown after the field takes focus, so typing goes to the reply field.
        ActivityDelayHelper.showKeyboard(this, replyInput);
    }

    private void sendReply() {
        // Trimmed first, so text made only of spaces counts as empty and is refused.
        String content = replyInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast(R.string.notice_reply_empty);
            return;
        }
        // Copied to a final local so the answer lands on the intended notice, even if the bar is
        // reopened for another notice in the meantime.
        final MessageTheme theme = replyTheme;
        NoticeApi.reply(this, theme.id, content, new Response.Listener<ThemeComment>() {
            @Override
            public void onResponse(ThemeComment comment) {
                // A notice with no replies yet may have a null list; it is created here on the
                // first reply.
                if (theme.commentList == null) {
                    theme.commentList = new ArrayList<ThemeComment>();
                }
                theme.commentList.add(comment);
                adapter.notifyDataSetChanged();
                // The bar closes and the keyboard hides only on success, so the text stays for
                // another try after an error.
                replyInput.setText("");
                replyBar.setVisibility(View.GONE);
                ActivityDelayHelper.hideKeyboard(NoticeHistoryActivity.this, replyInput);
            }
        }, getErrorListener());
    }

    /** 语音附件播放；图片附件从这一张起全屏查看这条通知的图片 */
    @Override
    public void onAttachClick(View parentV, View v, Integer position, Object values) {
        AttachDescription attach = (AttachDescription) values;
        if (attach.isAudio()) {
            audioPlayUtil.configResource(R.drawable.sound_con3, R.drawable.animation_voice);
            audioPlayUtil.playMusic(attach.source_url, (ImageButton) v.findViewById(R.id.ib_voice_anim));
        } else if (attach.isPic()) {
            // The callback gives no group, so the tapped view's flat list position is turned into
            // a packed group/child position to find its notice.
            long packed = listView.getExpandableListPosition(listView.getPositionForView(parentV));
            MessageTheme theme = adapter.getTheme(ExpandableListView.getPackedPositionGroup(packed));
            // Only picture attachments are passed to the viewer, which opens at position.
            List<AttachDescription> pictures = new ArrayList<AttachDescription>();
            for (AttachDescription item : theme.getAttach_list()) {
                if (item.isPic()) {
                    pictures.add(item);
                }
            }
            ActivityDelayHelper.previewServerImages(this, pictures, position);
        }
    }
}
