/*
 * Lists card users by name for LbsActivity's member panel and also serves as the list's item-click
 * listener, registering itself on the ListView in the constructor. A click shows that user and
 * hides the panel, but only when the context is an LbsActivity; otherwise clicks do nothing.
 */
package com.valrivel.lbs.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.lbs.datafactory.table.PingAnTongUserTable;
import com.valrivel.lbs.ui.activity.LbsActivity;

import java.util.ArrayList;

/**
 * 定位界面的成员列表：点一个成员即显示他的位置，并收起列表。
 */
public class MemberListAdapter extends BaseListAdapter<PingAnTongUserTable>
        implements AdapterView.OnItemClickListener {

    public MemberListAdapter(Context context, ListView listView) {
        // Starts empty; setData fills it later and treats null as an empty list.
        super(context, new ArrayList<PingAnTongUserTable>());
        listView.setOnItemClickListener(this);
    }

    public void setData(ArrayList<PingAnTongUserTable> users) {
        setList(users != null ? users : new ArrayList<PingAnTongUserTable>());
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Uses the platform one-line layout, and only text1 is set.
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getCardname());
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mContext instanceof LbsActivity) {
            LbsActivity activity = (LbsActivity) mContext;
            activity.showUser(getItem(position));
            activity.setMemberListVisible(false);
        }
    }
}
