/*
 * Class-circle screen: it shows one class's topics, pages through them with TopicApi, and lets the
 * user like, comment on and delete topics. The topics live in one list shared with the adapter.
 * Each successful server reply edits that list in place and notifies the adapter, with no reload.
 * Loads are numbered with loadSerial, so a reply from an older load, such as one started before a
 * class change, is dropped. Posting is done in SendTopicActivity, and a successful post reloads
 * from the first page.
 */
package com.obteria.macyandlarry.activity.messages;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.TopicListAdapter;
import com.obteria.macyandlarry.adapter2.TopicActionListener;
import com.obteria.macyandlarry.adapter2.TopicDeleteListener;
import com.obteria.macyandlarry.api.ErrorMessageParser;
import com.obteria.macyandlarry.api.topic.TopicApi;
import com.obteria.macyandlarry.entity.BJQCodeMsg;
import com.obteria.macyandlarry.entity.SSOClassInfo;
import com.obteria.macyandlarry.entity.Topic;
import com.obteria.macyandlarry.entity.TopicComment;
import com.obteria.macyandlarry.util.BJQClassPop;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级圈：当前班级的话题，新的在前，一次读一页(滚到底读下一页)；点赞、评论、删除自己的话题，服务答复成功后列表随之改变。
 * 标题栏的班级名(有几个班级时)换班级，“发表”发表话题，发表成功后重新读取。
 * extras：classInfo(SSOClassInfo 列表的 JSON，当前班级起初为第一个)、cookie(SSO 的 ut)、headPhoto(自己的头像地址)。
 */
public class BJQActivity extends BaseActivity implements TopicActionListener, TopicDeleteListener, View.OnClickListener {
    /**
     * Topics per request. A reply with fewer than this many means the last page has been reached.
     */
    private static final int PAGE_SIZE = 10;
    private static final int REQUEST_SEND_TOPIC = 1;

