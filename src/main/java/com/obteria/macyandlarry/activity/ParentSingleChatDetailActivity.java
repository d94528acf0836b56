/*
 * Shows one conversation, either with a single person or with a group depending on the intent
 * extras, and lets the user send, resend, delete, copy and forward text messages. onCreate builds
 * the DAOs, then initViews sets up the list and reads the extras, and loadHistory starts a
 * HistoryLoadTask that pages stored messages into the shared messages list, which the
 * MessageAdapter also displays. A sent message is first saved locally under a temporary id,
 * appended and uploaded through MessageUploader; the success handlers swap in the server's id and
 * the error handlers mark it failed. receiverId and groupId decide the single or group branch in
 * nearly every method, and the input is kept as a draft on pause when canSaveDraft allows it.
 */
package com.obteria.macyandlarry.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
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
import com.obteria.macyandlarry.adapter.MessageAdapter;
import com.obteria.macyandlarry.activity.base.ActivityDelayHelper;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.config.SendStateConfig;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.database.FriendGroupDao;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.Action;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.api.ErrorMessageParser;
import com.obteria.macyandlarry.net.chat.MessageUploader;
import com.obteria.macyandlarry.util.DateUtil;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.PopupWindowUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.valrivel.common.async.FixedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 主界面的单聊页，聊天详情Activity
 */

