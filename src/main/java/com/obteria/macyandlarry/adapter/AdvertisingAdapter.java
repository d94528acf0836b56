/*
 * Builds the slideshow's ad pages by inflating one view per item, tagging it with that item,
 * filling its title and image, and sending every page click to the shared AdClickListener. setData
 * swaps in a new list and notifies the pager. Because getItemPosition answers POSITION_NONE, the
 * pager drops and re-instantiates every page after each data change instead of trying to keep old
 * ones.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.adapter2.AdClickListener;
import com.obteria.macyandlarry.entity.AdertisingItem;
import com.obteria.macyandlarry.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播(SlideShowView)的页：广告图片和标题，页的 tag 为广告；点击交给 AdClickListener。
 */
public class AdvertisingAdapter extends PagerAdapter {

    private final Context context;
    private final AdClickListener clickListener;
    /**
     * Starts as an empty list so getCount returns 0 before setData is called; setData keeps the
     * caller's list itself, not a copy.
     */
    private List<AdertisingItem> items = new ArrayList<AdertisingItem>();

    public AdvertisingAdapter(Context context, AdClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    public void setData(List<AdertisingItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AdertisingItem item = items.get(position);
        // The page is inflated against the container for its layout params but not attached here;
        // it is added explicitly below.
        View page = LayoutInflater.from(context).inflate(R.layout.item_ad_slide, container, false);
        // The listener receives the page view, so the tag is how it learns which ad was clicked.
        page.setTag(item);
        ((TextView) page.findViewById(R.id.ad_title)).setText(item.getTitle());
        // An empty or null picture URL leaves the image view as the layout defines it and skips
        // the load.
        if (!TextUtils.isEmpty(item.getPicUrl())) {
            GlideUtil.display(context, item.getPicUrl(), (ImageView) page.findViewById(R.id.ad_image));
        }
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(v);
            }
        });
        // The page must be added to the container and returned itself, because isViewFromObject
        // matches pages by identity.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** 数据换过后全部页重建 */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
