/*
 * Shows a student's location tracks for one day on a Baidu map. Points arriving in a TracksBean
 * through responseListener are cut by splitTracks into segments, and each segment is held as a
 * TrackOverlay in trackOverlays. showCurrentTrack displays the segment at trackIndex after
 * simplifyItems thins it to its start, end and distant turning points. Display clears the map
 * overlays, zooms to the points' bounding box, optionally draws a polyline, and adds start and
 * stop markers after converting from WGS84 to Baidu coordinates. Calendar, popup, location and
 * button handlers are separate listener classes given this activity, and resetTracks empties the
 * shared track state.
 */
package com.valrivel.lbs.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.util.DateUtil;
import com.valrivel.lbs.datafactory.bean.LocInfoBean;
import com.valrivel.lbs.datafactory.bean.TracksBean;
import com.valrivel.lbs.datafactory.table.PingAnTongUserTable;
import com.valrivel.lbs.util.map.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 轨迹查询
 */
public class TracksActivity extends FragmentActivity {
     MapView mapView;
     TextView progressText;
     /**
      * Set from the "student" Intent extra and carried across recreation under the "stusave" key.
      */
     PingAnTongUserTable student;

     ArrayList<OverlayItem> overlayItems;
     private LocationClient locationClient;
     com.roomorama.caldroid.CaldroidFragment calendarDialog;
     private TrackOverlay currentOverlay;

     /**
      * Index into trackOverlays of the segment showCurrentTrack displays; resetTracks sets it back
      * to 0.
      */
     int trackIndex = 0;
     CheckBox drawLineCheckBox;
     /* 轨迹点相关 */
     TrackPointPopup pointPopup;
     private PopupOverlay popupOverlay;
     View bubbleView;

     String title = null;
     static final String TAG = TracksActivity.class.getName();

     final com.roomorama.caldroid.CaldroidListener dateSelectListener = new TracksDateListener(this);

     Response.ErrorListener errorListener = new TracksErrorListener(this);

     Response.Listener<TracksBean> responseListener = new Response.Listener<TracksBean>() {
         @Override
         public void onResponse(TracksBean response) {
             // The day's points are first split into segments. If at least one segment results,
             // the one at trackIndex is shown and the title names the day; otherwise a toast
             // reports no records.
             List<LocInfoBean> list = response.getList();
            Log.d("debug","listlist size is : " + list.size());
            splitTracks(list);
            Log.d("debug","tracksoverlays size is : " + trackOverlays.size());
             if (trackOverlays.size() >= 1) {
                 showCurrentTrack();
                 if (title != null) {
                     ((TextView) findViewById(R.id.title)).setText(TracksActivity.this.getResources().getString(R.string.track_of_one_day, title));
                 }
             } else {
                 Toast.makeText(TracksActivity.this, R.string.none_loc_record, Toast.LENGTH_SHORT).show();
             }
         }
     };
     /**
      * Scratch list that addTrackOverlay fills and empties at its end, so it is empty between
      * calls.
      */
     List<OverlayItem> pendingItems = new ArrayList<OverlayItem>();
     /**
      * One TrackOverlay per segment, in the order splitTracks finds them. Nothing in splitTracks
      * clears this list; resetTracks does.
      */
     List<TrackOverlay> trackOverlays = new ArrayList<TrackOverlay>();

    //时间间隔设置
     long maxTimeGap = 3600;
    //距离间隔设置
    int maxDistance = 4000;
     boolean isNewSegment = true;


     /**
      * An empty segment adds nothing, so every stored overlay holds at least one item, which
      * computeZoomLevel relies on.
      */
     private void addTrackOverlay(List<LocInfoBean> locLists) {
         int trackEventCount = locLists.size();
         if (trackEventCount == 0) {
             return;
         }
         isNewSegment = true;
         for (int pos = 0; pos < trackEventCount; pos++) {
             // Degrees are scaled by 1E6 and truncated to the integer microdegrees GeoPoint takes;
             // for example, 39.9151 becomes 39915100.
             GeoPoint point = new GeoPoint((int) (locLists.get(pos).getLat() * 1E6), (int) (locLists.get(pos).getLon() * 1E6));
             OverlayItem item;
             // 添加线点
             if (pos == 0 || pos == trackEventCount - 1) {
                 item = new OverlayItem(point, "Loading...", locLists.get(pos).getTime());
                 //添加起点
                 if (pos == 0) {
                     // A one-point segment gets the plain point marker. In longer segments the
                     // first item gets the start marker and the last the stop marker, while middle
                     // items get no marker of their own.
                     if (trackEventCount == 1) {
                         //仅有一个点时
                         item.setMarker(getResources().getDrawable(R.drawable.track_point));
                     } else {
                         item.setMarker(getResources().getDrawable(R.drawable.track_start_point));
                     }
                 //添加终点
                 } else {
                     item.setMarker(getResources().getDrawable(R.drawable.track_stop_point));
                 }
                 //添加非起点、终点位置
             } else {
                 item = new OverlayItem(point, "Loading...", locLists.get(pos).getTime());
             }
             pendingItems.add(item);
         }

         TrackOverlay trackOverlay = new TrackOverlay(TracksActivity.this, this.getResources().getDrawable(R.drawable.track_point), mapView);

         trackOverlay.addItem(pendingItems);
         trackOverlays.add(trackOverlay);
         pendingItems.clear();
     }

