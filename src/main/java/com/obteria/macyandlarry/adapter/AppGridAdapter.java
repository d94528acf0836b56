/*
 * Binds app entries to grid cells, reusing a recycled cell when one is given and otherwise
 * inflating the configured layout. Each bind sets the icon resource, the title and the visibility
 * of the "new" badge. The protected constructor lets subclasses supply another item layout with
 * the same ids, so the same binding serves other shapes.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.AppItem;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用页第一栏的应用格子：图标、名称，有新内容的应用带“新”角标。
 */
public class AppGridAdapter extends BaseListAdapter<AppItem> {

    /**
     * Layout resource inflated for each new cell; it must contain app_icon, app_title and app_new
     * or ViewHolder lookups fail.
     */
    private final int itemLayout;

    public AppGridAdapter(Context context) {
        this(context, R.layout.item_app_grid);
    }

    protected AppGridAdapter(Context context, int itemLayout) {
        super(context, new ArrayList<AppItem>());
        this.itemLayout = itemLayout;
    }

    public void setData(List<AppItem> apps) {
        setList(apps);
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(itemLayout, parent, false);
        }
        AppItem app = getItem(position);
        ImageView icon = ViewHolder.get(view, R.id.app_icon);
        icon.setImageResource(app.getIcon());
        TextView title = ViewHolder.get(view, R.id.app_title);
        title.setText(app.getTitle());
        // The badge is set both ways on every bind so a recycled cell never keeps a badge from the
        // app it showed before.
        ViewHolder.get(view, R.id.app_new).setVisibility(app.isNew() ? View.VISIBLE : View.GONE);
        return view;
    }
}
