/*
 * Shows the latest message of each conversation in a pinned-section list and sends a tap on a row
 * to the screen for its message type. Messages come from a ChatListLoader started in onCreate.
 * onLoadFinished passes them to showMessages, which fills the adapter and a parallel list of row
 * types, and then asks HomeworkBusiness, built around the same adapter, to refresh. A SyncEvent
 * with needRefresh starts a contacts sync whose listener refreshes the stored contacts. A long
 * press offers to delete a row's messages by type, and Back sends the user to the home screen
 * instead of finishing.
 */
package com.obteria.macyandlarry.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.adapter.MessageListAdapter;
import com.obteria.macyandlarry.activity.leave.LeaveHistoryActivity;
import com.obteria.macyandlarry.activity.messages.AssessmentActivity;
import com.obteria.macyandlarry.activity.messages.BJQActivity;
import com.obteria.macyandlarry.activity.notice.NoticeHistoryActivity;
import com.obteria.macyandlarry.api.ErrorMessageParser;
import com.obteria.macyandlarry.api.contacts.ContactsApi;
import com.obteria.macyandlarry.business.ContactBusiness;
import com.obteria.macyandlarry.business.SyncStateManager;
import com.obteria.macyandlarry.business.homework.HomeworkBusiness;
import com.obteria.macyandlarry.business.event.SyncEvent;
import com.obteria.macyandlarry.business.message.AtPersonFormatter;
import com.obteria.macyandlarry.business.message.MessageTypeRules;
import com.obteria.macyandlarry.business.url.AboutHelper;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageLatestZhuliuItem;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.loader.ChatListLoader;
import com.obteria.macyandlarry.service.statistics.StatisticsManager;
import com.obteria.macyandlarry.util.DialogUtil;
import com.obteria.macyandlarry.util.PinnedSectionListView;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.TeachingManagerUtil;
import com.umeng.analytics.MobclickAgent;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.utils.GsonUtil;
import com.obteria.macyandlarry.util.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ChatListActivity extends ListActivity implements LoaderManager.LoaderCallbacks<List<Message>> {

    private Context context;
    TitleBarHelper titleBarHelper;
    private MessageListAdapter adapter;
    private ListView listView;
    /**
     * Created in setupViews after the list is set up; the long-press delete uses it.
     */
    private MessageDao messageDao;
    /**
     * Built in setupListView around the list adapter and refreshed after every load.
     */
    private HomeworkBusiness homeworkBusiness;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // pass activity result to titleBar
        if (titleBarHelper != null) {
            titleBarHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate. setupViews then reads views from it,
        // including the list that getListView returns, which must be a PinnedSectionListView.
        setContentView(R.layout.act_chat_history);
        super.onCreate(savedInstanceState);
        context = this;
        setupViews();
        loadMessages();
        // Undone in onDestroy; until then onEvent receives each SyncEvent that is posted.
        EventBus.getDefault().register(this);

    }

    /**
     * showMessages rebuilds this list, one entry per message on each load.
     */
    List<MessageLatestZhuliuItem> messageItems = new ArrayList<MessageLatestZhuliuItem>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this for each posted SyncEvent. Only events flagged needRefresh start
     * ContactsApi.syncContacts, with contactsListener as the success callback and no error
     * listener.
     */
    public void onEvent(SyncEvent event) {
        if (event.needRefresh) {
            ContactsApi.syncContacts(getBaseContext(), contactsListener, null);
        }
    }

    private void loadMessages() {
        // Uses loader id 0 with no arguments. initLoader reuses an existing loader for this id;
        // otherwise onCreateLoader builds a ChatListLoader. Results arrive in onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Null or empty results return early, so the adapter keeps whatever it showed before.
     * Otherwise each message yields one type entry, in the same order as the message list.
     * message_id "-1" marks a top pinned row (type 1), and every other message is a conversation
     * row (type 0); both get section position 0 and the message content as text. For example, ids
     * -1, 5 and 9 give types 1, 0 and 0. The type list is set before the message list.
     */
    private void showMessages(List<Message> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        messageItems.clear();
        for (int i = 0; i < messages.size(); i++) {
            //首页置顶消息
            if ("-1".equals(messages.get(i).message_id)) {
                MessageLatestZhuliuItem messageItem = new MessageLatestZhuliuItem();
                messageItem.setSectionPosition(0);
                messageItem.setType(1);//置顶区类别标签
                messageItem.setText(messages.get(i).content);
                messageItems.add(messageItem);
            } else {
                //会话列表区部分
                MessageLatestZhuliuItem messageItem = new MessageLatestZhuliuItem();
                messageItem.setSectionPosition(0);
                messageItem.setType(0);//会话列表区类别标签
                messageItem.setText(messages.get(i).content);
                messageItems.add(messageItem);
            }
        }
        adapter.setTypeList(messageItems);
        adapter.setList(messages);

    }

    private void setupViews() {
        ((TextView) findViewById(R.id.title)).setText(R.string.bottom_tab_1);
        ImageButton btnNav = (ImageButton) findViewById(R.id.image_btn_left);
        btnNav.setImageResource(R.drawable.nav_contacts_ico);
        btnNav.setVisibility(View.VISIBLE);
        btnNav.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, FriendsActivity.class));
            }
        });

        ImageView imgRightAction = (ImageView) findViewById(R.id.image_view_right_action);
        imgRightAction.setVisibility(View.VISIBLE);
        imgRightAction.setImageResource(R.drawable.ico_group_chat);
        imgRightAction.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imgRightAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // add Bundle
                Bundle newGroupBundle = new Bundle();
                newGroupBundle.putString("title", "发消息");
                newGroupBundle.putInt("message_type", 9);
                Intent intent = new Intent(context, GroupTreeActivity.class);
                intent.putExtras(newGroupBundle);
                context.startActivity(intent);
            }
        });
        setupListView();
        messageDao = new MessageDao();
    }

    // 通讯接通知
    Response.Listener<Void> contactsListener = new Response.Listener<Void>() {
        public void onContactsSynced(Void new_param) {
            // 瞬间刷新通讯录
            new ContactBusiness().refreshContacts(getBaseContext());
        }

        @Override
        public void onResponse(Void arg0) {
            onContactsSynced(arg0);
        }
    };

    private void setupListView() {
        // The adapter is cleared first; the MessageListAdapter is set at the end of this method,
        // once the listeners and HomeworkBusiness are in place.
        setListAdapter(null);
        listView = getListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on the pinned "-1" message, or on a position with no item, are ignored.
                Message message = (Message) parent.getItemAtPosition(position);
                if (message == null || "-1".equals(message.message_id)) {
                    return;
                }
                // The parsed type decides the target. The teaching type opens a web page; 6, 7, 8,
                // 12, 13 and 18 open notices; 10 opens notice history and 17 the school account
                // list. 10016 opens the class circle, 20 assessments and 19 leave, and any other
                // type opens a chat.
                int message_type = StringUtil.parseInt(message.message_type);
                if (message_type == StringUtil.parseInt(MessageTypeRules.getTeachingType())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", TeachingManagerUtil.requestUrl(ChatListActivity.this, 3, null));
                    bundle.putBoolean("isOtherApp", true);
                    openActivity(UXinPublicWebActivity.class, bundle);
                } else if (message_type == 6 || message_type == 12
                        || message_type == 13 || message_type == 7
                        || message_type == 18 || message_type == 8) {
                    //通知/告家长信
                    Intent intent = new Intent(ChatListActivity.this, NoticesActivity.class);
                    intent.putExtra("message_type", message.message_type);
                    startActivity(intent);
                } else if (message_type == 10) {
                    //通知历史
                    startActivity(new Intent(ChatListActivity.this, NoticeHistoryActivity.class).putExtra("message_type", 10).putExtra("title", "通知"));
                } else if (message_type == 17) {
                    //学校号列表
                    Intent intent = new Intent(ChatListActivity.this, SchoolNoAttentionListActivity.class);
                    intent.putExtra("message_type", message.message_type);
                    intent.putExtra("sender_id", message.sender_id);
                    startActivity(intent);
                } else if (message_type == 10016) {
                    //进入班级圈
                    openBjqPage();
                } else if (message_type == 20) {
                    // 学生评语
                    Intent intent = new Intent(ChatListActivity.this, AssessmentActivity.class);
                    intent.putExtra("message_type", message.message_type);
                    startActivity(intent);
                } else if (message_type == 19) {
                    //请假
                    Bundle leaveBundle = new Bundle();
                    leaveBundle.putString("title", ProcessUtil.getUser(UxinApplication.getContext()).isTeacher() ? "批假" : "请假");
                    leaveBundle.putInt("message_type", 19);
                    openActivity(LeaveHistoryActivity.class, leaveBundle);
                } else {
                    //聊天
                    Intent intent = new Intent(ChatListActivity.this, ParentSingleChatDetailActivity.class);
                    String group_id = message.group_id;
                    intent.putExtra("message_type", message.message_type);
                    // Without a group id, the chat is one-to-one. When is_come parses to 1, the
                    // sender id is passed as receiver_id; otherwise the message's own receiver_id
                    // is passed. For example, is_come "1" with sender_id 42 opens the chat with
                    // receiver_id 42. With a group id, the at-person marker stored under group_id
                    // + "at_person" is cleared before the chat opens.
                    if (group_id == null || "".equals(group_id)) {
                        int flag = StringUtil.parseInt(message.is_come);
                        if (flag == 1) {
                            intent.putExtra("receiver_id", message.sender_id);
                        } else {
                            intent.putExtra("receiver_id", message.receiver_id);

                        }
                    } else {
                        intent.putExtra("group_id", group_id);
                        AtPersonFormatter formater = new AtPersonFormatter();
                        formater.clearAtPerson(group_id + "at_person");
                    }
                    startActivity(intent);
                }

            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                try {
                    final Message message = (Message) arg0.getItemAtPosition(arg2);
                    int message_type = message.message_type;

                    MessageTypeRules rules = new MessageTypeRules();
                    // 检查是否已经被禁用
                    if (!rules.isDeleteDisabled(message_type)) {
                        AlertDialog dialog = new AlertDialog.Builder(ChatListActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                                .setTitle("是否删除该记录？")
                                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Only a positive row count from deleteByMessageType
                                        // produces the success toast; nothing here reloads the
                                        // list.
                                        if (messageDao.deleteByMessageType(message) > 0) {
                                            Toast.makeText(ChatListActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                })
                                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).create();
                        dialog.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        adapter = new MessageListAdapter(this, new ArrayList<Message>());
        adapter.setListView(getListView());

        // HomeworkBusiness is given the same adapter instance that the list displays.
        homeworkBusiness = new HomeworkBusiness(adapter);
        getListView().setFastScrollEnabled(false);
        ((PinnedSectionListView) getListView()).setShadowVisible(false);

        setListAdapter(adapter);
    }

    /**
     * 获取登录信息后进入班级圈页面
     */
    private void openBjqPage() {
        DialogUtil.getInstance().showProgressDialog(this, getResources().getString(R.string.loadingtip));
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogUtil.getInstance().dismissProgressDialog();
                String errorMessage = new ErrorMessageParser().getErrorMessage(ChatListActivity.this, volleyError);
                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
            }
        };
        Response.Listener<SSOAuthInfo> listener = new Response.Listener<SSOAuthInfo>() {
            public void onAuthInfo(SSOAuthInfo info) {
                // 隐藏进度
                DialogUtil.getInstance().dismissProgressDialog();
                String cookie = info.getUt();
                Intent intent = new Intent(ChatListActivity.this, BJQActivity.class);
                intent.putExtra("message_type", 10016);
                intent.putExtra("classInfo", GsonUtil.toJson(info.schoolClasses));
                intent.putExtra("cookie", cookie);
                intent.putExtra("headPhoto", info.headPhoto);
                startActivity(intent);
            }

            @Override
            public void onResponse(SSOAuthInfo info) {
                onAuthInfo(info);
            }
        };

        new AboutHelper(this).fetchSsoInfo(listener, errorListener);
    }

    /**
     * homeworkBusiness.refresh runs after every load, even when showMessages returned early on an
     * empty list.
     */
    public void onMessagesLoaded(Loader<List<Message>> loader, List<Message> messages) {
        LogUtil.d("loader返回数据:" + messages);
        showMessages(messages);
        homeworkBusiness.refresh();

    }

    @Override
    public Loader<List<Message>> onCreateLoader(int arg0, Bundle arg1) {
        // Each new loader is bound to this activity; LoaderManager keeps it across configuration
        // changes and hands its results to onLoadFinished.
        return new ChatListLoader(this);
    }


    @Override
    public void onLoaderReset(Loader<List<Message>> arg0) {
        LogUtil.d("loader重置");
    }


    /**
     * A null bundle starts the activity with no extras.
     */
    protected void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    @Override
    public void onLoadFinished(Loader<List<Message>> loader, List<Message> data) {
        onMessagesLoaded(loader, (List<Message>) data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        // The page view is recorded before super.onResume. Then the Umeng session resumes, and
        // SyncStateManager is asked to refresh its state each time the page returns.
        StatisticsManager.getInstance().recordPageView(this, "收信页面");
        super.onResume();
        MobclickAgent.onResume(this);
        SyncStateManager.getInstance().refreshState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        RequestManager.cancelAll(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back launches the home screen through an ACTION_MAIN/CATEGORY_HOME intent and skips
        // super, so the default back handling does not finish this activity; other keys go to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
