package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.FamilyNumAllEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生卡亲情号列表：每行一个亲情号的称呼和手机号(未设置时显示“未设置”)。
 */
public class FamilyNumAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<FamilyNumAllEntity> data = new ArrayList<FamilyNumAllEntity>();

    public FamilyNumAdapter(Context context) {
        this.context = context;
    }

    /** 列表中的亲情号(可序列化的 ArrayList，交给修改页) */
    public List<FamilyNumAllEntity> getData() {
        return data;
    }

    public void setData(List<FamilyNumAllEntity> list) {
        data = new ArrayList<FamilyNumAllEntity>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_family_num, parent, false);
        }
        FamilyNumAllEntity item = data.get(position);
        ((TextView) convertView.findViewById(R.id.tv_family_remark)).setText(item.getRemark());
        ((TextView) convertView.findViewById(R.id.tv_family_mobile)).setText(
                TextUtils.isEmpty(item.getParent_mobile()) ? context.getString(R.string.family_num_not_set)
                        : item.getParent_mobile());
        return convertView;
    }
}