     /**
      * Walks the points in order and cuts a new segment when the time since the previous point
      * exceeds maxTimeGap or the distance from it exceeds maxDistance; the point causing the cut
      * opens the next segment. Points within both limits are kept only if their speed from the
      * previous point is below 33.3. After the last point, the open segment is emitted.
      */
     private void splitTracks(List<LocInfoBean> infoBeanList) {
         List<LocInfoBean> list= new ArrayList<LocInfoBean>();
         double preLat=0, preLon=0, curLat, curLon;
         long preUploadTime=0, curUploadTime;

         for(int i=0; i<infoBeanList.size(); i++) {
             LocInfoBean current= infoBeanList.get(i);
             curLat= current.getLat();
             curLon=current.getLon();
             // The parsed time in milliseconds is divided by 1000, so times and maxTimeGap (3600)
             // are in seconds, making the gap limit one hour.
             curUploadTime= (DateUtil.parseDate(current.getTime()).getTime())/1000;

             // The first point is compared with itself, so its time gap and speed are zero and it
             // is not treated as a break.
             if(i==0) {
                 preLat= curLat;
                 preLon= curLon;
                 preUploadTime=curUploadTime;
             }

             double betweenDistance = DistanceUtil.getDistance(new GeoPoint((int) (preLat * 1E6), (int) (preLon * 1E6)),
                     new GeoPoint((int) (curLat * 1E6), (int) (curLon * 1E6)));//计算与最后一个点之间的距离
             int isoverSpeed=0;
             float overSpeed = 0l;

             // Speed is computed only when time moved forward; equal or earlier timestamps leave
             // overSpeed at 0, so such points are never dropped for speed. Example: 1500 apart in
             // 30 seconds gives 50, over the limit, so the point is skipped.
             if (curUploadTime - preUploadTime > 0)
             {
                overSpeed = (float) (betweenDistance / (curUploadTime-preUploadTime));

                 if(overSpeed >= 33.3)
                     isoverSpeed = 1;//速度超过120k/h认为是传感器异常
             }




             Log.d(TAG,"time: " + (curUploadTime-preUploadTime));
             Log.d(TAG, "速度： " + overSpeed + "时间：" + (current.getTime())+ "betweenDistance: " + betweenDistance);


             if(isNewSegment) {
                 isNewSegment=false;
             }

             //判断新点属于新的track list，还是和之前点属于同一个track list
             // The segment so far is emitted, and the point that broke the gap starts the next
             // one.
             if(curUploadTime-preUploadTime > maxTimeGap) { //时间间隔判断
                 addTrackOverlay(list);
                 list.clear();
                 list.add(current);
             } else if(betweenDistance > maxDistance) {	//距离间隔判断
                 addTrackOverlay(list);
                 list.clear();
                 list.add(current);
             } else {
                 if(isoverSpeed == 0)    //不是不正常速度点，ADD
                     list.add(current);
             }
             // If the last point itself triggered a cut, the segment emitted here holds just that
             // point.
             if(i == infoBeanList.size()-1) {	//最后一个点：把当前list加为最后一段
                 addTrackOverlay(list);
             }

             // The reference moves on for every point, including one skipped for speed, so the
             // next point is measured from the skipped one.
             preLat= curLat;
             preLon= curLon;
             preUploadTime=curUploadTime;


         }
     }



     final void showPopup(boolean flag, GeoPoint point) {
         // The bubble is raised by the track_point marker's height so that it sits above the
         // marker. Hiding also removes bubbleView from the map, and both branches do nothing while
         // popupOverlay is null.
         if (flag) {
             if (popupOverlay != null) {
                 Drawable pointMarker = getResources().getDrawable(R.drawable.track_point);
                 popupOverlay.showPopup(bubbleView, point, pointMarker.getMinimumHeight());
             }
         } else {
             if (popupOverlay != null) {
                 popupOverlay.hidePop();
                 mapView.removeView(bubbleView);
             }
         }

     }