    /**
     * Kept as received so it can be handed on unchanged to SendTopicActivity.
     */
    private String classInfoJson;
    /**
     * Stays empty when parsing fails or yields null. Then currentClass stays null and loadTopics
     * asks for nothing.
     */
    private List<SSOClassInfo> classList = new ArrayList<SSOClassInfo>();
    private SSOClassInfo currentClass;
    private String cookie;
    private TextView titleText;
    private ExpandableListView listView;
    private TopicListAdapter adapter;
    private final List<Topic> topics = new ArrayList<Topic>();
    private BJQClassPop classPop;
    private View commentBar;
    private EditText commentText;
    /** 正在评论的话题 */
    private Topic commentTopic;
    /** 最近一次读取的序号：换了班级或重新读取后，之前的应答不再用 */
    private int loadSerial;
    /**
     * True while a request is out. The scroll listener checks it so that repeated scroll events at
     * the bottom start only one page load.
     */
    private boolean loadingMore;
    /** 上一页是满的，可能还有下一页 */
    private boolean hasMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bjq);
        initTitleBar();
        loadClassInfo();
        initViews();
        loadTopics(false);
    }

    private void loadClassInfo() {
        classInfoJson = getIntent().getStringExtra("classInfo");
        cookie = getIntent().getStringExtra("cookie");
        try {
            List<SSOClassInfo> classes = GsonUtil.fromJson(classInfoJson, new TypeToken<List<SSOClassInfo>>() {
            });
            // A null result keeps the empty list instead of replacing it with null.
            if (classes != null) {
                classList = classes;
            }
        } catch (DataParseError e) {
            // A parse failure is only logged; the screen then shows the default title and loads
            // nothing.
            e.printStackTrace();
        }
        if (!classList.isEmpty()) {
            currentClass = classList.get(0);
        }
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(currentClass == null ? getString(R.string.title_bjq) : currentClass.className);
        // The class picker is offered only for two or more classes; the arrow marks the title as
        // tappable.
        if (classList.size() > 1) {
            Drawable arrow = getResources().getDrawable(R.drawable.arrow_down);
            // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
            // own size.
            arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
            titleText.setCompoundDrawables(null, null, arrow, null);
            titleText.setOnClickListener(this);
        }
        findViewById(R.id.btn_right).setOnClickListener(this);
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("headPhoto"),
                (ImageView) findViewById(R.id.iv_head_photo), ImgOptionBuilder.getHeaderOptions(R.drawable.lxr_head));

        listView = (ExpandableListView) findViewById(R.id.lv_topics);
        adapter = new TopicListAdapter(this, listView, topics, this, this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page when the last row is visible, but only after a full page and
                // only while no request is pending; totalItemCount > 0 keeps an empty list from
                // triggering it. Example: 10 rows, first visible 6, 4 visible, and 6 + 4 >= 10, so
                // the next page is requested.
                if (hasMore && !loadingMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadTopics(true);
                }
            }
        });

        commentBar = findViewById(R.id.ll_comment);
        commentText = (EditText) findViewById(R.id.et_comment);
        findViewById(R.id.btn_comment_send).setOnClickListener(this);
        classPop = new BJQClassPop();
        classPop.setConfimListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the tag is the chosen index into classList
                currentClass = classList.get((Integer) v.getTag());
                titleText.setText(currentClass.className);
                // The list is cleared and redrawn before loading so old topics do not show under
                // the new class name. The new serial in loadTopics also drops any reply still
                // pending for the old class.
                topics.clear();
                adapter.notifyDataSetChanged();
                loadTopics(false);
            }
        });
    }

    /** 读当前班级的话题：more 时读下一页接在后面，否则从头读起 */
    private void loadTopics(final boolean more) {
        if (currentClass == null) {
            return;
        }
        // Each call takes a new serial. Replies whose serial no longer matches return early, so
        // only the newest request changes the list.
        final int serial = ++loadSerial;
        loadingMore = true;
        Response.Listener<List<Topic>> listener = new Response.Listener<List<Topic>>() {
            @Override
            public void onResponse(List<Topic> page) {
                if (serial != loadSerial) {
                    return;
                }
                loadingMore = false;
                // A fresh load replaces the list, while a next-page load appends to it.
                if (!more) {
                    topics.clear();
                }
                topics.addAll(page);
                // Example: a page of 10 sets hasMore, and a page of 7 clears it, which stops the
                // scroll listener from asking again.
                hasMore = page.size() >= PAGE_SIZE;
                adapter.notifyDataSetChanged();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (serial != loadSerial) {
                    return;
                }
                // On failure loadingMore is cleared so that scrolling can retry, and hasMore keeps
                // its old value.
                loadingMore = false;
                showMessage(new ErrorMessageParser().getErrorMessage(getContext(), error));
            }
        };
        // The next-page offset is the number of topics already held (for example 20 after two full
        // pages); a fresh load starts at 0.
        TopicApi.getTopics(getContext(), cookie, currentClass.classId, more ? topics.size() : 0, PAGE_SIZE,
                listener, errorListener);
    }

    /** 列表的赞(like 总为 true)：服务记下后，赞数加一，赞的人添上自己 */
    @Override
    public void onLike(View itemView, final Topic topic, boolean like) {
        TopicApi.like(getContext(), topic.topicId, new Response.Listener<BJQCodeMsg>() {
            @Override
            public void onResponse(BJQCodeMsg response) {
                // A reply with a failure code shows its message and leaves the topic unchanged.
                if (!response.isSuccess()) {
                    showMessage(response.message);
                    return;
                }
                // The count and the likers are updated locally, adding the current user's real
                // name to plList, instead of reloading.
                topic.likenum++;
                if (topic.plList == null) {
                    topic.plList = new ArrayList<String>();
                }
                topic.plList.add(ProcessUtil.getUser(getContext()).getRealName());
                adapter.notifyDataSetChanged();
            }
        }, getErrorListener());
    }

    /** 评论：显示评论输入栏 */
    @Override
    public void onComment(View itemView, View v, Topic topic, int groupPosition) {
        // The target topic is stored because the send button handles the text later and does not
        // know the row.
        commentTopic = topic;
        commentBar.setVisibility(View.VISIBLE);
        commentText.requestFocus();
    }

    private void sendComment() {
        final String content = commentText.getText().toString();
        // Empty text is refused before any request; TextUtils.isEmpty does not trim, so text made
        // only of spaces passes.
        if (TextUtils.isEmpty(content)) {
            showMessage("请勿发送空白文本");
            return;
        }
        // Copied to a final local so the reply updates the topic that was being commented on, even
        // if commentTopic changes before the reply arrives.
        final Topic topic = commentTopic;
        TopicApi.comment(getContext(), topic.topicId, content, new Response.Listener<BJQCodeMsg>() {
            @Override
            public void onResponse(BJQCodeMsg response) {
                if (!response.isSuccess()) {
                    showMessage(response.message);
                    return;
                }
                // The new comment is built locally from the user's name and the text, and the
                // reply count goes up by one. The bar closes only on success, so the typed text
                // survives a failure.
                TopicComment comment = new TopicComment();
                comment.truename = ProcessUtil.getUser(getContext()).getRealName();
                comment.content = content;
                topic.getTotalComment().add(comment);
                topic.replynum++;
                commentText.setText("");
                commentBar.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        }, getErrorListener());
    }

    /** 删除自己的话题：先确认，服务删除后从列表去掉 */
    @Override
    public void onDelete(final Topic topic, int groupPosition) {
        showConfirmDialog(null, getString(R.string.bjq_delete_confirm), getString(android.R.string.ok),
                getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TopicApi.delete(getContext(), topic.topicId, new Response.Listener<BJQCodeMsg>() {
                            @Override
                            public void onResponse(BJQCodeMsg response) {
                                if (!response.isSuccess()) {
                                    showMessage(response.message);
                                    return;
                                }
                                // Removed by the topic object rather than by groupPosition, so the
                                // right row goes even if the list changed while the dialog was
                                // open.
                                topics.remove(topic);
                                adapter.notifyDataSetChanged();
                            }
                        }, getErrorListener());
                    }
                }, null, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title:
                // Opens the class list; the confirm listener set in initViews does the actual
                // switch.
                classPop.showActionWindow(v, this, classList, currentClass);
                break;
            case R.id.btn_right:
                Intent intent = new Intent(this, SendTopicActivity.class);
                intent.putExtra("classInfo", classInfoJson);
                // Passes on the raw class JSON and the current class.
                intent.putExtra("curClassItem", currentClass);
                startActivityForResult(intent, REQUEST_SEND_TOPIC);
                break;
            case R.id.btn_comment_send:
                sendComment();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful post reloads from the first page and scrolls to the top; cancelling
        // leaves the list as it is.
        if (requestCode == REQUEST_SEND_TOPIC && resultCode == RESULT_OK) {
            loadTopics(false);
            listView.setSelection(0);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the popup and stops the adapter's audio so neither outlives the screen.
        classPop.dismiss();
        adapter.stopAudio();
        super.onDestroy();
    }
}
