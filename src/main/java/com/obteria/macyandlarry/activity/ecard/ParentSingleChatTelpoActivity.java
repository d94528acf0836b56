/*
 * Shows a one-to-one text chat whose outgoing messages go to a device identified by an IMEI, and
 * keeps each message in a local store. onCreate builds the views, reads the receiver and IMEI from
 * the intent extras and loads the current user. It then starts LoadHistoryTask, which reads pages
 * of stored messages into the shared messages list that the adapter displays. Sending saves a
 * SENDING message locally, appends it, posts it through TelpoApi, and then marks it SENT or FAILED
 * in both the list and the store. Pulling down at the top loads the next page of stored history.
 */
package com.obteria.macyandlarry.activity.ecard;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.adapter.ChatMessageAdapter;
import com.obteria.macyandlarry.activity.FriendProfileActivity;
import com.obteria.macyandlarry.activity.GroupTreeActivity;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.activity.base.ActivityDelayHelper;
import com.obteria.macyandlarry.api.ErrorMessageParser;
import com.obteria.macyandlarry.net.api.TelpoApi;
import com.obteria.macyandlarry.config.SendStateConfig;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.database.MessageDao2;
import com.obteria.macyandlarry.entity.Action;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.TelpoDeviceMessage;
import com.obteria.macyandlarry.entity.TelpoMessage;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.DateUtil;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.PopupWindowUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.valrivel.common.async.FixedAsyncTask;
import com.valrivel.utils.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The activity is its own refresh listener, so a pull-down gesture on the list calls onRefresh and
 * loads another history page.
 */
public class ParentSingleChatTelpoActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {

    // / ---- 会话信息的组件 ---- ///

    public static int RESULT_EXIT = -100;

    /**
     * Configured to refresh only from the start, so only a pull-down at the top triggers loading.
     */
    private PullToRefreshListView pullToRefreshList;//弹出刷新 加载更多的控件

    private EditText inputEditText;//输入框
    private ListView messageListView;
    private Button sendButton;

    /**
     * Reference to this activity, used as the Context for the history query and the send API call.
     */
    private ParentSingleChatTelpoActivity selfActivity;//当前的界面

    /**
     * Comes from the "receiver_id" extra and may be replaced by the friend's user id. While it is
     * empty, loadHistory does nothing, and saveDraft and markAsRead use it as their key.
     */
    private String receiverId;//接收人的ID

    private String receiverName;//接收人的名字
    private String senderId;//发送人的ID
    private String senderName = "";

    /**
     * Set to 1 when the extras are read and again before every send. createMessage copies it into
     * each new message.
     */
    private int messageType;

    private PopupWindowUtil<Action> actionPopup;
    //操作的集合
    private List<Action> actions = new ArrayList<Action>();
    //集合
    private List<TelpoMessage> messages = new ArrayList<TelpoMessage>();
    //数据库操作
    private MessageDao2 messageDao;//消息的dao层
    private FriendDao friendDao;
    private ChatMessageAdapter messageAdapter;

    /**
     * Set true when a history page returns fewer than 10 rows, or when a touch scroll or fling
     * reaches the last row. It is set false whenever the scroll state becomes idle.
     */
    protected boolean atEnd;//是否到底部

    /**
     * Defaults to false and is not assigned in this class, so saveDraft returns at its first
     * check.
     */
    protected boolean draftEnabled;//检测草稿箱

    private ProgressDialog progressDialog;

    /**
     * Time at which sendText began, in milliseconds. Both success callbacks subtract it from the
     * current time to log the elapsed milliseconds.
     */
    private long start;

    /**
     * From the "imei" extra. sendDeviceMessage refuses to send while it is empty, and the message
     * then keeps its SENDING state.
     */
    private String imei;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps below depend on their order. initPopupWindow runs initViews, which finds views
        // from this layout and needs friendDao to resolve the receiver. loadCurrentUser then calls
        // loadHistory, which needs receiverId. Any exception is only printed, which can leave the
        // screen partly set up.
        super.onCreate(savedInstanceState);

