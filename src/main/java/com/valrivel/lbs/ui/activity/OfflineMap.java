/*
 * Lets the user pick cities for offline map download and follow their progress, on two ViewPager
 * pages: an expandable city list and a list of download entries. initMap must run before
 * initViews, because initPager reads offlineMap and updateElements to build both adapters. Tapping
 * a city group or a download row goes through startDownload, which starts the download, switches
 * to the download page and reloads updateElements. The SDK's update callback reloads the list
 * again as progress changes. downloadingIndex, set by startDownload, lets onPause pause that
 * download and onResume restart it.
 */
package com.valrivel.lbs.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.MKOLSearchRecord;
import com.baidu.mapapi.map.MKOLUpdateElement;
import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.MKOfflineMapListener;
import com.baidu.mapapi.map.MapView;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.valrivel.lbs.ui.adapter.CityListAdapter;
import com.valrivel.lbs.ui.adapter.DownloadListAdapter;
import com.valrivel.lbs.ui.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线地图功能 
 *
 */
public class OfflineMap extends BaseActivity  implements  MKOfflineMapListener {
	/**
	 * Created in code rather than taken from the layout, so that its controller can be handed to
	 * MKOfflineMap.init.
	 */
	private MapView mapView = null;
		
	MKOfflineMap offlineMap = null; 
	RadioButton cityListTab;
	RadioButton downloadListTab;
	
	private List<View> pageViews;
	ViewPager viewPager;
	
	private int offset;
	private int tabWidth;

	private final static int CITY_PAGE = 0;
	private final static int DOWNLOAD_PAGE = 1;
	
	/**
	 * 更新元素集Adapter
	 */
	private DownloadListAdapter downloadAdapter;
	
	/**
	 * 更新元素集合
	 */
	ArrayList<MKOLUpdateElement> updateElements;
	
