/*
 * Lists a card's family numbers, showing a remark and a mobile number per row. setData stores a
 * fresh ArrayList copy, and getData hands back the adapter's current list for the edit screen.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.FamilyNumAllEntity;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生卡亲情号列表：每行一个亲情号的称呼和手机号(未设置时显示“未设置”)。
 */
public class FamilyNumAdapter extends BaseListAdapter<FamilyNumAllEntity> {

    public FamilyNumAdapter(Context context) {
        super(context, new ArrayList<FamilyNumAllEntity>());
    }

    /** 列表中的亲情号(可序列化的 ArrayList，交给修改页) */
    public List<FamilyNumAllEntity> getData() {
        // Returns the adapter's list itself, so changes made to it by the caller show up in the
        // adapter.
        return getList();
    }

    public void setData(List<FamilyNumAllEntity> list) {
        // The copy means later changes to the caller's list do not affect the rows; a null list
        // would throw here.
        setList(new ArrayList<FamilyNumAllEntity>(list));
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_family_num, parent, false);
        }
        FamilyNumAllEntity item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_family_remark)).setText(item.getRemark());
        ((TextView) convertView.findViewById(R.id.tv_family_mobile)).setText(
                TextUtils.isEmpty(item.getParent_mobile()) ? mContext.getString(R.string.family_num_not_set)
                        : item.getParent_mobile());
        return convertView;
    }
}
