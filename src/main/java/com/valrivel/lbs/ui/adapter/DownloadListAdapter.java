/*
 * Lists offline-map download entries, each with the city name and state text. An action button
 * pauses or resumes, and a show button appears once the download is finished. Pausing calls
 * MKOfflineMap directly and then asks the hosting OfflineMap screen to refresh. Resuming goes
 * through that screen's startDownload. The context must therefore be an OfflineMap activity.
 * stateText is shared with CityListAdapter.
 */
package com.valrivel.lbs.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.MKOLUpdateElement;
import com.baidu.mapapi.map.MKOfflineMap;
import com.obteria.macyandlarry.R;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.lbs.ui.activity.OfflineMap;
import com.valrivel.lbs.ui.activity.OfflineMapShow;

import java.util.ArrayList;

/**
 * 离线地图的下载列表：城市名、进度；下载中可暂停，其余可继续；下载完成后可查看该城市地图。
 */
public class DownloadListAdapter extends BaseListAdapter<MKOLUpdateElement> {

    private final MKOfflineMap offlineMap;

    public DownloadListAdapter(Context context, ArrayList<MKOLUpdateElement> elements, MKOfflineMap offlineMap) {
        // A null list becomes an empty one, so the base adapter never holds null.
        super(context, elements != null ? elements : new ArrayList<MKOLUpdateElement>());
        this.offlineMap = offlineMap;
    }

    public void setData(ArrayList<MKOLUpdateElement> elements) {
        setList(elements != null ? elements : new ArrayList<MKOLUpdateElement>());
    }

    /** 下载状态的文字，如“下载中 30%”。 */
    static String stateText(Context context, MKOLUpdateElement e) {
        // Finished entries show only the finished label, with no percentage.
        if (e.status == MKOLUpdateElement.FINISHED) {
            return context.getString(R.string.offline_finished);
        }
        // Any status other than FINISHED or DOWNLOADING is labelled paused. For example,
        // DOWNLOADING at ratio 30 gives the downloading label, a space and 30%.
        int state = e.status == MKOLUpdateElement.DOWNLOADING ? R.string.offline_downloading : R.string.offline_paused;
        return context.getString(state) + " " + e.ratio + "%";
    }

    @Override
    public long getItemId(int position) {
        // City IDs serve as item IDs.
        return getItem(position).cityID;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_offline_download, parent, false);
        }
        final MKOLUpdateElement e = getItem(position);
        ((TextView) convertView.findViewById(R.id.offline_city_name)).setText(e.cityName);
        ((TextView) convertView.findViewById(R.id.offline_progress)).setText(stateText(mContext, e));
        Button action = (Button) convertView.findViewById(R.id.offline_action);
        // The action button hides when the download is finished and the show button appears only
        // then, so each row has exactly one visible button.
        action.setVisibility(e.status == MKOLUpdateElement.FINISHED ? View.GONE : View.VISIBLE);
        action.setText(e.status == MKOLUpdateElement.DOWNLOADING ? R.string.offline_pause : R.string.offline_resume);
        // Rows are recycled, so listeners are attached again on every bind, and the final e ties
        // each click to this row's entry.
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This cast requires the adapter's context to be an OfflineMap activity.
                OfflineMap screen = (OfflineMap) mContext;
                if (e.status == MKOLUpdateElement.DOWNLOADING) {
                    offlineMap.pause(e.cityID);
                    // After pausing, the screen is asked to refresh its offline info, so the row's
                    // text and button can update.
                    screen.refreshOfflineInfo(true);
                } else {
                    // Paused and any other unfinished entries resume through the screen rather
                    // than directly on MKOfflineMap.
                    screen.startDownload(e.cityID);
                }
            }
        });
        Button show = (Button) convertView.findViewById(R.id.offline_show);
        show.setVisibility(e.status == MKOLUpdateElement.FINISHED ? View.VISIBLE : View.GONE);
        show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OfflineMapShow.class);
                // Coordinates are passed as integer microdegrees, longitude under x and latitude
                // under y.
                intent.putExtra("x", e.geoPt.getLongitudeE6());
                intent.putExtra("y", e.geoPt.getLatitudeE6());
                intent.putExtra("city_name", e.cityName);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
}