public class ParentSingleChatDetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Result code that closes this screen when any activity started for a result here returns it,
     * whatever the request code was.
     */
    public static int finishResultCode = -100;
    private MessageAdapter adapter;
    /**
     * Gate for saveDraft: it is false unless set, and while false onPause stores nothing.
     */
    protected boolean canSaveDraft;
    /**
     * Set true when a history page comes back with fewer than 10 rows, or when a drag or fling
     * reaches the last row; an idle scroll state resets it to false.
     */
    protected boolean hasNoMoreMessages;
    private FriendDao friendDao;
    private FriendGroupDao groupDao;
    private MessageDao messageDao;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private EditText inputEdit;
    private Button sendButton;
    /**
     * Id of the single-chat partner; when it is non-empty, the single-chat branch wins in
     * loadHistory, markAsRead and the info button.
     */
    private String receiverId;
    private String receiverName;
    /**
     * Group id from the extras; a non-empty value makes buildMessage and saveDraft address the
     * group with receiver_type 2.
     */
    private String groupId;
    private String groupName;
    /**
     * "1" for single chat and "2" for group chat, set by parseArgs.
     */
    private String chatType;
    /**
     * Set to 1 in parseArgs and again before each send; buildMessage copies it into the new
     * message.
     */
    private int messageType;
    /**
     * Backing list shared with the adapter: older pages are inserted at index 0 and new or failed
     * messages are appended at the end, so every change must be followed by notifyDataSetChanged.
     */
    private List<Message> messages = new ArrayList<Message>();
    /**
     * Self reference used by HistoryLoadTask when it queries the DAO.
     */
    private ParentSingleChatDetailActivity activity;
    private String selfName = "";
    private String userId;
    /**
     * Long-press menu; setItemData stores the message it was opened for, and itemClickListener
     * reads it back.
     */
    private PopupWindowUtil<Action> actionPopup;
    /**
     * Menu entries, cleared and rebuilt by showMessageMenu each time the menu opens.
     */
    private List<Action> actions = new ArrayList<Action>();
    private ProgressDialog progressDialog;

    /**
     * Callbacks handed to the MessageAdapter; voice, video and link clicks do nothing here, and
     * long clicks on text, image or file all open the same menu.
     */
    protected MessageAdapter.MessageActionListener messageListener = new MessageAdapter.MessageActionListener() {
        @Override
        public void onAvatarClick(Message message) {
            Intent intent = new Intent(ParentSingleChatDetailActivity.this, FriendProfileActivity.class);
            // The profile opens only for a message that has a sender id; otherwise the built
            // intent is dropped.
            if (null != message && !TextUtils.isEmpty(message.sender_id)) {
                intent.putExtra("person_id", message.sender_id);
                ParentSingleChatDetailActivity.this.startActivity(intent);
            }
        }

        @Override
        public void onVoiceClick(Message message, ImageButton voiceButton, ImageView pointImage) {
        }

        @Override
        public void onImageClick(Message message) {
            // Images and files both go through openAttachment with zero for the other two
            // arguments.
            ActivityDelayHelper.openAttachment(ParentSingleChatDetailActivity.this, 0, message, 0);
        }

        @Override
        public void onFileClick(Message message) {
            ActivityDelayHelper.openAttachment(ParentSingleChatDetailActivity.this, 0, message, 0);
        }

        @Override
        public void onVideoClick(Message message) {
        }

        @Override
        public void onLinkClick(Message message) {
        }

        @Override
        public void onTextLongClick(Message message, View paramView) {
            showMessageMenu(message, paramView);
        }

        @Override
        public void onImageLongClick(Message paramMessage, View paramView) {
            showMessageMenu(paramMessage, paramView);
        }

        @Override
        public void onFileLongClick(Message paramMessage, View paramView) {
            showMessageMenu(paramMessage, paramView);
        }
    };
    /**
     * Handles a tap in the long-press menu: the message comes from the popup's item data, the
     * action from the tapped position, and the popup is dismissed after any entry.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long arg3) {
            Message paramMessage = (Message) actionPopup.getItemData();
            Action action = (Action) actionPopup.getAdapter().getItem(itemPosition);
            switch (action) {
                case DELETE:
                    // deleteMessage has already removed the row, removed it from the list and
                    // shown a toast; this branch adds the notification to other screens.
                    if (deleteMessage(paramMessage)) {
                        // The message is removed from the list only when the database delete succeeded.
                        // After a successful delete, this second remove finds nothing.
                        messages.remove(paramMessage);
                        adapter.notifyDataSetChanged();
                        ActivityDelayHelper.notifyMessagesChanged(getContext());
                    }
                    break;
                case COPY:
                    // Copies the text from parseContent, the same text that decided whether COPY
                    // was offered.
                    copyToClipboard(getMessageText(paramMessage));
                    break;
                case FORWARD:
                    Bundle localBundle = new Bundle();
                    // The message object in the list is changed in place: message_source becomes
                    // "1" without a group id and "2" with one, and it then travels serialized with
                    // message_type 9.
                    if (TextUtils.isEmpty(paramMessage.group_id)) {
                        paramMessage.message_source = "1";//单聊
                    } else {
                        paramMessage.message_source = "2";//群聊
                    }
                    localBundle.putSerializable("forward_msg", paramMessage);
                    localBundle.putInt("message_type", 9);
                    ParentSingleChatDetailActivity.this.openActivity(GroupTreeActivity.class, localBundle);
                    break;
                case RESEND:
                    // RESEND is offered only for messages whose state is failed or sending.
                    resendMessage(paramMessage);
                    break;
                default:
                    break;
            }
            actionPopup.dismiss();
        }
    };
    //暂存，大消息，一次性传给cid;名字用来显示
    private String atIds;
    private String atNames;
    /**
     * Names from the latest picker result; they are inserted at the cursor.
     */
    private String lastAtName;    //最近一次选择的@人员名称
    /**
     * Maps each picked id to its name; its keys are sent back to the picker as the current
     * selection.
     */
    private Map<String, String> atMap = new HashMap<String, String>();
    private long lastTime;
    /**
     * Request code for the @ picker, matched in onActivityResult.
     */
    private static final int REQUEST_AT = 17;
    private ImageButton moreButton;
    private ImageButton keyboardButton;
    private ImageButton voiceButton;
    /**
     * Set at the start of sendMessage; both success handlers log the elapsed milliseconds from it.
     */
    private long sendStartTime;


    /**
     * Loads one page of history per call, from onCreate and from each pull-to-refresh; the task
     * uses messages.size() as its offset, so repeated calls page further back.
     */
    private void loadHistory() {
        // 第一次获取历史消息,后面为加载更多
        if (!TextUtils.isEmpty(receiverId)) {
            new HistoryLoadTask(receiverId, "1").execute(new String[0]);
        } else if (!TextUtils.isEmpty(groupId)) {
            new HistoryLoadTask(groupId, "2").execute(new String[0]);
        }
        // The draft is read on every call, refreshes included, so a stored draft replaces the
        // current input each time.
        loadDraft();
    }


    private void loadDraft() {
        // Draft lookup is keyed on both ids; an empty or missing draft leaves the input untouched.
        String text = messageDao.findDraftContent(getContext(), receiverId, groupId);
        if (!TextUtils.isEmpty(text)) {
            inputEdit.setText(text);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        try {
            setContentView(R.layout.act_chat_detail);
            groupDao = new FriendGroupDao();
            friendDao = new FriendDao();
            messageDao = new MessageDao();
            initAll();
            User user = ProcessUtil.getUser(getContext());
            // With no stored user, userId stays null and selfName stays "", so sent messages carry
            // a null sender id.
            if (user != null) {
                userId = user.getUserId();
                selfName = user.getRealName();
            }
            loadHistory();
            // The popup is created after history loading starts; showMessageMenu needs it before
            // any long press.
            actionPopup = new PopupWindowUtil<Action>();
            actionPopup.setFullscreenMode(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        LogUtil.d(newIntent);
        finish();
        startActivity(newIntent);
    }

    private void initAll() {
        initViews();
    }

    /**
     * Reads the two ids from the extras. The session key is messageType followed by the id: group
     * "35" gives "135", which is parsed to an int as the notification id to cancel and also stored
     * as the current session id.
     */
    private void parseArgs() {
        try {
            if (getIntent().getExtras() != null) {
                receiverId = getIntent().getExtras().getString("receiver_id");
                groupId = getIntent().getExtras().getString("group_id");
                messageType = 1;
                String currentUserId = "";
                if (!TextUtils.isEmpty(groupId)) {
                    currentUserId = messageType + groupId;
                } else {
                    currentUserId = messageType + receiverId;
                }
                ActivityDelayHelper.cancelNotification(this, StringUtil.parseInt(currentUserId));
                ProcessUtil.updateSessionId(this, currentUserId);
                if (!TextUtils.isEmpty(receiverId)) {
                    // A friend whose type is not the teacher role has receiverId replaced by the
                    // friend's user id; if no friend is found, receiverName stays null.
                    Friend fri = friendDao.getFriend(this, receiverId);
                    chatType = "1";
                    if (fri != null) {
                        if (!fri.getType().equals(Init.getInstance().getRoleTeacher())) {
                            receiverId = fri.getUserId();
                        }
                        receiverName = fri.getRealName();
                    }
                    setTitle(receiverName);
                }
                if (!TextUtils.isEmpty(groupId)) {
                    // The group branch runs only when the id parses to a positive int; otherwise
                    // groupName and chatType are left unset.
                    if (isValidId(groupId)) {
                        groupName = groupDao.getGroupName(this, groupId);
                        chatType = "2";
                        setTitle(groupName);
                    }
                }
                // Whenever extras are present, the title ends as this fixed string, replacing the
                // one set above.
                setTitle(getString(R.string.title_parent_leave_message));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * parseArgs must run before the right-button setup because that setup reads groupId and
     * receiverId; any exception prints and leaves the remaining views unset.
     */
    private void initViews() {
        try {
            ImageButton backBtn = (ImageButton) findViewById(R.id.image_btn_left);
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    finish();
                }
            });
            initListView();
            parseArgs();
            ImageButton image_btn_right = (ImageButton) findViewById(R.id.image_btn_right);
            // Only group chats make the right button visible; for single chats only its background
            // changes, and its visibility stays as the layout declares it.
            if (groupId != null) {
                image_btn_right.setVisibility(View.VISIBLE);
                image_btn_right.setBackgroundResource(R.drawable.selecter_qunzu);
            } else if (receiverId != null) {
                image_btn_right.setBackgroundResource(R.drawable.ico_info_person);
            }
            LogUtil.i("receiver_id=" + receiverId + ";receiver_name=" + receiverName);
            LogUtil.i("groupId=" + groupId + ";groupName=" + groupName);
            inputEdit = (EditText) findViewById(R.id.et_msg);
            // Enables send only while the input is non-empty, and caps the input at 500
            // characters.
            inputEdit.addTextChangedListener(new TextWatcher() {
                private static final int MAX_INPUT_LENGTH = 500;    //最大输入字数
                private CharSequence lastText;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // afterTextChanged reads its length from this reference.
                    lastText = s;
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (TextUtils.isEmpty(s)) {
                        sendButton.setEnabled(false);
                    } else {
                        sendButton.setEnabled(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (lastText.length() > MAX_INPUT_LENGTH) {
                        showToast("最多输入500个字");
                        // Deletes from index 500 up to lastText's length, so input at 520 loses
                        // its last 20 characters.
                        s.delete(MAX_INPUT_LENGTH, lastText.length());
                    }
                }
            });

            // setFilters replaces the whole filter array, so AtFilter is the only input filter on
            // the field.
            InputFilter filter = new AtFilter();
            InputFilter[] inputFilters = new InputFilter[1];
            inputFilters[0] = filter;
            inputEdit.setFilters(inputFilters);
            moreButton = (ImageButton) findViewById(R.id.btn_more);
            sendButton = (Button) findViewById(R.id.btn_send);
            voiceButton = (ImageButton) findViewById(R.id.btn_voice);
            // This screen shows only the send button; the more and voice buttons are hidden.
            moreButton.setVisibility(View.GONE);
            voiceButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The empty check runs on null-safe, trimmed text, and the text sent is also
                    // trimmed, so surrounding whitespace is never sent.
                    String text = StringUtil.getNotNullStr(inputEdit.getText()).trim();
                    if (text.equals("")) {
                        Toast.makeText(ParentSingleChatDetailActivity.this, "消息不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        messageType = 1;
                        sendText(inputEdit.getText().toString().trim());
                    }
                }
            });
            // Disabled until the watcher sees text.
            sendButton.setEnabled(false);
            findViewById(R.id.image_btn_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // receiverId is checked first here. The group info screen uses request 5, so a
                    // rename made there comes back through onActivityResult.
                    if (receiverId != null) {
                        Intent group = new Intent(ParentSingleChatDetailActivity.this, FriendProfileChatInfoActivity.class);
                        group.putExtra("person_id", receiverId);
                        group.putExtra("person_name", receiverName);
                        ParentSingleChatDetailActivity.this.startActivity(group);
                    } else if (groupId != null) {
                        Intent m = new Intent(ParentSingleChatDetailActivity.this, GroupProfileChatInfoActivity.class);
                        m.putExtra("group_id", groupId);
                        m.putExtra("group_name", groupName);
                        ParentSingleChatDetailActivity.this.startActivityForResult(m, 5);
                    }
                }
            });
            keyboardButton = (ImageButton) findViewById(R.id.btn_keyboard);
            // Brings back the text input, shows the more button for empty input or the send button
            // otherwise, then focuses the field and opens the soft keyboard.
            keyboardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    keyboardButton.setVisibility(View.GONE);
                    inputEdit.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(inputEdit.getText().toString())) {
                        moreButton.setVisibility(View.VISIBLE);
                        sendButton.setVisibility(View.GONE);
                    } else {
                        sendButton.setVisibility(View.VISIBLE);
                        moreButton.setVisibility(View.GONE);
                    }
                    inputEdit.requestFocus();
                    showKeyboard(inputEdit);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListView() {
        pullListView = (PullToRefreshListView) findViewById(R.id.msg_list);
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullListView.setOnRefreshListener(this);
        listView = pullListView.getRefreshableView();
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        AbsListView.OnScrollListener externalListener = new AbsListView.OnScrollListener() {


            @Override
            public void onScroll(AbsListView view, int firstVisible, int availableCount, int total) {
                LogUtil.d("onScroll firstVisibleItem =" + firstVisible + " visibleItemCount=" + availableCount + " totalItemCount=" + total);
                if (pullListView.isRefreshing()) {
                    listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                } else {
                    listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                LogUtil.d("onScrollStateChanged scrollState =" + scrollState);

                // A drag or fling that shows the last row sets the flag; any other state, such as
                // idle, clears it.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL     //触摸拖动
                        || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {//滚动 抛动

                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        hasNoMoreMessages = true;//滚动到底了
                    }
                } else {
                    hasNoMoreMessages = false;
                }
            }
        };
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The wrapper leaves image loading running during both scroll and fling because of the two
        // false flags, and still forwards every event to externalListener.
        listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, false, externalListener));
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the list keep scrolling and receiving clicks after the
                // keyboard hides.
                hideKeyboard();
                return false;
            }
        });
        // The adapter gets the same list object, so edits to messages show after a notify.
        adapter = new MessageAdapter(this, messages, messageListener, friendDao);
        listView.setAdapter(adapter);
    }

    private void setTitle(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    private void showKeyboard(View target) {
        try {
            InputMethodManager imm = (InputMethodManager) ParentSingleChatDetailActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flag 0 requests the keyboard without forcing it.
            imm.showSoftInput(target, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideKeyboard() {
        // Any failure, such as a not-yet-bound inputEdit, is swallowed.
        try {
            InputMethodManager imm = (InputMethodManager) ParentSingleChatDetailActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception keyboardNotOpened) {
            // ensure safety
        }
    }

    /**
     * A null groupId means single chat with type "1"; called on the background thread before each
     * page query.
     */
    private void markAsRead() {
        try {
            if (groupId != null) {
                messageDao.markConversationRead(ParentSingleChatDetailActivity.this, groupId, "2");
            } else {
                messageDao.markConversationRead(ParentSingleChatDetailActivity.this, receiverId, "1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == finishResultCode) {
            finish();
        }
        else if (requestCode == 5)        //请求编辑群名称
        {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                String newName = data.getStringExtra("new_name");
                if (newName != null && newName.length() > 0) {
                    setTitle(newName);
                    groupName = newName;
                }
            }
        }
        if (requestCode == REQUEST_AT) {
            if (data != null) {
                String result = data.getStringExtra("cid");
                String sname = data.getStringExtra("name");
                // Ids and names are paired by index after splitting on single spaces; ids without
                // a matching name are skipped, so cid "a b" with name "Ann" stores only a→Ann.
                String[] ids = result.split(" ");
                String[] names = sname.split(" ");
                if (ids != null && ids.length > 0) {
                    for (int i = 0; i < ids.length; i++) {
                        if (names.length > i) {
                            atMap.put(ids[i], names[i]);
                        }
                    }
                }
                if (atIds == null) {
                    atIds = result;
                } else {
                    atIds += result;
                }
                if (atNames == null) {
                    atNames = sname;
                } else {
                    atNames += sname;
                }

                lastAtName = sname;
                // The typed @ is already in the text before the cursor, so inserting the names at
                // the cursor and deleting the one character before it turns "hi @" into "hi Ann"
                // for the name "Ann".
                int index = inputEdit.getSelectionStart();
                Editable edit = inputEdit.getText();
                edit.insert(index, lastAtName);
                if (index >= 1) {
                    edit.replace(index - 1, index, "");
                }
            }
        }
    }

    /**
     * 消息发送成功<br/>
     * 替换临时消息<br/>
     * 添加到聊天列表<br/>
     *
     * @param temp   本地临时消息
     * @param actual 服务器返回的消息
     */

    public void onSendSuccess(Message temp, Message actual) {
        try {
            actual.is_come = 0; //标记是自己发送的
            actual.is_read = 1;
            actual.send_state = SendStateConfig.SENT;    //消息已发送
            // The server's message replaces the temporary one only if the row under the temporary
            // id was deleted; otherwise it is neither saved nor added to the list, and the
            // temporary message stays.
            updateMessageId(actual, temp.message_id);
            if (temp != null &&
                    !isSendFailed(temp) && messages != null && messages.contains(actual)) {
                messages.remove(temp);
                adapter.notifyDataSetChanged();
            }
            long currentTimeMillis = System.currentTimeMillis();
            LogUtil.i("消息发送结束:" + DateUtil.getCurDate(currentTimeMillis)
                    + "[耗时：" + (currentTimeMillis - sendStartTime)
                    + "毫秒]");
        } catch (NullPointerException e) {
            showToast(e.getMessage());
        } catch (Exception e) {
            showToast("发送失败");
        }
    }

    /**
     * Updates the resent message in place: if the row under the old id is deleted, the message
     * takes the server id and is saved again. The sent state is then stored under whichever id it
     * now has; the list keeps the same object, so only a notify is needed.
     */
    public void onResendSuccess(Message temp, Message actual) {
        try {
            temp.is_come = 0; //标记是自己发送的
            temp.is_read = 1;
            temp.send_state = SendStateConfig.SENT;    //消息已发送
            if (messageDao.deleteMessage(this, StringUtil.getNotNullStr(temp.message_id))) {
                temp.message_id = actual.message_id;
                messageDao.saveMessage(this, temp);        //以新的消息id重新存储
            }
            messageDao.updateSendState(ParentSingleChatDetailActivity.this, temp.message_id, "" + SendStateConfig.SENT);
            adapter.notifyDataSetChanged();
            long currentTimeMillis = System.currentTimeMillis();
            LogUtil.i("消息发送结束:" + DateUtil.getCurDate(currentTimeMillis)
                    + "[耗时：" + (currentTimeMillis - sendStartTime)
                    + "毫秒]");
        } catch (NullPointerException e) {
            showToast(e.getMessage());
        } catch (Exception e) {
            showToast("发送失败");
        }
    }

    private boolean isValidId(String receiverId) {
        // Ids that parse to zero or less are rejected, which skips the group branch in parseArgs.
        return StringUtil.parseInt(receiverId) > 0;
    }

    private boolean isSendFailed(Message m) {
        return SendStateConfig.FAILED.equals(m.send_state);
    }

    /**
     * A null message does nothing. The old id goes to the DAO as a non-null string, and the
     * message is saved and appended only after that delete succeeds.
     */
    public void updateMessageId(Message msg, String oldId) {
        if (msg == null) {
            return;
        }
        if (messageDao.deleteMessage(this, StringUtil.getNotNullStr(oldId))) {
            messageDao.saveMessage(this, msg);
            addToList(msg);
        }
    }

    /**
     * 发送文本
     *
     * @param content 文本内容
     */

    public void sendText(String content) {
        // Sends plain text, with the three extra arguments null.
        sendMessage(content, null, null, null);
    }

    /**
     * 创建消息，存储后加入列表并发送
     *
     * @param content 文本内容
     */
    public void sendMessage(String content, String l, String r, String at) {
        sendStartTime = System.currentTimeMillis();
        LogUtil.i("开始创建消息:" + DateUtil.getCurDate(sendStartTime));
        Message message = buildMessage(content, l, r, at);
        if (messageDao.saveMessage(this, message)) {
            inputEdit.setText("");
            addToList(message);
            uploadAndSend(message);
        } else {
            showToast("消息存储失败");
        }
    }

    /*获取音频或图片上传服务器*/

    public void uploadAndSend(final Message message) {
        // The uploader's static audio path is cleared before the upload; on success it is copied
        // onto the server message together with the thumb and source URLs taken from the temporary
        // message before posting.
        MessageUploader.uploadedAudioPath = ""; //清空数据缓存
        final String thumbUrl = message.getThumb_image_url();
        final String sourceUrl = message.getSource_image_url();
        postMessage(message, new Response.Listener<Message>() {
            @Override
            public void onResponse(Message response) {
                onMessageUploaded(response);
            }

            public void onMessageUploaded(Message response) {
                response.thumb_image_url = thumbUrl;
                response.source_image_url = sourceUrl;
                response.audio_path = MessageUploader.uploadedAudioPath;
                onSendSuccess(message, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the message is removed and appended again, so a failed message moves
                // to the bottom of the list, and the FAILED state is stored under its temporary
                // id.
                String errMsg = getString(R.string.send_failure_tip) + ":" + new ErrorMessageParser().getErrorMessage(getContext(), error);
                showToast(errMsg);
                if (message != null) {    //更新发送失败消息
                    if (messages != null)
                        messages.remove(message);
                    message.send_state = SendStateConfig.FAILED;    //消息发送失败
                    addToList(message);
                    messageDao.updateSendState(ParentSingleChatDetailActivity.this, message.message_id, "" + SendStateConfig.FAILED);    //保存发送失败状态
                }
            }
        });
    }

	/*重发消息*/

    public void resendMessage(final Message message) {
        // The StringBuilders hold the URLs for the inner class; they are filled only when both
        // URLs are non-empty, otherwise both become "" on success.
        final StringBuilder thumbUrl = new StringBuilder();
        final StringBuilder sourceUrl = new StringBuilder();
        if (message != null &&
                !TextUtils.isEmpty(message.thumb_image_url) &&
                !TextUtils.isEmpty(message.source_image_url)) {
            thumbUrl.append(message.thumb_image_url);
            sourceUrl.append(message.source_image_url);
        }
        // Marked as sending before posting, so the adapter shows the pending state while the
        // request runs.
        message.send_state = SendStateConfig.SENDING;    //消息正在发送中
        adapter.notifyDataSetChanged();
        postMessage(message, new Response.Listener<Message>() {
            @Override
            public void onResponse(Message response) {
                onMessageUploaded(response);
            }

            public void onMessageUploaded(Message response) {
                // Restores the captured URLs and clears the audio path before onResendSuccess
                // updates ids and state.
                message.thumb_image_url = thumbUrl.toString();
                message.source_image_url = sourceUrl.toString();
                message.audio_path = "";
                onResendSuccess(message, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errMsg = getString(R.string.send_failure_tip) + ":" + new ErrorMessageParser().getErrorMessage(getContext(), error);
                showToast(errMsg);
                // Same failure handling as a first send: the message is moved to the end of the
                // list and stored as FAILED.
                if (message != null) {    //更新发送失败消息
                    if (messages != null) {
                        messages.remove(message);
                    }
                    message.send_state = SendStateConfig.FAILED;    //消息发送失败
                    addToList(message);
                    messageDao.updateSendState(ParentSingleChatDetailActivity.this, message.message_id, "" + SendStateConfig.FAILED);    //保存发送失败状态
                }
            }
        });
    }

    /*消息体上传至服务器*/

    private void postMessage(Message message, Response.Listener<Message> listener, Response.ErrorListener errorListener) {
        // Every send and resend goes through this single call to MessageUploader.
        MessageUploader.upload(getContext(), message, listener, errorListener);
    }


    /**
     * Builds an outgoing message in the sending state. The receiver is the group when groupId is
     * non-empty and receiverId otherwise, with receiver_type 2 or 1 to match.
     */
    private Message buildMessage(String content, String l, String r, String at) {
        Message message = new Message();
        message.sender_id = userId;
        message.receiver_id = TextUtils.isEmpty(groupId) ? receiverId : groupId;
        message.receiver_type = TextUtils.isEmpty(groupId) ? 1 : 2;
        message.message_type = messageType;
        message.group_id = groupId;
        message.is_come = 0; //标记是自己发送
        message.send_state = SendStateConfig.SENDING;    //消息正在发送中
        message.is_read = 1;    //自己发送不需要标记为未读
        if (!TextUtils.isEmpty(content)) {
            message.content = content;
        }
        // The negated millisecond time is cast to int, which keeps only its low 32 bits, so the
        // sign of the temporary id is not fixed; it serves as the id until the server's id
        // replaces it.
        long messageId = (int) -System.currentTimeMillis();
        // created_at uses the "yyyy-MM-dd HH:mm:ss" pattern with Locale.CHINA.
        message.created_at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis());
        message.message_id = StringUtil.getNotNullStr(messageId);
        return message;
    }


    /*把消息加入聊天列表*/
    private void addToList(Message message) {
        // Appends only when Message's equals finds no match, so a message put back after failing
        // is not doubled.
        if (messages != null && !messages.contains(message)) {
            messages.add(message);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The parameter shadows the field. The refresh indicator always stops; a non-empty page is
     * inserted at the front and the selection moves to the page size, so 10 loaded rows select row
     * 10, the former first row. A null page or one under 10 rows sets hasNoMoreMessages.
     */
    private void onHistoryLoaded(List<Message> messages) {
        try {
            pullListView.onRefreshComplete();
            if (messages == null || messages.size() == 0) {
            } else {
                this.messages.addAll(0, messages);
                adapter.notifyDataSetChanged();
                listView.setSelection(messages.size());
            }
            if (messages == null || messages.size() < 10) {
                hasNoMoreMessages = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any DAO exception counts as a failed delete. On success, transcript mode is turned off so
     * the list doesn't jump to the bottom, the message leaves the list and a toast shows; the
     * result is returned to the menu handler.
     */
    private boolean deleteMessage(Message message) {
        boolean b = false;
        try {
            b = messageDao.deleteMessage(ParentSingleChatDetailActivity.this, message.message_id);
        } catch (Exception e) {
        }
        if (b) {
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            messages.remove(message);
            adapter.notifyDataSetChanged();
            Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
        }
        return b;
    }

    /**
     * progressdialog
     */

    protected ProgressDialog showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.waiting));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
        return progressDialog;
    }

    protected void hideProgress() {
        // Must follow showProgress, since the dialog is created only there.
        progressDialog.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving the draft on every pause keeps the input when the user leaves the screen.
        saveDraft();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup is dismissed with the screen so it doesn't outlive it.
        if (actionPopup != null) {
            actionPopup.dismiss();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        loadHistory();
    }

    /**
     * Does nothing unless canSaveDraft is set. Existing drafts for the conversation are deleted
     * first, so an empty input clears the stored draft; non-empty input is saved as a new DRAFT
     * row with the same id and time scheme as buildMessage, and a toast confirms it.
     */
    private void saveDraft() {
        if (!canSaveDraft) {
            return;
        }
        messageDao.deleteDrafts(getContext(), receiverId, groupId);
        String content = inputEdit.getText().toString();
        if (content == null || content.length() <= 0) {
            return;
        }
        messageDao.deleteDrafts(getContext(), receiverId, groupId);
        Message message = new Message();
        message.sender_id = userId;
        message.receiver_id = TextUtils.isEmpty(groupId) ? receiverId : groupId;
        message.receiver_type = TextUtils.isEmpty(groupId) ? 1 : 2;
        message.message_type = 1;
        message.group_id = groupId;
        message.is_come = 0; //标记是自己发送
        message.send_state = SendStateConfig.DRAFT;//草稿
        message.is_read = 1;
        message.content = content;
        long messageId = (int) -System.currentTimeMillis();
        message.created_at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis());
        message.message_id = StringUtil.getNotNullStr(messageId);

        messageDao.saveMessage(this, message);
        showToast("信息已存入草稿");
    }


    /**
     * A null message yields "", which keeps COPY out of the menu.
     */
    private String getMessageText(Message msg) {
        if (msg != null) {
            return msg.parseContent();
        }
        return "";
    }


    /**
     * Builds the menu: COPY for non-empty text, DELETE always, then RESEND for failed or sending
     * messages or FORWARD otherwise. Incoming messages (is_come 1) take the group name over the
     * receiver name because it is set second; own messages use selfName. A failed own text, for
     * example, gets COPY, DELETE, RESEND under selfName.
     */
    private void showMessageMenu(Message message, View itemView) {
        hideKeyboard();
        actions.clear();
        if (!TextUtils.isEmpty(getMessageText(message))) {
            actions.add(Action.COPY);
        }
        actions.add(Action.DELETE);
        if (SendStateConfig.FAILED.equals(message.send_state)
                || SendStateConfig.SENDING.equals(message.send_state)) {
            actions.add(Action.RESEND);
        } else {
            actions.add(Action.FORWARD);
        }
        if (1 == StringUtil.parseInt(message.is_come)) {
            if (receiverName != null && receiverName.length() > 0) {
                actionPopup.setTilte(receiverName);
            }
            if (groupName != null && groupName.length() > 0) {
                actionPopup.setTilte(groupName);
            }
        } else {
            actionPopup.setTilte(selfName);
        }
        actionPopup.setOnItemClickListener(itemClickListener);
        actionPopup.setItemData(message);
        actionPopup.showActionWindow(itemView, getContext(), actions);


    }

    /**
     * The toast shows before the text is set; android.text.ClipboardManager stores plain text
     * only.
     */
    private void copyToClipboard(String msgText) {
        Toast.makeText(getContext(), "复制成功", Toast.LENGTH_SHORT).show();
        ClipboardManager copy = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        copy.setText(msgText);
    }

    /**
     * Sends the picked ids to the picker as keys each followed by a space, e.g. "a b ". Only group
     * chats open the picker; in single chats the @ is typed as plain text.
     */
    private void openAtPerson() {
        StringBuffer cid = new StringBuffer();
        Iterator iter_obj = atMap.entrySet().iterator();
        while (iter_obj.hasNext()) {
            Map.Entry entry = (Map.Entry) iter_obj.next();
            cid.append(entry.getKey() + " ");
        }
        if (groupId != null) {
            Intent intent = new Intent(ParentSingleChatDetailActivity.this, AtPersonActivity.class);
            intent.putExtra("selected", cid.toString());
            intent.putExtra("Group_id", groupId);//群id
            startActivityForResult(intent, REQUEST_AT);
        }
    }


    /**
     * Fires only when the inserted source is exactly one of the two strings checked, so pasted
     * text containing @ among other characters doesn't open the picker. It returns the source
     * unchanged, so the character is still inserted.
     */
    private class AtFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                   int dend) {
            if (source.toString().equalsIgnoreCase("@")
                    || source.toString().equalsIgnoreCase("\uFF20")) {
                openAtPerson();
            }
            return source;
        }

    }

    /**
     * Each task loads one page for a fixed target id and chat type, "1" or "2". The background
     * step marks the conversation read, then queries 10 rows starting at the current list size and
     * reverses them; onPostExecute hands the result to onHistoryLoaded on the UI thread.
     */
    protected class HistoryLoadTask extends FixedAsyncTask {

        private String targetId;

        public HistoryLoadTask(String targetId, String chatType) {
            this.targetId = targetId;
            this.chatType = chatType;
        }

        private String chatType;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadMessages((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onLoaded((List) result);
        }

        protected List<Message> loadMessages(String... arg0) {

            markAsRead();
            List<Message> toUpdates = null;
            try {
                // The offset is read from the shared list on the background thread. A query
                // exception leaves the result null, which onHistoryLoaded treats as the last page.
                toUpdates = messageDao.queryChatHistory(activity, targetId, chatType, messages.size(), 10);
                Collections.reverse(toUpdates);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return toUpdates;
        }

        protected void onLoaded(List<Message> messages) {
            onHistoryLoaded(messages);
        }
    }
}