     /**
      * 简化Overlay件数。
      * @return 简化后的轨迹点
      */
    private ArrayList<OverlayItem> simplifyItems(ArrayList<OverlayItem> items){
        // Keeps a track's start, end and turning points and drops short stretches between them;
        // fewer than 3 items are returned unchanged. Before any of this, the map's overlays are
        // cleared and the popup is hidden.
        long bg = System.currentTimeMillis();
        ArrayList<OverlayItem> ret = new ArrayList<OverlayItem>();
        mapView.getOverlays().clear();
        popupOverlay.hidePop();
        int size = items.size();
        if(size < 3){
            ret.addAll(items);
        }else{

        // distance[i] is the distance from the first item to item i+1, and delta_distance[i] is
        // how that distance changes from item i+1 to item i+2.
        double[] distance = new double[size - 1];
        double[] delta_distance = new double[size - 2];
        GeoPoint current = items.get(0).getPoint();
        for(int i=0;i<distance.length;i++){
            distance[i] = DistanceUtil.getDistance(current, items.get(i + 1).getPoint());
            Log.d(TAG, "distance " + i +":"+ distance[i]);
        }
        for(int i=0;i<delta_distance.length;i++){
            delta_distance[i] = distance[i+1] - distance[i];
            Log.d(TAG, "delta_distance " + i +":"+ delta_distance[i]);
        }
        // detect turning points
        
        List<Integer> key_pos = new ArrayList<Integer>();
        for (int i=0;i<delta_distance.length-1;i++) {
            // A sign change means the track stopped moving away from the start and turned back, or
            // the reverse, at item i+2. Example: distances 100, 300, 200, 400 give deltas 200,
            // -100, 200 and turning points at items 2 and 3.
            if (delta_distance[i] * delta_distance[i+1] < 0 ) {
            	key_pos.add(i + 2);
                
            }
        }
        // only two points. no points in between turningpoints.
        if (key_pos.size() < 1)
        {
            // The deltas sum to the distance to the last item minus the distance to item 1. Under
            // 500, only the first and last items are kept; otherwise all items are kept.
            double distance_sum = 0;
            for (int k=0;k<delta_distance.length;k++)
                distance_sum += delta_distance[k];
            if (distance_sum < 500){
                ret.add(items.get(0));
                ret.add(items.get(items.size() - 1));
}
            else
                ret.addAll(items);
        }
        // there are turning points. select these turning points.
        else  {
        	//add start point and turing point.
        	double distToStart = DistanceUtil.getDistance(current, items.get(key_pos.get(0)).getPoint());
        	Log.d(TAG, "dis1: " + distToStart );
            // A first turning point more than 500 from the start keeps every item before it;
            // otherwise only the start item stands for that stretch.
            if(distToStart > 500){
            	for(int i=0;i<key_pos.get(0);i++)
            		ret.add(items.get(i));
            }else{
            	ret.add(items.get(0));
            }
            
            //add turings
            for(int i=0;i<key_pos.size()-1;i++){
            	double dist = DistanceUtil.getDistance(items.get(key_pos.get(i)).getPoint(), items.get(key_pos.get(i + 1)).getPoint());
            	Log.d(TAG, "i: " + i +" key_pos: " + key_pos.get(i) + " dis: " + dist );
            	// The stretch from one turning point up to, but not including, the next is kept
            	// only when the two are at least 500 apart. A shorter stretch is dropped,
            	// including its opening turning point.
            	if(dist >= 500)
            		for(int j = key_pos.get(i);j<key_pos.get(i+1);j++)
            			ret.add(items.get(j));
            }
            
            //add last point and last turning
            double distToEnd = DistanceUtil.getDistance(items.get(key_pos.get(key_pos.size() - 1)).getPoint(), items.get(items.size() - 1).getPoint());
            // The tail from the last turning point is kept in full when it lies at least 500 from
            // the final item; otherwise only the final item is added.
            if(distToEnd >= 500)
            	for(int i=key_pos.get(key_pos.size() - 1);i<items.size();i++)
            		ret.add(items.get(i));
            else
            	ret.add(items.get(items.size() - 1));
            long eclapse = System.currentTimeMillis() - bg;
            Log.d(TAG, "eclapse time end: " + eclapse);
        }
        }
        return ret;
    }