        selfActivity = this;
        try {
            setContentView(R.layout.act_chat_detail);
            friendDao = new FriendDao();
            messageDao = new MessageDao2();
            initPopupWindow();
            loadCurrentUser();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Extras are read only during onCreate. Finishing and restarting with the new intent makes
        // the new receiver and IMEI take effect.
        finish();
        startActivity(intent);
    }

    //初始化user用户
    private void loadCurrentUser() throws Exception {
        // senderId and senderName feed createMessage, saveDraft, the device message's relationship
        // field and the popup title. If there is no user they stay null and "" respectively.
        User user = ProcessUtil.getUser(getContext());
        if (user != null) {
            senderId = user.getUserId();
            senderName = user.getRealName();
        }
        loadHistory();
    }

    private void initPopupWindow() {
        // Despite the method name, all view setup happens here, before the popup helper is
        // created.
        initViews();
        actionPopup = new PopupWindowUtil<Action>();
        //全屏模式
        actionPopup.setFullscreenMode(true);
    }

    private void readIntentExtras() {
        try {
            // Without extras, receiverId and imei stay null, so history loading and sending both
            // do nothing.
            if (null != getIntent().getExtras()) {//拿到接收人的id以及imei
                receiverId = getIntent().getExtras().getString("receiver_id");
                imei = getIntent().getExtras().getString("imei");//拿到这个imei码
                messageType = 1;
                if (!TextUtils.isEmpty(receiverId)) {
                    Friend friend = friendDao.getFriend(ParentSingleChatTelpoActivity.this, receiverId);
                    if (friend != null) {
                        // For friends whose type is not the teacher role, the id is replaced by
                        // the friend record's user id before it is used to query history and
                        // address messages.
                        if (!friend.getType().equals(Init.getInstance().getRoleTeacher())) {
                            receiverId = friend.getUserId();
                        }
                        receiverName = friend.getRealName();
                    }
                    // The receiver's name is overwritten right away by the fixed title below, so
                    // the title always ends up as the leave-message string.
                    setTitleText(receiverName);
                }
                //标题固定死
                setTitleText(getString(R.string.title_parent_leave_message));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        try {
            ImageButton backButton = (ImageButton) findViewById(R.id.image_btn_left);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(v -> onBackClick(v));
            // 初始化对话列表
            initMessageList();
            // 获取intent参数
            readIntentExtras();
            // 消息输入框
            inputEditText = (EditText) findViewById(R.id.et_msg);
            // The watcher refers to sendButton, which is assigned further down. This works because
            // the watcher only runs on later text changes.
            inputEditText.addTextChangedListener(new TextWatcher() {

                private static final int MAX_LENGTH = 500;
                private CharSequence previousText;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // The text captured here is what afterTextChanged measures against MAX_LENGTH.
                    previousText = s;
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Keeps the send button in step with the text. Any non-empty text enables it,
                    // including whitespace only, which the click handler then rejects.
                    if (TextUtils.isEmpty(s)) {
                        // 如果输入内容为空，则发送按钮禁用
                        sendButton.setEnabled(false);
                    } else {
                        sendButton.setEnabled(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Truncates to MAX_LENGTH. For example, if previousText has 503 characters,
                    // the characters at indices 500 to 502 are deleted after the toast.
                    if (previousText.length() > MAX_LENGTH) {
                        showToast("最多输入500个字");
                        s.delete(MAX_LENGTH, previousText.length());
                    }
                }
            });


            sendButton = (Button) findViewById(R.id.btn_send);
            // 发送消息按钮
            sendButton.setVisibility(View.VISIBLE);
            sendButton.setOnClickListener(new View.OnClickListener() {
                // 点击按钮后获取文本输入框内容并发送
                @Override
                public void onClick(View arg0) {
                    // The text is trimmed before the check, so input made only of spaces shows the
                    // empty-message toast and nothing is sent.
                    if (!StringUtil.getNotNullStr(inputEditText.getText()).trim()
                            .equals("")) {
                        messageType = 1;
                        sendText(inputEditText.getText().toString().trim());
                    } else {
                        Toast.makeText(ParentSingleChatTelpoActivity.this, "消息不能为空",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // 按钮默认禁用
            sendButton.setEnabled(false);
            // Only the text input and send button stay visible, which matches the fact that only
            // text messages are built here.
            findViewById(R.id.btn_voice).setVisibility(View.GONE);
            findViewById(R.id.btn_more).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initMessageList() {
        pullToRefreshList = (PullToRefreshListView) findViewById(R.id.msg_list);
        pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshList.setOnRefreshListener(this);
        messageListView = pullToRefreshList.getRefreshableView();
        // 在中间添加数据也可以正常自动Scroll到底部
        messageListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        final ImageLoader imageLoader = ImageLoader.getInstance();

        AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 刷新时不自动滚动到底部
                if (pullToRefreshList.isRefreshing()) {
                    messageListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                } else {
                    messageListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any state other than touch-scroll or fling, i.e. idle, clears atEnd. During
                // active scrolling atEnd is set only when the last visible position is the final
                // row.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL &&
                        scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    atEnd = false;
                } else if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    atEnd = true;
                }
            }
        };
        // With both flags false, the image loader is not paused during scrolling or flinging, and
        // the scroll events are forwarded to the listener above.
        messageListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, false, listener));
        // 触摸消息列表的时候隐藏键盘
        messageListView.setOnTouchListener((v, event) -> onListTouch(v, event));

        // 初始化列表适配器
        messageAdapter = new ChatMessageAdapter(this, messages, messageActionListener, friendDao);
        messageListView.setAdapter(messageAdapter);
    }


    // 初始化结束

    //这个为触摸监听
    private boolean onListTouch(View v, MotionEvent event) {
        hideKeyboard();
        // Returns false so the list still handles the touch normally after the keyboard is hidden.
        return false;
    }

    private void setTitleText(String text) {
        ((TextView) findViewById(R.id.title)).setText(text);
    }

    private void showKeyboard(View v) {
        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the input field's window token and ignores any exception, including one raised when
     * inputEditText is not yet set.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputEditText.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // A child screen returning RESULT_EXIT closes this screen too. Request code 5 with a
        // non-empty "new_name" only updates the title.
        if (resultCode == RESULT_EXIT) {
            finish();
        } else if (requestCode == 5 && resultCode == RESULT_OK && result != null) {//修改名字
            String newname = result.getStringExtra("new_name");
            if (newname != null && newname.length() > 0) {
                setTitleText(newname);
            }
        }
    }

    // 接口监听处


    protected ChatMessageAdapter.MessageActionListener messageActionListener = new ChatMessageAdapter.MessageActionListener() {

        // 查看个人信息
        @Override
        public void onSenderClick(TelpoMessage message) {
            Intent intent = new Intent(
                    ParentSingleChatTelpoActivity.this, FriendProfileActivity.class);
            // The profile screen opens only when the message has a sender id, and it receives that
            // id as "person_id".
            if (message != null && !TextUtils.isEmpty(message.sender_id)) {
                intent.putExtra("person_id", message.sender_id);
                startActivity(intent);
            }
        }


        @Override
        public void onImageClick(TelpoMessage message) {
            // A tap on the image and a tap on the large image open the attachment in the same way.
            ActivityDelayHelper.openAttachment(ParentSingleChatTelpoActivity.this, 0, message, 0);
        }

        @Override
        public void onLargeImageClick(TelpoMessage message) {
            ActivityDelayHelper.openAttachment(ParentSingleChatTelpoActivity.this, 0, message, 0);
        }

        @Override
        public void onTextLongClick(TelpoMessage message, View anchor) {
            // 显示操作菜单
            showActionMenu(message, anchor);
        }


        @Override
        public void onResendLongClick(TelpoMessage message, View anchor) {
            showActionMenu(message, anchor);
        }

        @Override
        public void onImageLongClick(TelpoMessage message, View anchor) {
            showActionMenu(message, anchor);
        }

        @Override
        public void onRedownload(TelpoMessage message) {

        }

        @Override
        public void onResendImageClick(TelpoMessage message, ImageButton resend, ImageView resendImage) {
        }

        @Override
        public void onResend(TelpoMessage message) {
        }
    };


    /**
     * Loads one page of history off the UI thread, then hands the result to onHistoryLoaded on the
     * UI thread. The execute parameters are ignored; the receiver and source come from the
     * constructor.
     */
    protected class LoadHistoryTask extends FixedAsyncTask<String, Void, List<TelpoMessage>> {
        private String receiverId;
        private String messageType;

        public LoadHistoryTask(String receiverId, String messageType) {
            this.receiverId = receiverId;
            this.messageType = messageType;
        }

        @Override
        protected List<TelpoMessage> doInBackground(String... params) {
            // Marking the receiver's messages as read also runs on this background thread, before
            // the query.
            markAsRead();
            List<TelpoMessage> msgList = null;
            try {
                msgList = queryHistory(receiverId, messageType);
                // The page's order is reversed before it is prepended. If the query throws, or
                // returns null so that reverse throws, the exception is printed and null is
                // returned, which onHistoryLoaded treats as an empty page.
                Collections.reverse(msgList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return msgList;
        }

        @Override
        protected void onPostExecute(List<TelpoMessage> msgList) {
            onHistoryLoaded(msgList);
        }
    }

    //展示显示菜单
    private void showActionMenu(final TelpoMessage message, View anchor) {
        hideKeyboard();
        actions.clear();
        if (!TextUtils.isEmpty(getMessageText(message))) {
            actions.add(Action.COPY);
        }
        actions.add(Action.DELETE);
        if (!SendStateConfig.FAILED.equals(message.send_state) &&
                !SendStateConfig.SENDING.equals(message.send_state)) {
            actions.add(Action.FORWARD);
        } else {
            actions.add(Action.RESEND);
        }
        // Incoming messages (is_come 1) are titled with receiverName, but only when that name is
        // non-empty. Otherwise the popup keeps whatever title it had before.
        if (1 == StringUtil.parseInt(message.is_come)) {
            if (receiverName != null && receiverName.length() > 0)
                actionPopup.setTilte(receiverName);
        } else {
            actionPopup.setTilte(senderName);
        }
        actionPopup.setOnItemClickListener(actionItemClickListener);
        // The message is stored on the popup so that actionItemClickListener can read it back when
        // an item is chosen.
        actionPopup.setItemData(message);
        actionPopup.showActionWindow(anchor, getContext(), actions);
    }

    // 菜单项单击事件
    private AdapterView.OnItemClickListener actionItemClickListener = (parent, view, position, id) -> {
        TelpoMessage message = (TelpoMessage) actionPopup.getItemData();
        // 根据选中项来执行相关操作
        Action actionModel = (Action) actionPopup.getAdapter().getItem(position);
        switch (actionModel) {
            case COPY:
                copyToClipboard(getMessageText(message));
                break;
            case DELETE:
                if (deleteMessage(message)) {
                    // deleteMessage has already removed it from the list, so this remove does nothing.
                    messages.remove(message);
                    messageAdapter.notifyDataSetChanged();
                    ActivityDelayHelper.notifyMessagesChanged(getContext());
                }

                break;
            case FORWARD:
                Bundle bundle = new Bundle();
                // message_source is "1" for a message with no group id and "2" otherwise. Messages
                // created on this screen always have a null group_id, so they forward as "1" with
                // message_type 9.
                if (TextUtils.isEmpty(message.group_id)) {
                    message.message_source = "1";
                } else {
                    message.message_source = "2";
                }
                bundle.putSerializable("forward_msg", message);
                bundle.putInt("message_type", 9);
                openActivity(GroupTreeActivity.class, bundle);
                break;
            case RESEND:
                resendMessage(message);
                break;
            default:
                break;
        }
        // The popup is dismissed after every action, including the default case.
        actionPopup.dismiss();
    };

    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard();
        // Runs on each pause, but only saves when draftEnabled is true and the input is non-empty.
        saveDraft();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (actionPopup != null)
            actionPopup.dismiss();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Each pull-down loads the next page of history, which is prepended by onHistoryLoaded.
        loadHistory();
    }

    //获取数据
    private void loadHistory() {
        if (!TextUtils.isEmpty(receiverId)) {
            new LoadHistoryTask(receiverId, "1").execute();
        }
    }

    private void markAsRead() {
        // Uses the receiver id and the source "1", the same source LoadHistoryTask queries with.
        messageDao.markAsRead(ParentSingleChatTelpoActivity.this, receiverId, "1");
    }

    //保存草稿箱
    private void saveDraft() {
        // 如果设置不用保存就不用保存了
        if (!draftEnabled) {
            return;
        }
        String content = inputEditText.getText().toString();
        if (content != null && content.length() > 0) {
            // The receiver's stored draft is removed before the current text is saved as a new
            // draft.
            messageDao.deleteDraft(getContext(), receiverId, null);
            TelpoMessage draft = new TelpoMessage();
            draft.sender_id = senderId;
            // TextUtils.isEmpty(null) is true, so the draft always goes to receiverId with
            // receiver_type 1.
            draft.receiver_id = TextUtils.isEmpty(null) ? receiverId : null;
            draft.receiver_type = TextUtils.isEmpty(null) ? 1 : 2;
            draft.message_type = 1;
            draft.group_id = null;
            draft.is_come = 0;
            //草稿状态
            draft.send_state = SendStateConfig.DRAFT;
            draft.is_read = 1;
            draft.content = content;
            long ct = System.currentTimeMillis();
            // The pattern gives a 19-character local timestamp, with a two-digit month, day, hour,
            // minute and second.
            draft.created_at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis());
            draft.message_id = generateMessageId();
            saveMessage(draft);
            showToast("信息已存入草稿");
        }
    }

    //获取消息的文本
    private String getMessageText(TelpoMessage message) {
        // A null message gives "", which showActionMenu treats as having no copyable text.
        if (null != message) {
            return message.parseContent();
        }
        return "";
    }

    protected ProgressDialog showProgressDialog() {
        // Builds the dialog once on first use and reuses it on every later call.
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.waiting));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
        return progressDialog;
    }

    //隐藏
    protected void hideProgressDialog() {
        // Must follow showProgressDialog, because the dialog object is only created there.
        progressDialog.dismiss();
    }

    private void copyToClipboard(String text) {
        Toast.makeText(getContext(), "复制成功", Toast.LENGTH_SHORT).show();
        ClipboardManager clipboardManager = (ClipboardManager) getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(text);
    }


    /**
     * 生成消息id
     */
    private String generateMessageId() {
        // A random UUID string serves as the local id for new messages and drafts, and the store
        // deletes and updates by this id.
        return UUID.randomUUID().toString();
    }

    //删除消息
    private boolean deleteMessageRecord(String id) {
        return messageDao.deleteMessage(id);
    }

    //向列表添加一条消息
    private void addToList(TelpoMessage msg) {
        // The contains check means a message already in the list (by equals) is not added twice
        // and the adapter is not refreshed.
        if (messages != null && !messages.contains(msg)) {
            messages.add(msg);
            messageAdapter.notifyDataSetChanged();
        }
    }

    //存储消息
    private boolean saveMessage(TelpoMessage message) {
        return messageDao.saveMessage(message);
    }

    //查询消息的历史记录
    private List<TelpoMessage> queryHistory(String targetId, String message_source) {
        // Passes the number of messages already loaded and 10. That 10 matches the page size
        // onHistoryLoaded compares against when it sets atEnd.
        return messageDao.queryMessages(selfActivity, targetId, message_source, 1, messages.size(), 10);
    }

    /**
     * An exception from the store counts as a failed delete. On success, transcript mode is turned
     * off so the list does not jump to the bottom, then the message is removed from the list.
     */
    private boolean deleteMessage(TelpoMessage message) {
        boolean ret = false;
        try {
            ret = deleteMessageRecord(message.message_id);
        } catch (Exception e) {
        }
        if (ret) {
            messageListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
            messages.remove(message);
            messageAdapter.notifyDataSetChanged();
            Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
        }
        return ret;
    }


    // 发送消息

    /**
     * @param content (发送消息的内容)
     * @description 创建一个消息对象
     */
    private TelpoMessage createMessage(String content) {
        // Builds an outgoing message: is_come 0, already read, state SENDING, a new UUID as id and
        // the current time. Empty content leaves the content field unset.
        TelpoMessage msg = new TelpoMessage();

        msg.sender_id = senderId;
        msg.receiver_id = TextUtils.isEmpty(null) ? receiverId : null;
        msg.receiver_type = TextUtils.isEmpty(null) ? 1 : 2;
        msg.message_type = messageType;
        msg.group_id = null;
        msg.is_come = 0;
        msg.send_state = SendStateConfig.SENDING;
        msg.is_read = 1;
        if (!TextUtils.isEmpty(content)) {
            msg.content = content;
        }
        long ct = System.currentTimeMillis();
        msg.created_at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).
                format(System.currentTimeMillis());
        msg.message_id = generateMessageId();
        return msg;
    }

    /**
     * 重新发送成功的回调
     */
    public void onSendPersisted(TelpoMessage message, TelpoMessage returnMessage) {
        try {
            message.is_come = 0;
            message.is_read = 1;
            message.send_state = SendStateConfig.SENT;
            //删除旧的本地消息，用返回的id重新存储
            boolean flag = deleteMessageRecord(StringUtil.getNotNullStr(message.message_id));
            if (flag) {
                message.message_id = returnMessage.message_id;
                saveMessage(message);
            }
            messageDao.updateSendState(this, message.message_id, SendStateConfig.SENT + "");
            messageAdapter.notifyDataSetChanged();
            long end = System.currentTimeMillis();
            LogUtil.i("消息发送结束:" + DateUtil.getCurDate(end) + "[耗时：" + (end - start) + "豪秒]");
        } catch (NullPointerException e) {
            showToast(e.getMessage());
        } catch (Exception e) {
            showToast("发送失败");
        }
    }

    /**
     * 是否发送失败
     *
     * @param msg
     */
    private boolean isSendFailed(TelpoMessage msg) {

        // Compares with FAILED on the constant's side, so a null send_state simply gives false.
        return SendStateConfig.FAILED.equals(msg.send_state);
    }

    /**
     * 删除临时消息后重新存储并加入列表
     *
     * @param localMessage
     * @param messageId
     */
    public void persistMessage(TelpoMessage localMessage, String messageId) {
        // The message is saved again and re-added to the list only when the record stored under
        // messageId is deleted first.
        if (localMessage == null) return;
        boolean flag = messageDao.deleteMessage(StringUtil.getNotNullStr(messageId));
        // 将消息存储
        if (flag) {
            saveMessage(localMessage);
            addToList(localMessage);
        }
    }

    private void onSendPersistedCallback(TelpoMessage message, TelpoMessage returnMessage) {
        onSendPersisted(message, returnMessage);
    }

    /**
     * 重新发送消息
     */
    public void resendMessage(TelpoMessage message) {
        // The row shows as sending before the request goes out. handleSendResponse or
        // handleSendError later sets its final state.
        message.send_state = SendStateConfig.SENDING;
        messageAdapter.notifyDataSetChanged();
        sendDeviceMessage(message, localMessage -> onSendPersistedCallback(message, localMessage));
    }


    /**
     * 发送成功的回调函数
     *
     * @param message
     * @param returnMessage
     */
    public void onSendSucceeded(TelpoMessage message, TelpoMessage returnMessage) {
        // As with onSendPersisted, both parameters are the same object. The message is taken out
        // of the list unless it is already FAILED, marked SENT, and then persistMessage deletes,
        // saves and re-appends it under the same id.
        try {
            if (message == null || isSendFailed(message) || messages == null) {
            } else {
                messages.remove(message);
            }
            returnMessage.is_come = 0;
            returnMessage.is_read = 1;
            returnMessage.send_state = SendStateConfig.SENT;
            //按临时消息id删除本地消息并重新存储
            persistMessage(returnMessage, message.message_id);
            long end = System.currentTimeMillis();
            LogUtil.i("消息发送结束:" + DateUtil.getCurDate(end) + "[耗时：" + (end - start) + "豪秒]");
        } catch (NullPointerException e) {
            showToast(e.getMessage());
        } catch (Exception e) {
            showToast("发送失败");
        }
    }

    private void onSendSucceededCallback(TelpoMessage message, TelpoMessage returnMessage) {
        onSendSucceeded(message, returnMessage);
    }

    /**
     * 发送message消息
     */
    public void sendMessage(TelpoMessage message) {
        // The first send of a message goes through onSendSucceeded, whereas a resend goes through
        // onSendPersisted.
        sendDeviceMessage(message, localMessage -> onSendSucceededCallback(message, localMessage));
    }

    public void sendText(String text) {
        //获取发送的时间
        start = System.currentTimeMillis();
        LogUtil.i("开始创建消息:" + DateUtil.getCurDate(start));
        //创建消息
        TelpoMessage message = createMessage(text);
        //存储消息
        if (saveMessage(message)) {
            inputEditText.setText("");//置为空 发送消息后清空
            addToList(message);
            // 发送消息
            sendMessage(message);
        } else {
            showToast("消息存储失败");
        }
    }

    /**
     * 发送校园卡发送信息
     *
     * @param chat_message
     * @param onaListener
     */
    private void sendDeviceMessage(final TelpoMessage chat_message, final Response.Listener<TelpoMessage> onaListener) {
        // Without an IMEI nothing is sent. A message already added by sendText stays in the
        // SENDING state.
        if (TextUtils.isEmpty(imei)) {
            showToast("缺少设备信息");
            return;
        }
        TelpoDeviceMessage deviceMessage = new TelpoDeviceMessage();

        // The request body has a single IMEI, an empty sender number, the sender's name as the
        // relationship and the message content. It is serialized to JSON before posting.
        deviceMessage.setImeis(new String[]{imei});
        deviceMessage.setSenderNumber("");
        deviceMessage.setRelationShip(senderName);
        deviceMessage.setSmsContent(chat_message.getContent());
        String content = JsonUtil.toJson(deviceMessage, TelpoDeviceMessage.class);
        LogUtil.d("sendDeviceMessage: " + content);

        //执行发送设备消息
        TelpoApi.sendDeviceMessage(selfActivity, content,
                response -> handleSendResponse(onaListener, chat_message, response),
                e -> onSendError(chat_message, e));
    }

    private void handleSendResponse(Response.Listener<TelpoMessage> onaListener, TelpoMessage chat_message, JSONObject response) {
        if (response != null && response instanceof JSONObject) {
            // Only code 0 counts as success. A missing code defaults to -1 and fails. On this path
            // a toast is shown and the message is marked FAILED.
            int status_code = response.optInt("code", -1);

            if (onaListener != null && status_code == 0) {
                // The listener receives chat_message itself rather than anything parsed from the
                // response.
                onaListener.onResponse(chat_message);
            } else {
                String message = response.optString("message");
                showToast("发送失败: " + message);
                chat_message.send_state = SendStateConfig.FAILED;
                messageDao.updateSendState(ParentSingleChatTelpoActivity.this, chat_message.message_id, SendStateConfig.FAILED + "");
                messageAdapter.notifyDataSetChanged();
            }
        } else {
            // With no JSON response, only a toast is shown and the message's stored state is not
            // changed.
            showToast("发送失败");
        }
    }

    private void onSendError(TelpoMessage chat_message, VolleyError e) {
        handleSendError(chat_message, e);
    }

    private void handleSendError(TelpoMessage chat_message, VolleyError e) {
        // Shows the parsed error, then removes the message and appends it again as FAILED.
        // addToList re-adds it at the end of the list and refreshes the adapter, and the stored
        // state is updated to FAILED.
        ErrorMessageParser helper = new ErrorMessageParser();
        String errMsg = helper.getErrorMessage(getContext(), e);
        showToast(getString(R.string.send_failure_tip) + ": " + errMsg);
        if (chat_message != null) {
            if (messages != null) {
                messages.remove(chat_message);
            }
            chat_message.send_state = SendStateConfig.FAILED;
            this.addToList(chat_message);
            messageDao.updateSendState(ParentSingleChatTelpoActivity.this, chat_message.message_id, SendStateConfig.FAILED + "");
        }
    }


    private void onHistoryLoaded(List<TelpoMessage> messageList) {
        try {
            // The refresh indicator is stopped first, even when the page is empty or null.
            pullToRefreshList.onRefreshComplete();
            if (messageList != null && messageList.size() != 0) {
                messages.addAll(0, messageList);
                messageAdapter.notifyDataSetChanged();
                // Selecting the index equal to the page size keeps the previously first message at
                // the top. For example, after 10 older rows are prepended, position 10 is the row
                // that was first before.
                messageListView.setSelection(messageList.size());
            }
            // A null page or one shorter than 10 rows marks the history as exhausted.
            if (messageList == null || messageList.size() < 10) {
                atEnd = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
