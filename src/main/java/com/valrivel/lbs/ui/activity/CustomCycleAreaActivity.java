/*
 * Shows or defines a circular safe area on a Baidu map. onCreate chooses a mode from the intent:
 * with name, lat, lon and radius extras it draws that saved circle with the name field, confirm
 * button and zoom area hidden; otherwise it keeps the cardid extra, registers a map touch
 * listener, starts a LocationClient and disables the seek bar. While editing, the seek bar's
 * radius, 200 plus 10 per step above 1, is redrawn on every change, and submitArea posts the card
 * id, name, center and radius through AreaRequestService with the success and error listeners. The
 * map view's lifecycle is forwarded by hand from the activity callbacks.
 */
package com.valrivel.lbs.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.UxinApplication;
import com.valrivel.lbs.logic.http.AreaRequestService;
import com.valrivel.lbs.datafactory.bean.ResultBean;
import com.valrivel.lbs.ui.view.map.CycleAreaGraphicFactory;

import java.util.Map;

/**
 * 设置圆形安全区域界面的界面
 * 
 */
public class CustomCycleAreaActivity extends Activity implements OnSeekBarChangeListener {

	static final String TAG = CustomCycleAreaActivity.class.getSimpleName();

	/**
	 * Radius produced by seek bar progress 1; see getRadius.
	 */
	private static final int BASE_RADIUS = 200;

	MapView mapView = null;

	MKMapViewListener mapListener = null;

	/**
	 * Created in initMap and only ever hidden, in onPause.
	 */
	PopupOverlay popup = null;

	/**
	 * drawArea clears this layer before each setData, so repeated draws leave one circle.
	 */
	GraphicsOverlay overlay;

	/**
	 * Bound in initMap to the application's shared map manager, with results going to a
	 * SearchListener.
	 */
	MKSearch search = null;

	ImageButton backButton;

	ImageButton moreButton;

	EditText areaName;

	SeekBar seekBar;

	Button confirmButton;

	/**
	 * 安全区域中心点
	 */
	GeoPoint center;

	/**
	 * Created only in edit mode, so it stays null when an existing area is viewed; onDestroy
	 * checks for that.
	 */
	LocationClient locationClient;

	/**
	 * Sent as cardId by submitArea; stays null in view mode or when the cardid extra is absent.
	 */
	private String cardId = null;

	/**
	 * Marker layer for the center, created in both modes with the last constructor argument true
	 * for viewing and false for editing.
	 */
	private LocationOverlay locationOverlay;

	/**
	 * 地图触摸事件处理器
	 */
	MKMapTouchListener touchListener = new TouchListener(this);
	/**
	 * 设置安全区域自动发生成功事件的监听器
	 */
	private Listener<ResultBean> successListener = new MapSuccessListener(this);

	/**
	 * 通用的自动发生异常事件的监听器
	 */
	private ErrorListener errorListener = new MapErrorListener(this);


	/**
	 * 设置安全范围提示
	 * 
	 * @param radius
	 *            安全半径
	 */
	void showRadius(int radius) {
		// center must be non-null, since the camera, circle and marker are all built from it; the
		// marker here has no title.
		mapView.getController().animateTo(center);
		drawArea(radius);
		showMarker(null);
	}

	/**
	 * 设置安全范围提示
	 * 
	 * @param radius
	 *            安全半径
	 */
	private void showRadiusWithName(int radius, String name) {
		mapView.getController().animateTo(center);
		drawArea(radius);
		showMarker(name);
	}

	/**
	 * 配置定位参数
	 */
	private void configureLocation(LocationClientOption option) {
		option.setOpenGps(true); // 打开gps
		option.setAddrType("all"); // 返回的定位结果包含地址信息
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.disableCache(false); // 不禁用缓存定位
		option.setPoiExtraInfo(true); // 返回POI附加信息
		// The options only take effect once set on the client, which onCreate does before start().
		locationClient.setLocOption(option);
	}

	/**
	 * 显示并移动标识
	 */
	private void showMarker(String name) {
		// Removing earlier items first means repeated calls leave a single marker at the current
		// center.
		if (locationOverlay.size() > 0) {
			locationOverlay.removeAll();
		}
		mapView.getController().animateTo(center);
		OverlayItem item = new OverlayItem(center, name, "desc");
		locationOverlay.addItem(item);
		locationOverlay.updateItem(item);
		// refresh is needed for the overlay changes to appear.
		mapView.refresh();
	}

	/**
	 * Only sets the result; it reaches the calling activity when this one finishes, carrying the
	 * need_update flag.
	 */
	void returnResult(boolean needUpdate) {
		Intent intent = new Intent(this, CustomAreaListActivity.class);
		intent.putExtra("need_update", needUpdate);
		setResult(RESULT_OK, intent);
	}

	private void initMap() {
		mapView = (MapView) findViewById(R.id.mapView);
		// Rotation and overlooking gestures are off, so the map stays flat and unrotated under the
		// drawn circle.
		mapView.getController().setRotationGesturesEnabled(false);
		mapView.getController().setOverlookingGesturesEnabled(false);
		mapView.setBuiltInZoomControls(false);
		mapView.getController().setZoom(15.0F);
		popup = new PopupOverlay(mapView, null);
		// The graphics layer must be in the map's overlays to be drawn; drawArea replaces its
		// content.
		overlay = new GraphicsOverlay(mapView);
		mapView.getOverlays().add(overlay);
		search = new MKSearch();
		search.init(UxinApplication.mapManager, new SearchListener(this));
	}

