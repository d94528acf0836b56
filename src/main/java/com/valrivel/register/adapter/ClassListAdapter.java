package com.valrivel.register.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.valrivel.register.entity.GradeInfo;

import java.util.List;

/**
 * 一个年级的班级列表，每行按班级的 isChecked 显示勾选。
 */
public class ClassListAdapter extends BaseAdapter {
    private final Context context;
    private List<GradeInfo.ClassInfo> classes;

    public ClassListAdapter(Context context, List<GradeInfo.ClassInfo> classes) {
        this.context = context;
        this.classes = classes;
    }

    public void setList(List<GradeInfo.ClassInfo> classes) {
        this.classes = classes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return classes == null ? 0 : classes.size();
    }

    @Override
    public Object getItem(int position) {
        return classes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice,
                    parent, false);
        }
        GradeInfo.ClassInfo info = classes.get(position);
        CheckedTextView view = (CheckedTextView) convertView;
        view.setText(TextUtils.isEmpty(info.className) ? info.classCode : info.className);
        view.setChecked(info.isChecked);
        return convertView;
    }
}
