/*
 * Shows GIF resources one per page in a ViewPager. Each page is a GifView built in code, filled to
 * match its parent and given the resource URL. clear and setData replace the adapter's own list,
 * and POSITION_NONE makes the pager rebuild every page after either call.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obteria.macyandlarry.entity.VcomResourse;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.widget.GifView;

import java.util.ArrayList;
import java.util.List;

/**
 * 动图资源的翻页：每页一个播放 GIF 的 GifView(后台下载)。"/cache" 开头的地址接在下载服务器地址后面。
 */
public class GifPagerAdapter extends PagerAdapter {
    private final Context context;
    /**
     * The adapter keeps its own list; setData copies entries into it, so later changes to the
     * caller's list are not shown until setData is called again.
     */
    private final List<VcomResourse> resources = new ArrayList<VcomResourse>();

    public GifPagerAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        resources.clear();
        notifyDataSetChanged();
    }

    public void setData(List<VcomResourse> list) {
        resources.clear();
        resources.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GifView view = new GifView(context, null);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        String url = resources.get(position).url;
        // Example: "/cache/a.gif" becomes the download base URL followed by "/cache/a.gif"; full
        // URLs, other paths and null are passed through unchanged.
        if (url != null && url.startsWith("/cache")) {
            url = Init.getInstance().getDownLoadBaseUrl() + url;
        }
        view.setResource(url);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Without this, pages built for old data could stay on screen after clear or setData.
        return POSITION_NONE;
    }
}
