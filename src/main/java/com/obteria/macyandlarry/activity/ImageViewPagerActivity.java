/*
 * Shows a swipeable full-screen gallery of the images passed in the launching intent, starting at
 * a chosen position, and lets the user either mark images as selected or save the current one to
 * local storage. onCreate reads the extras, initViews wires the header and draws the first title,
 * and initPager binds a JazzyViewPager whose adapter loads each page from inline base64 data or
 * through resolveUrl and Glide. currentPosition is shared state: the page-change listener writes
 * it, and the save and toggle actions read it. In select mode, back returns the list with its
 * changed selection flags to the caller under result code 256.
 */
package com.obteria.macyandlarry.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.activity.base.ActivityDelayHelper;
import com.obteria.macyandlarry.config.PermissionConfig;
import com.obteria.macyandlarry.entity.ImageDetailEntity;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.PictureUtil;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.common.permission.RxPermissions;
import com.valrivel.common.widget.viewpager.JazzyViewPager;
import com.valrivel.common.widget.viewpager.OutlineContainer;

import java.io.Serializable;
import java.util.List;

import rx.functions.Action1;

import uk.co.senab.photoview.PhotoView;

/**
 * 大图预览界面
 */
public class ImageViewPagerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Assigned only in initPager, and only when the image list is non-empty; otherwise it stays
     * null.
     */
    private JazzyViewPager viewPager;
    private Context context;
    /**
     * Deserialized from the "image_data" extra; toggleSelected changes its isSeleted flags in
     * place, and the same list is sent back on exit in select mode.
     */
    private List<ImageDetailEntity> imageList;
    private int currentPosition = 0;
    /**
     * When true, the selection mark is shown and the save button hidden; when false, the reverse.
     */
    private boolean selectAction = false;
    private boolean absolutePath = false;  //是否绝对路径，后台返回的是绝对路径时，不需要拼接企业前缀

    /**
     * 获取需要缓存图片的名字
     */
    private String getCachedName(ImageDetailEntity entity) {
        // Fallback name used when the entity or its url is null or empty; in that case it is not
        // stored.
        String time = StringUtil.getNotNullStr(System.currentTimeMillis());
        try {
            if (entity != null) {
                if (StringUtil.getNotNullStr(entity.url).length() > 0) {
                    // The url is the preference key, so saving the same image again reuses the
                    // first stored timestamp and yields the same file name (for example T.jpg each
                    // time); otherwise the current millisecond time is stored under the url and
                    // returned.
                    String cached = PreferencesUtils.getString(getContext(), entity.url);
                    if (cached.length() > 0) {
                        time = cached;
                    } else {
                        time = StringUtil.getNotNullStr(System.currentTimeMillis());
                        PreferencesUtils.putString(getContext(), entity.url, time);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Checks run in order: empty input and absolutePath return the url unchanged; "/cache/a.png"
     * becomes the download base plus "/cache/a.png"; "img/a.png" becomes domainUrl plus
     * "img/a.png". domainUrl already ends with "/".
     */
    private String resolveUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (absolutePath) {
            return url;
        }
        if (url.startsWith("/cache")) { //后台直接返回 /cache/xxx/xxx.png
            return Init.getInstance().getDownLoadBaseUrl() + url;
        } else if (url.startsWith("/storage") || url.startsWith("/mnt/sdcard")) {    //本地文件
            return "file://" + url;
        } else if (url.startsWith("http:") || url.startsWith("https:")) { //完整url
            LogUtil.v("common http/https url.");
            return url;
        } else {    //相对路径
            // domainUrl is set in onCreate, so this branch gives a valid address only after
            // onCreate has run.
            return domainUrl + url;
        }
    }

    /**
     * With no images the method returns before the pager is found or bound.
     */
    private void initPager(JazzyViewPager.TransitionEffect effect) {
        if (imageList == null || imageList.size() == 0) {
            return;
        }
        viewPager = (JazzyViewPager) findViewById(R.id.jazzy_pager);
        viewPager.setTransitionEffect(effect);
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setPageMargin(30);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int index) {
                currentPosition = index;
                // Keeps the "n/total" title and the selection mark in step with the visible page.
                updatePage(currentPosition);
            }
        });
        // Must run after setAdapter; false jumps to the start page without a transition.
        viewPager.setCurrentItem(currentPosition, false);
    }

    private ImageView selectedView;
    private TextView titleView;
    private Button saveButton;

    /**
     * Runs before initPager, so the first updatePage call draws the title for the start position
     * before the page listener exists.
     */
    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        selectedView = (ImageView) findViewById(R.id.iv_selected);
        selectedView.setOnClickListener(this);
        selectedView.setVisibility(selectAction ? View.VISIBLE : View.GONE);
        saveButton = (Button) findViewById(R.id.iv_savetolocal);
        saveButton.setOnClickListener(this);
        saveButton.setVisibility(selectAction ? View.GONE : View.VISIBLE);
        titleView = (TextView) findViewById(R.id.tv_title);
        updatePage(currentPosition);
    }

    private void setSelectedState(boolean selected) {
        selectedView.setSelected(selected);
    }

    /**
     * Storage permissions are requested first; the emitted Boolean is true only when every
     * requested permission is granted, and only then is the image saved.
     */
    private void checkPermissionAndSave() {
        RxPermissions.getInstance(getContext())
                .request(PermissionConfig.STORAGE_PERMISSIONS)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onPermissionResult((Boolean) o);
                    }

                    public void onPermissionResult(Boolean aBoolean) {
                        if (aBoolean) {
                            com.obteria.macyandlarry.util.LogUtil.d("所有权限允许");
                            saveImage();
                        } else {
                            com.obteria.macyandlarry.util.LogUtil.e("部分权限拒绝");
                            showToast(R.string.permission_store_refuse_for_send);
                        }
                    }
                });
    }

    /**
     * Saves what the current PhotoView has actually rendered, read from its drawing cache, rather
     * than fetching the image again. The file name comes from getCachedName plus ".jpg". Any
     * exception is printed and swallowed, and nothing is shown if the cache bitmap is null.
     */
    private void saveImage() {
        try {
            ImageDetailEntity entity = imageList.get(currentPosition);
            // Finds the page view through the position mapping that instantiateItem registers with
            // setObjectForPosition.
            PhotoView view = (PhotoView) viewPager.findViewFromObject(currentPosition);
            view.buildDrawingCache(true);
            view.buildDrawingCache();
            Bitmap bitmap = view.getDrawingCache();
            if (bitmap != null) {
                String path = PictureUtil.saveBitmapFile(bitmap, getCachedName(entity) + ".jpg", true, getContext());//保存到本地
                if (!TextUtils.isEmpty(path) && path.length() > 0) {
                    // Besides the file, the bitmap is also inserted into the system image store
                    // under the title "img_" plus the current time.
                    MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "img_" + System.currentTimeMillis(), "uxin_resource");
                    Toast.makeText(getContext(), "图片已成功保存至:" + path, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "保存到本地失败", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updatePage(int index) {
        // Out-of-range indexes and empty lists are ignored. The title is 1-based: index 0 of 5
        // images shows "1/5".
        if (index >= 0 && imageList != null && !imageList.isEmpty()) {
            if (index < imageList.size()) {
                int count = imageList != null ? imageList.size() : 0;
                titleView.setText((index + 1) + "/" + count);
                setSelectedState(imageList.get(index).isSeleted);
            }
        }
    }

    private void toggleSelected(int position) {
        if (imageList != null && imageList.size() > position) {
            // Both writes read the view state before it changes, so the entity flag and the mark
            // end up with the same new value.
            imageList.get(position).isSeleted = !selectedView.isSelected();
            setSelectedState(!selectedView.isSelected());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The launching intent is reused as the result data.
                Intent intent = getIntent();
                if (selectAction) {
                    intent.putExtra("image_data", (Serializable) imageList);
                    // A result is set only in select mode; otherwise the caller gets no result
                    // data.
                    setResult(256, intent);
                }
                finish();
                break;
            case R.id.iv_savetolocal:
                checkPermissionAndSave();
                break;
            case R.id.iv_selected:
                toggleSelected(currentPosition);
                break;
        }
    }

    /**
     * Base prefix for relative image paths, with a trailing slash.
     */
    private String domainUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_image_viewpager);
        context = this;
        // Built before the extras are read, because resolveUrl needs it for every relative path.
        domainUrl = ProcessUtil.getUser(this).getDomain().getHdxx_url() + "/";
        if (getIntent().getExtras() != null) {
            currentPosition = getIntent().getExtras().getInt("select_position", 0);
            imageList = (List<ImageDetailEntity>) getIntent().getExtras().getSerializable("image_data");
            selectAction = getIntent().getExtras().getBoolean("select_action", false);
            // Defaults to false, which lets resolveUrl rewrite the path.
            absolutePath = getIntent().getExtras().getBoolean("absolute_path");
        }
        // initViews must come first, because page-change callbacks from the pager call updatePage,
        // and updatePage uses titleView.
        initViews();
        initPager(JazzyViewPager.TransitionEffect.Tablet);
    }

    /**
     * Each page is a PhotoView registered with the pager by position. destroyItem, saveImage and
     * isViewFromObject rely on that mapping.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view registered for the position, not the object that was passed in.
            container.removeView(viewPager.findViewFromObject(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView view = new PhotoView(context);
            String imagePath = imageList.get(position).url;
            // Inline base64 JPEG data is decoded directly, bypassing resolveUrl and Glide.
            if (imagePath.startsWith("data:image/jpeg;base64,")) {
                view.setImageBitmap(PictureUtil.base64ToBitmap(imagePath));
            } else {
                // Images whose pattern type is detected as GIF load animated. Both branches cache
                // the source data on disk and show download_image_icon on error.
                if (ActivityDelayHelper.isGif(StringUtil.patternType(imagePath))) {
                    Glide.with(context).asGif().load(resolveUrl(imagePath)).error(R.drawable.download_image_icon).diskCacheStrategy(DiskCacheStrategy.DATA).into(view);
                } else {
                    Glide.with(context).asBitmap().load(resolveUrl(imagePath)).error(R.drawable.download_image_icon).diskCacheStrategy(DiskCacheStrategy.DATA).into(view);
                }
            }
            container.addView(view, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            // Registration lets destroyItem and saveImage find this view by position later.
            viewPager.setObjectForPosition(view, position);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // JazzyViewPager may wrap a page in an OutlineContainer; the page object is then
            // compared with the container's first child.
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == obj;
            } else {
                return view == obj;
            }
        }

    }
}
