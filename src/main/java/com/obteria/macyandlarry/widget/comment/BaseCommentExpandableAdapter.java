/*
 * Expandable-list adapter base that expands every group in the given list view each time its data
 * changes. This keeps all comment groups open without callers doing it themselves.
 */
package com.obteria.macyandlarry.widget.comment;

import android.widget.BaseExpandableListAdapter;

/**
 * 带评论列表的适配器：数据变化后把每一组(及其评论)展开。
 */
public abstract class BaseCommentExpandableAdapter extends BaseExpandableListAdapter {
    private final CommentExpandableListView listView;

    public BaseCommentExpandableAdapter(CommentExpandableListView listView) {
        this.listView = listView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Runs after the super call so the list already knows the new group count. New groups at
        // indices 0 through count minus 1 then open as well.
        for (int i = 0; i < getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }
}
