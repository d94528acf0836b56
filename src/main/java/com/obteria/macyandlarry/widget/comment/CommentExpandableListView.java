/*
 * Expandable list whose groups cannot be collapsed by tapping. It draws no group arrow; expanding
 * groups is left to the adapter.
 */
package com.obteria.macyandlarry.widget.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 带评论的列表：每组(主题)下展开它的评论。组总是展开，点击组不收起。
 */
public class CommentExpandableListView extends ExpandableListView {

    public CommentExpandableListView(Context context) {
        // Passing null attributes reaches the same setup as inflation from a layout.
        this(context, null);
    }

    public CommentExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A null indicator removes the expand/collapse arrow drawn beside each group.
        setGroupIndicator(null);
        setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, android.view.View v, int groupPosition, long id) {
                // Returning true consumes the tap, so the list's default toggle never collapses a
                // group.
                return true;
            }
        });
    }
}