	//下载列表item点击，开始下载
	AdapterView.OnItemClickListener cityItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			// Rows whose status is SUSPENDED are ignored; any other row calls startDownload with
			// that entry's city ID.
			if (updateElements.get(pos).status != MKOLUpdateElement.SUSPENDED)
				startDownload(updateElements.get(pos).cityID);
		}
		
	};
	
	//导航tab点击
	View.OnClickListener tabClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View view) {
			// Each tab view carries its page index as an Integer tag, set in initViews.
			viewPager.setCurrentItem((Integer) view.getTag());
		}
	};

	//viewpager页面切换
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageSelected(int position) { // 页面发生改变事件
			// Keeps the two radio tabs in step when the page changes by swipe as well as by tab
			// click; position 1 is DOWNLOAD_PAGE and anything else counts as the city page.
			if (position == 1) {
				cityListTab.setChecked(false);
				downloadListTab.setChecked(true);
			} else {
				cityListTab.setChecked(true);
				downloadListTab.setChecked(false);
			}

		}

	};
	
		
	private void initMap() {
		mapView = new MapView(this);
		offlineMap = new MKOfflineMap();
		offlineMap.init(mapView.getController(), this );
		updateElements = offlineMap.getAllUpdateInfo();
		// A null result is replaced by an empty list, so the download adapter and row clicks get a
		// non-null list.
		if (updateElements == null)
			updateElements = new ArrayList<MKOLUpdateElement>();
	}

	private void initViews() {
		((TextView) findViewById(R.id.title)).setText(getResources()
				.getString(R.string.map_preferences));
		ImageButton btnLeft = (ImageButton) findViewById(R.id.image_btn_left);
		if (btnLeft != null) {
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		// tab
		cityListTab = (RadioButton) findViewById(R.id.city_list);
		downloadListTab = (RadioButton) findViewById(R.id.down_list);

		// These tags are the page indices tabClickListener reads, so they must match the order in
		// which initPager adds the pages.
		cityListTab.setTag(CITY_PAGE);
		downloadListTab.setTag(DOWNLOAD_PAGE);
		cityListTab.setOnClickListener(tabClickListener);
		downloadListTab.setOnClickListener(tabClickListener);
		cityListTab.setChecked(true);

		initPager();

	}
	
		
	private void initPager() {
		viewPager = (ViewPager) findViewById(R.id.offline_Pager);
		pageViews = new ArrayList<View>();

		LayoutInflater inflater = getLayoutInflater();

		// Page order fixes the indices: 0 is the city list and 1 the download list, matching
		// CITY_PAGE and DOWNLOAD_PAGE.
		pageViews.add(inflater.inflate(R.layout.offline_city_list, null));
		pageViews.add(inflater.inflate(R.layout.offline_download_list, null));

		viewPager.setAdapter(new ViewPagerAdapter(pageViews));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(pageChangeListener);
		
		ExpandableListView expandCityList = (ExpandableListView) pageViews.get(0).findViewById(R.id.allcitylist);
		expandCityList.setGroupIndicator(null);
		
		//城市列表
		final ArrayList<MKOLSearchRecord> records1 = offlineMap.getOfflineCityList();
		expandCityList.setAdapter(new CityListAdapter(this, records1,offlineMap));

		expandCityList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			// Returning true consumes the group click, so a tap does not expand the group; it
			// starts downloading that group's city, looked up in records1 by position.
			@Override
			public boolean onGroupClick(ExpandableListView expandableListView,	View view, int groupPosition, long l) {
				startDownload(records1.get(groupPosition).cityID);
				return true;
			}
		});
				
		ListView listView4 = (ListView) pageViews.get(1).findViewById(R.id.download_city_listv);
		
		
		downloadAdapter = new DownloadListAdapter(this, updateElements, offlineMap);
		listView4.setAdapter(downloadAdapter);

		listView4.setOnItemClickListener(cityItemClickListener);
		

	}
	
	
    public void refreshOfflineInfo(boolean changeAdapter){
    	if(updateElements!=null){
    		updateElements.clear();
    	}    	
    	updateElements = offlineMap.getAllUpdateInfo();
    	
    	// With changeAdapter true the adapter receives the new list and redraws; with false only
    	// the field changes.
    	if(changeAdapter){
    		downloadAdapter.setData(updateElements);
    		downloadAdapter.notifyDataSetChanged();
    	}
    }

	TranslateAnimation createShowAnimation() {
		// Slides horizontally from 0 to offset*2+tabWidth over 300 ms, and setFillAfter keeps the
		// view at the end. For example, offset 20 and tabWidth 100 give 140 pixels.
		float toXValue = offset * 2 + tabWidth;
		float fromXValue = 0;
		TranslateAnimation animation = new TranslateAnimation(fromXValue,
				toXValue, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(300);
		return animation;
	}

	TranslateAnimation createHideAnimation() {
		float fromXValue = offset * 2 + tabWidth;
		float toXValue = 0;
		TranslateAnimation animation = new TranslateAnimation(fromXValue,
				toXValue, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(300);
		return animation;
	}

	
	/**
	 * -1 means no download has been started in this activity; otherwise it holds the last value
	 * passed to startDownload.
	 */
	private int downloadingIndex = -1;
	/**
	 * 开始下载
	 */
	public void startDownload(int pos) {
		// Both callers pass a city ID, not a list position. It is remembered for onPause and
		// onResume.
		downloadingIndex = pos;
		offlineMap.start(pos);
		viewPager.setCurrentItem(DOWNLOAD_PAGE);
		
		refreshOfflineInfo(true);
		
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_map);
		initMap();
		initViews();
	}

	@Override
	protected void onDestroy() {
		offlineMap.destroy();
		mapView.destroy();
		super.onDestroy();
	}

	/**
	 * 离线地图回调
	 */
	@Override
	public void onGetOfflineMapState(int type, int state) {
		switch (type) {
		// Only download-progress updates refresh the list; other types are ignored, and state is
		// unused.
		case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
			refreshOfflineInfo(true);
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		if(downloadingIndex != -1){
			offlineMap.pause(downloadingIndex);
		}
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();

		if(downloadingIndex!=-1 ) {
			// Restarts only while the entry's ratio is below 100, so a finished download is not
			// started again.
			if(offlineMap.getUpdateInfo(downloadingIndex).ratio <100) {
				offlineMap.start(downloadingIndex);
			}
		}
	}
}