     /**
      * 日历对话框
      */
     final void showCalendar() {
         // The date picked in this dialog goes to dateSelectListener; dialogTitle is put as null.
         calendarDialog = new com.roomorama.caldroid.CaldroidFragment();
         calendarDialog.setCaldroidListener(dateSelectListener);
         Bundle bundle = new Bundle();
         bundle.putString("dialogTitle", null);
         calendarDialog.setArguments(bundle);
         calendarDialog.show(getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
     }

     /**
      * 显示轨迹
      *
      * @param overlayItems
      */
     final void showTrack(ArrayList<OverlayItem> overlayItems) {
         // Each call replaces currentOverlay with a fresh overlay, and the zoom is computed from
         // the points before conversion.
         currentOverlay = new TrackOverlay(TracksActivity.this, this.getResources().getDrawable(R.drawable.track_point), mapView);
         mapView.getController().setZoom(computeZoomLevel(overlayItems));//mapview
         // 百度地图坐标转换

         ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
         for (int i = 0; i < overlayItems.size(); i++) {
             // Each point is converted from WGS84 to Baidu coordinates, and the snippet, which
             // holds the point's time, is carried over.
             GeoPoint point = CoordinateConvert.fromWgs84ToBaidu(overlayItems.get(i).getPoint());
             OverlayItem item = new OverlayItem(point, "Loading...", overlayItems.get(i).getSnippet());

             if (i == 0) {
                 item.setMarker(getResources().getDrawable(R.drawable.track_start_point));
             }
             // For a single item both checks match, so the stop marker, set second, wins.
             if (i == overlayItems.size() - 1) {
                 item.setMarker(getResources().getDrawable(R.drawable.track_stop_point));
             }
             items.add(item);
         }

         currentOverlay.addItem(items);
         mapView.getOverlays().add(currentOverlay);
         mapView.getController().animateTo(currentOverlay.getCenter());
         mapView.refresh();


     }

     /**
      * 显示第trackIndex个轨迹（仅一条）
      */
     final void showCurrentTrack() {
         // Needs an entry at trackIndex in trackOverlays. Each stored overlay is non-empty, which
         // computeZoomLevel requires.
         mapView.getOverlays().clear();//清空已加载的Overlay
         popupOverlay.hidePop();
         ArrayList<OverlayItem> listtoshow;
         listtoshow = simplifyItems(trackOverlays.get(trackIndex).getAllItem());
         Log.d("debug", "listtoshow size: " + listtoshow.size());
         mapView.getController().setZoom(computeZoomLevel(listtoshow));//mapview
         if (drawLineCheckBox.isChecked())
             drawPolyline(listtoshow);
         showTrack(listtoshow);
         mapView.getController().animateTo(currentOverlay.getCenter());
         mapView.refresh();
     }


     /**
      * 画轨迹
      *
      * @param items
      */
     final void drawPolyline(ArrayList<OverlayItem> items) {
         // 画轨迹，百度地图坐标转换
         GeoPoint[] geos = new GeoPoint[items.size()];
         // Converts each point itself, so it expects the same WGS84 items showTrack receives; the
         // result is a purple line of width 5.
         for (int i = 0; i < items.size(); i++) {
             geos[i] = CoordinateConvert.fromWgs84ToBaidu(items.get(i).getPoint());
         }
         Geometry lineGeometry = new Geometry();
         lineGeometry.setPolyLine(geos);
         Symbol lineSymbol = new Symbol();
         int color = getResources().getColor(R.color.purple);
         lineSymbol.setLineSymbol(lineSymbol.new Color(color), 5);
         Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);
         GraphicsOverlay lineOverlay = new GraphicsOverlay(mapView);
         lineOverlay.setData(lineGraphic);
         mapView.getOverlays().add(lineOverlay);
         mapView.refresh();
     }

     /**
      * 缩放地图至合适的级别
      *
      * @param items
      * @return zoomLevel
      */
     private float computeZoomLevel(ArrayList<OverlayItem> items) {
         // 缩放参数
         ArrayList<Integer> Lat = new ArrayList<Integer>();
         ArrayList<Integer> Lon = new ArrayList<Integer>();
         for (OverlayItem item : items) {
             Lat.add(item.getPoint().getLatitudeE6());
             Lon.add(item.getPoint().getLongitudeE6());
         }
         // Latitudes and longitudes are sorted separately, so the two corners are the minimum and
         // maximum of the bounding box and need not be track points. getZoomToBound then picks the
         // zoom that fits them. An empty list makes Lat.get(0) throw.
         Collections.sort(Lat);
         Collections.sort(Lon);
         int latmin = Lat.get(0);
         int latmax = Lat.get(Lat.size() - 1);
         int lonmin = Lon.get(0);
         int lonmax = Lon.get(Lon.size() - 1);
         GeoPoint ge1 = new GeoPoint(latmin, lonmin);
         GeoPoint ge2 = new GeoPoint(latmax, lonmax);
         float lev = mapView.getZoomToBound(ge1, ge2);
         Log.d(TAG, "lev: " + lev);
         return lev;
     }


