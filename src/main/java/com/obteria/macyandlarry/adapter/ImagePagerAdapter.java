/*
 * Each page is one PhotoView that instantiateItem creates, fills through the shared ImageLoader
 * and adds to the pager container, and that destroyItem removes again. The view serves as the
 * page's key object, so all three callbacks agree on what a page is.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obteria.macyandlarry.entity.VcomResourse;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 资源图片的翻页：每页一张可缩放的图片。"/cache" 开头的地址接在下载服务器地址后面。
 */
public class ImagePagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<VcomResourse> resources;

    public ImagePagerAdapter(Context context, List<VcomResourse> resources) {
        this.context = context;
        this.resources = resources;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so the pager never asks for a page.
        return resources == null ? 0 : resources.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView view = new PhotoView(context);
        String url = resources.get(position).url;
        // Only urls starting with "/cache" get the server base put in front. Other urls, and a
        // null url, go to the loader as they are.
        if (url != null && url.startsWith("/cache")) {
            url = Init.getInstance().getDownLoadBaseUrl() + url;
        }
        ImageLoader.getInstance().displayImage(url, view, ImgOptionBuilder.getSourseImgOptions());
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so comparing identity is enough.
        return view == object;
    }
}
