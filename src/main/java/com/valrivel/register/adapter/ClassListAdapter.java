/*
 * Binds each class of a grade to a single-choice list row, reusing the recycled row when one is
 * given. The check mark comes only from each ClassInfo's isChecked. To move the mark, the screen
 * must change those flags and refresh the adapter.
 */
package com.valrivel.register.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.register.entity.GradeInfo;

import java.util.List;

/**
 * 一个年级的班级列表，每行按班级的 isChecked 显示勾选。
 */
public class ClassListAdapter extends BaseListAdapter<GradeInfo.ClassInfo> {

    public ClassListAdapter(Context context, List<GradeInfo.ClassInfo> classes) {
        super(context, classes);
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The platform single-choice row is a CheckedTextView, which is what makes the cast
            // below valid.
            convertView = mInflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        GradeInfo.ClassInfo info = getItem(position);
        CheckedTextView view = (CheckedTextView) convertView;
        // Falls back to classCode when className is null or empty.
        view.setText(TextUtils.isEmpty(info.className) ? info.classCode : info.className);
        view.setChecked(info.isChecked);
        return convertView;
    }
}
