/*
 * Lets the user pick one group member to @-mention and returns the choice to the caller. onCreate
 * reads the group id from extras, builds the list and its adapter, then calls loadMembers.
 * loadMembers uses the local database when a 'CG' group row and its t_groupFriend member rows
 * exist, looking up each member through FriendDao. Otherwise it falls back to fetchMembers. That
 * method asks the server, saves the reply locally through a LocalProcessor so the next opening can
 * use the cache, and shows it. Tapping a row finishes with RESULT_OK, the member id and "@name".
 */
package com.obteria.macyandlarry.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.adapter.GroupFriendAdapter;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.business.group.GroupApi;
import com.obteria.macyandlarry.database.DatabaseHelper;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.database.FriendGroupDao;
import com.obteria.macyandlarry.database.FriendGroupParser;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.http.listener.LocalProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * @ 选择成员
 */
public class AtPersonActivity extends BaseActivity {

    /**
     * EXTRA_CID and EXTRA_NAME key the result intent, and EXTRA_SELECTED keys the incoming extra.
     */
    public static final String EXTRA_CID = "cid";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_SELECTED = "selected";
    public static final String EXTRA_PERSON_MEMBER = "person_member";
    private ListView listView;
    private GroupFriendAdapter adapter;
    private String selectedId;
    private String groupId;
    private FriendDao friendDao;
    /**
     * Filled one friend at a time from the local cache, or replaced whole by the server reply.
     */
    private Group<Friend> members;
    private FriendGroupDao groupDao;

    private void initListView() {
        super.initTitleBar();
        listView = (ListView) findViewById(R.id.lv_at_person);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.at_person_title);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both values end with a space so they can be inserted straight into text. For
                // example, id 42 and name Li give "42 " and "@Li ".
                Friend item = (Friend) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.putExtra(EXTRA_CID, item.getUserId() + " ");
                intent.putExtra(EXTRA_NAME, "@" + item.getRealName() + " ");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_at_person);
        this.friendDao = new FriendDao();
        this.members = new Group<>();
        this.groupDao = new FriendGroupDao();
        // Without extras groupId stays null, and string concatenation then puts the text null into
        // the SQL filters below.
        if (getIntent().getExtras() != null) {
            selectedId = getIntent().getExtras().getString(EXTRA_SELECTED);
            groupId = getIntent().getExtras().getString("Group_id");
        }
        // listView is assigned in initListView, so the adapter can only be attached afterwards.
        // loadMembers runs last because it fills that adapter.
        initListView();
        adapter = new GroupFriendAdapter(AtPersonActivity.this);
        listView.setAdapter(adapter);
        loadMembers();
    }

    /**
     * Falls back to the server in two cases: no cached group, or a cached group with no member
     * rows.
     */
    private void loadMembers() {
        // 转义单引号
        String safeGroupId = groupId == null ? null : groupId.replace("'", "''");
        String filter = " where g_id='" + safeGroupId + "' and group_type='CG'";
        Group<Group> cache = new FriendGroupDao().queryGroups(AtPersonActivity.this, filter);
        List<FriendGroup> fgroup = new ArrayList<FriendGroup>();
        if (cache != null && cache.size() > 0) {
            try {
                String selectsql = "select * from t_groupFriend where g_id='" + safeGroupId + "'";
                // A query or parse failure is only printed and leaves fgroup empty, which leads to
                // fetchMembers.
                fgroup = new FriendGroupParser().parse(DatabaseHelper.getInstance(AtPersonActivity.this).sqlQueryObjectList(selectsql));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fgroup.size() > 0) {
                for (FriendGroup i : fgroup) {
                    Friend friend = friendDao.getFriend(AtPersonActivity.this, i.getUserId());
                    members.add(friend);
                }
                // members was created in onCreate, so only the adapter check can fail here.
                if (members != null && adapter != null) {
                    adapter.setFriends(members);
                    adapter.notifyDataSetChanged();
                }
            } else {
                fetchMembers();
            }
        } else {
            fetchMembers();
        }
    }

    private void fetchMembers() {
        showProgressDialog(R.string.waiting);
        Response.Listener<FriendGroup> l = new Response.Listener<FriendGroup>() {
            @Override
            public void onResponse(FriendGroup cache) {
                dismissProgressDialog();
                // The server reply replaces any members gathered earlier rather than appending to
                // them.
                members = cache.getFriends();
                if (members != null && adapter != null) {
                    adapter.setFriends(members);
                    adapter.notifyDataSetChanged();
                }
            }
        };
        // Lets GroupApi store the fetched group through FriendGroupDao, which fills the tables
        // loadMembers reads next time.
        LocalProcessor processor = new LocalProcessor<FriendGroup>() {
            @Override
            public void save2Local(Context ct, FriendGroup obj) throws DBError {
                groupDao.saveFriendGroup(ct, obj);
            }
        };
        GroupApi.getGroupMembers(getActivityContext(), groupId, l, getErrorListener(), processor);
    }
}
