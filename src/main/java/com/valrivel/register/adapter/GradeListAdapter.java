/*
 * Shows grade names in a single-choice ListView and keeps the selection in the ListView, not in
 * the GradeInfo data. The constructor switches the given list to single-choice mode.
 * setSelectedPosition checks one row, which unchecks any other, and the activated row layout
 * displays that state.
 */
package com.valrivel.register.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.register.entity.GradeInfo;

import java.util.List;

/**
 * 年级列表，单选：选中的年级在列表里处于选中状态。
 */
public class GradeListAdapter extends BaseListAdapter<GradeInfo> {
    private final ListView listView;

    public GradeListAdapter(Context context, List<GradeInfo> grades, ListView listView) {
        super(context, grades);
        this.listView = listView;
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    public void setSelectedPosition(int position) {
        // In single-choice mode, checking one position clears the previous one. The position must
        // be within the adapter's range.
        listView.setItemChecked(position, true);
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_activated_1, parent, false);
        }
        GradeInfo grade = getItem(position);
        ((TextView) convertView).setText(TextUtils.isEmpty(grade.gradeName) ? grade.gradeCode : grade.gradeName);
        return convertView;
    }
}
