/*
 * Pages through the guide. Each page is inflated fresh and labelled with its page index plus one,
 * and only the last page gets a start button. setPages and reset replace the index list and notify
 * the pager. The start button calls finishGuide. When the guide was opened from settings,
 * finishing just closes the activity. Otherwise it first writes false under the first-use key of
 * the teacher or parent role, then starts MainActivity, and closes the activity after that.
 */
package com.obteria.macyandlarry.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.MainActivity;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide's pages. The last page's button ends the guide: from the settings it only closes; otherwise it clears the
 * role's first-use flag and opens the home screen.
 */
public class GuidePagerAdapter extends PagerAdapter {
    private final Activity activity;
    private final boolean isSetting;
    private final String type;
    /**
     * Holds page indexes rather than views; an index is only used for the label.
     */
    private final List<Integer> pages = new ArrayList<>();

    public GuidePagerAdapter(Activity activity, boolean isSetting, String type) {
        this.activity = activity;
        this.isSetting = isSetting;
        this.type = type;
    }

    public void reset() {
        pages.clear();
        notifyDataSetChanged();
    }

    public void setPages(List<Integer> pageIndexes) {
        pages.clear();
        pages.addAll(pageIndexes);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(activity).inflate(R.layout.item_guide_page, container, false);
        ((TextView) page.findViewById(R.id.tv_guide_page)).setText(String.valueOf(pages.get(position) + 1));
        View start = page.findViewById(R.id.btn_guide_start);
        // The test is against the current list size, so after setPages the button appears on
        // whichever page is last in the new list.
        if (position == pages.size() - 1) {
            start.setVisibility(View.VISIBLE);
            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishGuide();
                }
            });
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void finishGuide() {
        if (!isSetting) {
            // Only a type equal to the teacher role picks the teacher key; any other type,
            // including null, picks the parent key.
            String key = Init.getInstance().getRoleTeacher().equals(type) ? "is_frist_teacher_use" : "is_frist_parent_use";
            PreferencesUtils.putBoolean(activity, key, false);
            activity.startActivity(new Intent(activity, MainActivity.class));
        }
        // Runs in both cases, so from the settings the button only closes the guide.
        activity.finish();
    }
}