	private void drawArea(int radius) {
		// removeAll first so only the new radius shows; center must be non-null since the factory
		// builds the circle around it.
		overlay.removeAll();
		Graphic g = CycleAreaGraphicFactory.getInstance().createGraphic(center, radius);
		overlay.setData(g);
		mapView.refresh();
	}

	/**
	 * 初始化主题和返回按钮控件，设置监听事件
	 */
	private void initViews() {

		((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.safearea));
		ImageButton back = (ImageButton) findViewById(R.id.image_btn_left);
		if (back != null) {
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new BackClickListener(this));
		}

		confirmButton = (Button) findViewById(R.id.btn_right);
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
		areaName = (EditText) findViewById(R.id.areaname);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		// The activity itself handles seek bar changes, redrawing the circle in onProgressChanged.
		seekBar.setOnSeekBarChangeListener(this);
	}

	/**
	 * Maps progress to radius linearly: progress 1 gives 200, progress 5 gives 240 and progress 0
	 * gives 190.
	 */
	final int getRadius() {
		return (seekBar.getProgress() - 1) * 10 + BASE_RADIUS;
	}

	final void submitArea() {
		// Keys are sent exactly as written, and the description is always the fixed text abc.
		Map<String, String> params = new ArrayMap<String, String>();
		params.put("cardId", this.cardId);
		params.put("postionName", areaName.getText().toString());
		params.put("postionDesc", "abc");
		// center holds microdegrees, so dividing by 1E6 restores degrees, e.g. 39916527 becomes
		// 39.916527.
		params.put("lat", Double.toString(center.getLatitudeE6() / 1E6));
		params.put("lon", Double.toString(center.getLongitudeE6() / 1E6));
		params.put("radius", Integer.toString(getRadius()));
		// Asynchronous; the outcome arrives in successListener or errorListener.
		AreaRequestService.getInstance().submit(this, params, successListener, errorListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before initViews and initMap look up their views.
		setContentView(R.layout.activity_circle_area_settings);
		initViews();
		initMap();
		Intent intent = this.getIntent();
		// 查看已有安全区域
		if (intent.hasExtra("name") && intent.hasExtra("lat") && intent.hasExtra("lon")
				&& intent.hasExtra("radius")) {
			// 已存在安全区域，查看
			areaName.setVisibility(View.GONE);
			confirmButton.setVisibility(View.GONE);
			// Bundle getDouble and getInt return 0 when a key holds another type, so lat and lon
			// must be stored as doubles and radius as an int.
			Bundle bundle = intent.getExtras();
			String name = bundle.getString("name");
			double lat = bundle.getDouble("lat");
			double lon = bundle.getDouble("lon");

			int radius = bundle.getInt("radius");
			// Degrees become microdegrees, truncated toward zero, e.g. 39.9165279 gives 39916527.
			center = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
			locationOverlay = new LocationOverlay(this, getResources().getDrawable(R.drawable.icon_gcoding),
					mapView, true);
			((TextView) findViewById(R.id.title)).setText(name);
			((LinearLayout) findViewById(R.id.zoom_area)).setVisibility(View.GONE);
			// The marker layer is added to the map before showRadiusWithName places its item.
			mapView.getOverlays().add(locationOverlay);
			showRadiusWithName(radius, name);
		} else {
			// Without this extra cardId stays null and submitArea sends it that way.
			if (intent.hasExtra("cardid")) {
				this.cardId = intent.getStringExtra("cardid");
			}
			locationOverlay = new LocationOverlay(this, getResources().getDrawable(R.drawable.icon_gcoding),
					mapView, false);
			mapView.getController().animateTo(center);
			// Map taps are handled only in edit mode, since the listener is registered only here.
			mapView.regMapTouchListner(touchListener);
			mapView.getOverlays().add(locationOverlay);
			locationClient = new LocationClient(this);
			locationClient.registerLocationListener(new LocationListener(this));
			configureLocation(new LocationClientOption());
			// The client is started and then asked for a fix, with results going to the
			// LocationListener registered above.
			locationClient.start();
			// 请求定位
			locationClient.requestLocation();

			// 禁用seekbar
			seekBar.setEnabled(false);
		}
	}

	@Override
	protected void onDestroy() {
		// locationClient is null in view mode, hence the check.
		if (locationClient != null) {
			locationClient.stop();
		}
		// The map view's destroy, pause, resume and instance-state calls are each forwarded by
		// hand from the activity's callbacks.
		mapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (popup != null) {
			// Hides any open popup while the activity is paused.
			popup.hidePop();
		}
		mapView.refresh();
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Every change redraws, whether from the user or from code; fromUser is not checked.
		Log.d(TAG, "onProgressChanged: " + progress);
		// Draws the radius that submitArea sends.
		drawArea(getRadius());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mapView.onRestoreInstanceState((savedInstanceState));
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * Nothing to do when dragging starts or stops, since onProgressChanged redraws on every step.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