     private void initMap() {
         // 显示地图
         mapView = (MapView) findViewById(R.id.mapView);
         MapController mapController = mapView.getController();
         mapController.setZoom(15);

         // 点击弹出泡泡
         PopupClickListener popListener = new TrackPopupClickListener(this);
         // Taps on a shown bubble go to TrackPopupClickListener; bubbleView is the view that
         // showPopup places.
         popupOverlay = new PopupOverlay(mapView, popListener);
         bubbleView = getLayoutInflater().inflate(R.layout.trackpoint_bubble, null);
         pointPopup = new TrackPointPopup(this);


         //注册定位监听
         locationClient = new LocationClient(this);
         locationClient.registerLocationListener(new TrackLocationListener(this));
         // locationClient must exist before this call, because configureLocation sets the option
         // on it.
         configureLocation(new LocationClientOption());
         locationClient.start();
         locationClient.requestLocation();

     }


     private void configureLocation(LocationClientOption option) {
         option.setOpenGps(true); // 打开gps
         option.setAddrType("all"); //返回地址信息
         option.setCoorType("bd09ll"); // 设置坐标类型
         option.disableCache(false); // 允许缓存
         option.setPoiExtraInfo(true); //  设置获得地址信息
         locationClient.setLocOption(option);
     }


     private void initViews() {
         drawLineCheckBox = (CheckBox) findViewById(R.id.drawline);
         findViewById(R.id.showall).setOnClickListener(new ShowAllClickListener(this));
         findViewById(R.id.opt).setOnClickListener(new OptClickListener(this));
         /** 标题相关 **/
         // 设置返回键
         ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.tracks));
         ImageButton btnLeft = (ImageButton) findViewById(R.id.image_btn_left);
         if (btnLeft != null) {
             btnLeft.setVisibility(View.VISIBLE);
             btnLeft.setOnClickListener(new BackClickListener(this));
         }

         //按钮设置：日历开启：
         ImageButton btnCalendar = (ImageButton) findViewById(R.id.image_btn_calendar);
         if (btnCalendar != null) {
             btnCalendar.setOnClickListener(new CalendarClickListener(this));
         }

         // 设置按钮
         ImageButton btnPre = (ImageButton) findViewById(R.id.point_pre);
         ImageButton btnNext = (ImageButton) findViewById(R.id.point_next);

         btnPre.setOnClickListener(new PrevPointClickListener(this));
         btnNext.setOnClickListener(new NextPointClickListener(this));

         progressText = (TextView) findViewById(R.id.track_progress);
     }

     /**
      * 清空已加载的过程变量（轨迹索引值、轨迹串OverLayer）
      */
     final void resetTracks() {
         // splitTracks only appends to trackOverlays, so without this a new day's segments would
         // follow the old ones.
         trackIndex = 0;
         pendingItems.clear();
         trackOverlays.clear();
         mapView.getOverlays().clear();//轨迹
         mapView.refresh();
     }


     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_track);
         initViews();
         initMap();
         // The calendar opens automatically only when a student is passed; without one, the map
         // and controls show with no track.
         if (getIntent().hasExtra("student")) {
             student = (PingAnTongUserTable) getIntent().getSerializableExtra("student");
             /* 代码打开日历对话框 */
             showCalendar();
         }
     }

     @Override
     public void onDestroy() {
         mapView.destroy();
         super.onDestroy();
     }

     @Override
     public void onPause() {
         super.onPause();
         mapView.onPause();
         locationClient.stop();
     }

     @Override
     public void onRestoreInstanceState(Bundle savedInstanceState) {
         super.onRestoreInstanceState(savedInstanceState);
         // Restores the student that onSaveInstanceState stored under "stusave".
         student = (PingAnTongUserTable) savedInstanceState.getSerializable("stusave");

     }

     @Override
     public void onResume() {
         super.onResume();
         mapView.onResume();
     }

     @Override
     public void onSaveInstanceState(Bundle savedInstanceState) {
         super.onSaveInstanceState(savedInstanceState);
         savedInstanceState.putSerializable("stusave", student);
         mapView.onSaveInstanceState(savedInstanceState);
     }

     @Override
     public void onStop() {
         super.onStop();
     }


 }
