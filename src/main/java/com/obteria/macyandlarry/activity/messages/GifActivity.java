/*
 * Shows the shared "resourses" entry as a pager of GIF pages. The adapter is created empty in
 * initViewPager and filled later by showResources, so initViewPager must run before loadResources.
 * A missing entry, or one without content, produces a warning toast instead of pages.
 */
package com.obteria.macyandlarry.activity.messages;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.adapter.GifPagerAdapter;
import com.obteria.macyandlarry.activity.base.BaseFragmentActivity;
import com.obteria.macyandlarry.entity.ResDescription;
import com.obteria.macyandlarry.entity.VcomResourse;

import java.util.List;

public class GifActivity extends BaseFragmentActivity {
    private GifPagerAdapter gifAdapter;
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gif);
        initTitleBar();
        initViewPager();
        loadResources();
    }

    private void loadResources() {
        Object obj = ((UxinApplication) getApplicationContext()).getGlobData()
                .get("resourses");
        if (obj != null) {
            ResDescription resDescription = (ResDescription) obj;
            if (resDescription != null && resDescription.hasContent()) {
                showResources(resDescription.res_list);
            } else {
                showToast(R.string.warning_no_resource);
            }
        } else {
            showToast(R.string.warning_no_resource);
        }
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        gifAdapter = new GifPagerAdapter(GifActivity.this);
        // ViewPager does not accept a limit below 1 and falls back to its default. Neighbouring
        // pages on each side are still kept alive.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(gifAdapter);

    }

    /**
     * Empties the adapter and detaches the current page views before handing over the new list, so
     * pages from an earlier load are not reused. It then shows the first item.
     */
    private void showResources(List<VcomResourse> vcomResourseList) {
        gifAdapter.clear();
        viewPager.removeAllViews();
        gifAdapter.setData(vcomResourseList);
        viewPager.setCurrentItem(0);
    }

    private void initTitleBar() {
        ImageButton leftBtn = (ImageButton) findViewById(R.id.image_btn_left);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText("查看图片");
    }

}
