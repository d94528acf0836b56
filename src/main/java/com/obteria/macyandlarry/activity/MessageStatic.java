/*
 * Lists the users behind one message statistic (sent, unread, signed or unsigned), given in the
 * intent as a JSON set of user ids. onCreate builds the views, reads the arguments, and then
 * loadFriends sets the title by type and starts FriendLoadTask. That task looks up each id in
 * FriendDao on a background thread and appends the friends it finds to the adapter. Tapping a row
 * opens the profile; the row buttons start a chat or open the dialer.
 */
package com.obteria.macyandlarry.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.adapter.FriendListAdapter;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.Friend;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.async.FixedAsyncTask;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.utils.GsonUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 消息统计界面
 */
public class MessageStatic extends BaseActivity implements AdapterView.OnItemClickListener, BaseListAdapter.OnInternalClickListener {
    private ListView listView;
    private TextView allNumView, noReadNumView, titleView;
    /**
     * Starts as an empty HashSet, so with no extras the title shows 0 and the lookup loop does
     * nothing.
     */
    private Set<String> readUserIds = new HashSet<String>();
    /**
     * Values 0 to 3 pick a title; any other value leaves the title unchanged.
     */
    private int type;
    private FriendDao friendDao;

    private FriendListAdapter friendAdapter;
    private List<Friend> friends = new ArrayList<Friend>();

    private void readArguments() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            type = bundle.getInt("type");
            String info = bundle.getString("read_info");
            try {
                // Parses into the runtime class of the current set; on a parse error the previous
                // set is kept.
                readUserIds = GsonUtil.fromJson(info, readUserIds.getClass());
            } catch (DataParseError dataParseError) {
                dataParseError.printStackTrace();
            }
        }
    }

    /**
     * The count in the title is the number of ids, which can exceed the rows shown because ids
     * without a friend record are skipped.
     */
    private void loadFriends() {
        switch (type) {
            case 0:
                titleView.setText("发送总用户(" + readUserIds.size() + ")");
                break;
            case 1:
                titleView.setText("未读取用户(" + readUserIds.size() + ")");
                break;
            case 2:
                titleView.setText("已签字用户(" + readUserIds.size() + ")");
                break;
            case 3:
                titleView.setText("未签字用户(" + readUserIds.size() + ")");
                break;
        }
        friendDao = new FriendDao();
        // friendDao is created before the task starts because the task's background step uses it.
        new FriendLoadTask().execute(readUserIds);
    }

    private Map<String, Object> getGlobalData() {
        return ((UxinApplication) getApplicationContext()).getGlobData();
    }

    private void initViews() {
        ImageButton ibLeft = (ImageButton) findViewById(R.id.image_btn_left);
        ibLeft.setVisibility(View.VISIBLE);
        ibLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        allNumView = (TextView) findViewById(R.id.tv_all_num);
        noReadNumView = (TextView) findViewById(R.id.tv_no_read_num);
        titleView = (TextView) findViewById(R.id.title);
        Button btnRight = (Button) findViewById(R.id.btn_right2);
        btnRight.setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);

        friendAdapter = new FriendListAdapter(this, friends);
        // Only these two row views report internal clicks; OnInternalClick dispatches on their
        // ids.
        friendAdapter.setOnInViewClickListener(R.id.iv_send_msg, this);
        friendAdapter.setOnInViewClickListener(R.id.iv_phone, this);
        listView.setAdapter(friendAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_message_static);
        // initViews must run before loadFriends, because loadFriends writes titleView and the task
        // fills the adapter created here.
        initViews();
        readArguments();
        loadFriends();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Friend friend = (Friend) friendAdapter.getItem(position);
        Intent intent = new Intent(this, FriendProfileActivity.class);
        intent.putExtra("person_id", friend.getUserId());
        startActivity(intent);
    }

    @Override
    public void OnInternalClick(View parentV, View v, Integer position, Object values) {
        Friend friend = (Friend) values;
        switch (v.getId()) {
            case R.id.iv_send_msg:
                Intent intent = new Intent(getContext(), ParentSingleChatDetailActivity.class);
                intent.putExtra("receiver_id", friend.getUserId());
                startActivity(intent);
                break;
            case R.id.iv_phone:
                Intent callIntent = new Intent();
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                callIntent.setAction(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + friend.getMobile()));
                startActivity(callIntent);
                break;
            default:
                break;
        }
    }

    /**
     * doInBackground calls queryFriends on a worker thread; onPostExecute passes the result to
     * onLoaded on the main thread.
     */
    private class FriendLoadTask extends FixedAsyncTask {

        protected List<Friend> queryFriends(Object... objects) {
            List<Friend> friends = new ArrayList<>();
            Set<String> ids = (Set<String>) (objects[0]);
            for (String id : ids) {
                Friend friend = friendDao.getFriend(getContext(), id);
                // Ids with no stored friend are skipped.
                if (friend != null) {
                    friends.add(friend);
                }
            }
            return friends;
        }

        protected void onLoaded(List<Friend> friends) {
            // Forwards to the base task's onPostExecute before updating the list.
            super.onPostExecute(friends);
            if (friends != null) {
                // Results are appended to the adapter's existing rows, not swapped in.
                friendAdapter.addAll(friends);
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return queryFriends(objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onLoaded((List<Friend>) o);
        }
    }

}
