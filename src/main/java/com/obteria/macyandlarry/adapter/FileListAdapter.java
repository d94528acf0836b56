/*
 * Lists cache files with a checkbox per row. Each FileItem's delete flag records whether it is
 * selected, and a separate counter records how many are selected. Every change to the counter
 * reports the total size of the flagged files to OnItemSelectListener. A tap on a row, outside the
 * checkbox, passes the file path to the same listener.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.adapter.listener.OnItemSelectListener;
import com.obteria.macyandlarry.entity.FileItem;
import com.obteria.macyandlarry.util.FileUtil;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

/**
 * 缓存文件列表：每行一个文件(名称、大小、格式)，勾选框标记待删除。
 */
public class FileListAdapter extends BaseListAdapter<FileItem> {
    private final OnItemSelectListener listener;
    /**
     * Kept apart from the flags; it changes by one per checkbox click, and the page must reset it
     * after select-all, select-none or delete or it drifts from the flags.
     */
    private int selectedCount;

    public FileListAdapter(Context context, List<FileItem> items, OnItemSelectListener listener) {
        super(context, items);
        this.listener = listener;
    }

    /** 选中的文件数(全选、全不选、删除之后由页面设置)；同时报告选中文件的总大小 */
    public void setSelectedCount(int count) {
        selectedCount = count;
        // The size reported comes from the delete flags, not from selectedCount, by scanning the
        // whole list on every change.
        listener.onSizeChanged(getSelectedSize());
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    private long getSelectedSize() {
        long size = 0;
        for (FileItem item : getList()) {
            if (item.getDeleteFlag()) {
                size += item.getSize();
            }
        }
        return size;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_cache_file, parent, false);
        }
        final FileItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_file_name)).setText(item.getFileName());
        ((TextView) convertView.findViewById(R.id.tv_file_size)).setText(FileUtil.formatFileSize(item.getSize()));
        ((TextView) convertView.findViewById(R.id.tv_file_format)).setText(item.getFormat());
        final CheckBox select = (CheckBox) convertView.findViewById(R.id.cb_select);
        // Setting the checked state from the flag on each bind keeps recycled rows correct; it
        // does not trigger the click listener below.
        select.setChecked(item.getDeleteFlag());
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is updated before the count so the size reported by setSelectedCount
                // already includes this file. Example: with 2 selected, ticking a third gives a
                // count of 3 and adds that file's size.
                item.setDeleteFlag(select.isChecked());
                setSelectedCount(selectedCount + (select.isChecked() ? 1 : -1));
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row taps are separate from checkbox taps; the checkbox has its own listener and
                // does not reach this one.
                listener.onFileClicked(item.getPath());
            }
        });
        return convertView;
    }
}
