/*
 * ViewPager adapter with one page per StuStage, each page a newly built ListView of that stage's
 * school names. One selectedSchool is shared by all pages. Tapping a row stores that School and
 * calls notifyDataSetChanged. Because getItemPosition returns POSITION_NONE, every live page is
 * then rebuilt, and only the page holding the selection shows a check. setSchools merges lists per
 * stage, and clear drops both the lists and the selection.
 */
package com.valrivel.register.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valrivel.register.entity.School;
import com.valrivel.register.entity.StuStage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选校页：每个学段一页，页内是该学段学校的单选列表。各页共用一个选中的学校。
 */
public class StagePagerAdapter extends PagerAdapter {
    private final Activity activity;
    private final List<StuStage> stages;
    /**
     * Keyed by StuStage objects, so lookups depend on StuStage's equals and hashCode. A stage with
     * no entry shows an empty page.
     */
    private final Map<StuStage, List<School>> schools = new HashMap<StuStage, List<School>>();
    private School selectedSchool;

    public StagePagerAdapter(Activity activity, List<StuStage> stages) {
        this.activity = activity;
        this.stages = stages;
    }

    public School getSelectedSchool() {
        return selectedSchool;
    }

    public void clear() {
        schools.clear();
        selectedSchool = null;
        notifyDataSetChanged();
    }

    public void setSchools(Map<StuStage, List<School>> stageSchools) {
        // putAll replaces the lists for the given stages and keeps every other entry. Call clear
        // first to drop stages that are no longer wanted.
        schools.putAll(stageSchools);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return stages.get(position).getName();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        List<School> stageSchools = schools.get(stages.get(position));
        // A stage without schools still gets a page, built from an empty list with no rows to tap.
        final List<School> list = stageSchools == null ? new ArrayList<School>() : stageSchools;
        List<String> names = new ArrayList<String>();
        for (School school : list) {
            names.add(school.schoolName);
        }
        ListView listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, names));
        // indexOf relies on School.equals. If the selection sits at index 2 on this page, that row
        // is checked after a rebuild; if it is on another page or null, indexOf gives -1 and
        // nothing is checked.
        int selected = list.indexOf(selectedSchool);
        if (selected >= 0) {
            listView.setItemChecked(selected, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // list is the one captured for this page, so the position maps to the same School
                // whose name is shown.
                selectedSchool = list.get(position);
                // 其他页上原来的勾选随之清除
                notifyDataSetChanged();
            }
        });
        container.addView(listView);
        return listView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the ListView returned by instantiateItem, which isViewFromObject matches by
        // identity.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** 数据变了时各页都重建（选校页在换数据前会移除 ViewPager 的全部子视图）。 */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
