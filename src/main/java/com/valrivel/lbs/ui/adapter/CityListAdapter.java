/*
 * Backs an expandable list of offline-map cities in which each city is a group with no children. A
 * row shows the city name and its size in megabytes. When MKOfflineMap already has update info for
 * the city, the row also shows the download state from DownloadListAdapter.stateText. The offline
 * map is queried on every row bind, so state changes appear whenever rows are redrawn.
 */
package com.valrivel.lbs.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.baidu.mapapi.map.MKOLSearchRecord;
import com.baidu.mapapi.map.MKOLUpdateElement;
import com.baidu.mapapi.map.MKOfflineMap;
import com.obteria.macyandlarry.R;

import java.util.ArrayList;

/**
 * 离线地图的城市列表：城市名，大小及下载状态。城市没有下级项。
 */
public class CityListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final ArrayList<MKOLSearchRecord> cities;
    private final MKOfflineMap offlineMap;

    public CityListAdapter(Context context, ArrayList<MKOLSearchRecord> cities, MKOfflineMap offlineMap) {
        this.context = context;
        // A null list becomes an empty one, so counts and lookups never see null.
        this.cities = cities != null ? cities : new ArrayList<MKOLSearchRecord>();
        this.offlineMap = offlineMap;
    }

    @Override
    public int getGroupCount() {
        return cities.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Cities never have children, so getChild and getChildView are never reached with a valid
        // child.
        return 0;
    }

    @Override
    public MKOLSearchRecord getGroup(int groupPosition) {
        return cities.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The city ID serves as the stable group ID that hasStableIds promises.
        return cities.get(groupPosition).cityID;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled view is reused; otherwise the platform two-line layout is inflated, with
            // text1 for the name and text2 for the details.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_2,
                    parent, false);
        }
        MKOLSearchRecord city = getGroup(groupPosition);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(city.cityName);
        // The size is in bytes and is divided by 1024 twice for megabytes, e.g. 15728640 bytes
        // gives 15.0.
        String size = context.getString(R.string.offline_city_size, city.size / 1024f / 1024f);
        MKOLUpdateElement state = offlineMap.getUpdateInfo(city.cityID);
        // Cities with no update info show only their size.
        if (state != null) {
            size += "  " + DownloadListAdapter.stateText(context, state);
        }
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(size);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
