/*
 * Binds each permission entry's name, description and action text into a recycled row. The action
 * text's click passes that row's entry to the optional PermissionActionListener, which decides how
 * to open the settings.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.PermissionGuideEntity;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.ArrayList;

/**
 * 权限设置引导：每行一项权限的名称、用途和状态；点状态打开应用的系统设置页。
 */
public class PermissionGuideAdapter extends BaseListAdapter<PermissionGuideEntity> {

    /** 行内“去设置”的回调 */
    public interface PermissionActionListener {
        void openAppSettings(PermissionGuideEntity guide);
    }

    /**
     * Optional. It is set after construction and may still be null when rows are clicked.
     */
    private PermissionActionListener actionListener;

    public PermissionGuideAdapter(Context context, ArrayList<PermissionGuideEntity> guides) {
        super(context, guides);
    }

    public void setActionListener(PermissionActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_permission_guide, parent, false);
        }
        final PermissionGuideEntity guide = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_permission_name)).setText(guide.getName());
        ((TextView) convertView.findViewById(R.id.tv_permission_desc)).setText(guide.getDescription());
        TextView action = (TextView) convertView.findViewById(R.id.tv_permission_action);
        action.setText(guide.getAction());
        // A new listener is made on each bind, capturing the entry now shown. A reused row
        // therefore reports its current permission, not the old one.
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before setActionListener is called are ignored.
                if (actionListener != null) {
                    actionListener.openAppSettings(guide);
                }
            }
        });
        return convertView;
    }
}
