package com.valrivel.register.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivel.register.entity.GradeInfo;

import java.util.List;

/**
 * 年级列表，单选：选中的年级在列表里处于选中状态。
 */
public class GradeListAdapter extends BaseAdapter {
    private final Context context;
    private final List<GradeInfo> grades;
    private final ListView listView;

    public GradeListAdapter(Context context, List<GradeInfo> grades, ListView listView) {
        this.context = context;
        this.grades = grades;
        this.listView = listView;
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    public void setSelectedPosition(int position) {
        listView.setItemChecked(position, true);
    }

    @Override
    public int getCount() {
        return grades == null ? 0 : grades.size();
    }

    @Override
    public Object getItem(int position) {
        return grades.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_activated_1,
                    parent, false);
        }
        GradeInfo grade = grades.get(position);
        ((TextView) convertView).setText(TextUtils.isEmpty(grade.gradeName) ? grade.gradeCode : grade.gradeName);
        return convertView;
    }
}
