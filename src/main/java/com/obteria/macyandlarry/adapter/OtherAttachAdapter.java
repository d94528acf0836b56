/*
 * Shows each attachment as the last path segment of its source url, in a recycled row.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

/**
 * 其他附件(文档等)：一行一个文件名(ll_other_attach_layout)，点击打开。
 */
public class OtherAttachAdapter extends BaseListAdapter<AttachDescription> {

    public OtherAttachAdapter(Context context, List<AttachDescription> list) {
        super(context, list);
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent, so the row's root layout params come from the list.
            convertView = mInflater.inflate(R.layout.item_hw_attach_other, null);
        }
        String url = getItem(position).getSource_url();
        String name = url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
        ((TextView) convertView.findViewById(R.id.tv_attach_name)).setText(name);
        return convertView;
    }
}
