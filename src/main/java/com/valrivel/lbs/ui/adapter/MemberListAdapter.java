package com.valrivel.lbs.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivel.lbs.datafactory.table.PingAnTongUserTable;
import com.valrivel.lbs.ui.activity.LbsActivity;

import java.util.ArrayList;

/**
 * 定位界面的成员列表：点一个成员即显示他的位置，并收起列表。
 */
public class MemberListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private final Context context;
    private ArrayList<PingAnTongUserTable> users = new ArrayList<PingAnTongUserTable>();

    public MemberListAdapter(Context context, ListView listView) {
        this.context = context;
        listView.setOnItemClickListener(this);
    }

    public void setData(ArrayList<PingAnTongUserTable> users) {
        this.users = users != null ? users : new ArrayList<PingAnTongUserTable>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public PingAnTongUserTable getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getCardname());
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (context instanceof LbsActivity) {
            LbsActivity activity = (LbsActivity) context;
            activity.showUser(getItem(position));
            activity.setMemberListVisible(false);
        }
    }
}
