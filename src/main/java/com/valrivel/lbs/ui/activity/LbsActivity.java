/*
 * Tracks the location of a selected card user on a Baidu map. onResume loads the user list,
 * creates one UserOverlayItem per card id in userMarkers and calls showUser for the user whose
 * stuCode matches the session, or the first user; showUser sends a location via LocationSender,
 * clears the map, starts a request through AreaRequestService and shows the user's card in the
 * bottom bar. updateUserMarker applies a received LocInfoBean, converting GCJ-02 or WGS-84
 * coordinates to Baidu ones, updating the marker and recentring the map when the point leaves the
 * central area. onStop cancels the pending request and stops the location client.
 */
package com.valrivel.lbs.ui.activity;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.ActivityStats;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.util.ActivityTracker;
import com.obteria.macyandlarry.util.ConvertUtil;
import com.obteria.macyandlarry.util.UserSession;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.lbs.logic.data.LocationSender;
import com.valrivel.lbs.logic.data.UserListLoader;
import com.valrivel.lbs.logic.http.AreaRequestService;
import com.valrivel.lbs.logic.http.RequestHandle;
import com.valrivel.lbs.datafactory.bean.LocInfoBean;
import com.valrivel.lbs.datafactory.table.PingAnTongUserTable;
import com.valrivel.lbs.ui.adapter.MemberListAdapter;
import com.valrivel.lbs.ui.view.UserCardView;
import com.valrivel.lbs.ui.view.map.BubbleManager;
import com.valrivel.lbs.ui.view.map.UserOverlayItem;

import java.util.ArrayList;
import java.util.Map;

/**
 * 用户位置定位界面
 */
public class LbsActivity extends BaseActivity {
	static final String CLASS_NAME = LbsActivity.class.getName();
	MapView mapView;
	/**
	 * 表示一个标注的图层。<br>
	 * 它将会管理所有关联到此图层的所有标注的交互操作
	 */
	private UserOverlay userOverlay;
	/**
	 * 地图标注气泡管理者
	 */
	BubbleManager bubbleManager;
	/**
	 * 定位客户端，用于获取手机当前的定位
	 */
	LocationClient locationClient;

	/**
	 * 底部栏，用于展示用户卡片
	 */
	private FrameLayout toolsBar;
	/**
	 * 成员列表布局
	 */
	LinearLayout membersLayout;
	/**
	 * 成员列表适配器
	 */
	private MemberListAdapter memberAdapter;
	/**
	 * 当前选中的辅卡用户
	 */
	private PingAnTongUserTable currentUser;
	/**
	 * 该Map存放界面上所有需要处理标记的UserOverlayItem，通常对应列表中的所有成员
	 */
	private Map<String, UserOverlayItem> userMarkers = new ArrayMap<String, UserOverlayItem>();

	/**
	 * 是否已加载用户列表
	 */
	boolean hasLoaded = false;

	/**
	 * showUser sets this to the app title followed by the card name in parentheses.
	 */
	private TextView titleView = null;

	/**
	 * 处理标题栏点击事件的监听器
	 */
	private View.OnClickListener clickListener = new ClickListener(this);
	/**
	 * 主请求处理异常的监听器
	 */
	private ErrorListener errorListener = new LbsErrorListener(this);
	/**
	 * 主请求处理成功后的监听器
	 */
	private LocalProcessor<LocInfoBean> locInfoProcessor = new LocInfoListener(
			this);
	/**
	 * Latest request handle, replaced on each showUser call and cancelled and cleared in onStop.
	 */
	RequestHandle<LocInfoBean> pendingRequest = null;

	/**
	 * 配置定位参数，默认为bd09ll坐标
	 */
	private void configureLocation(LocationClientOption option) {
		// bd09ll is Baidu's own latitude/longitude system, matching the map's coordinates.
		configureLocation(option, "bd09ll");
	}

	/**
	 * 配置定位参数
	 * 
	 * @param coordType
	 *            设置坐标类型，如：wgs84（82坐标）, gcj02（国测局坐标）等
	 */
	private void configureLocation(LocationClientOption option,
			String coordType) {
		option.setOpenGps(true); // 打开gps
		option.setAddrType("all"); // 返回的定位结果包含地址信息
		option.setCoorType(coordType); // 设置坐标类型
		option.disableCache(false); // 不禁用缓存定位
		option.setPoiExtraInfo(true); // 返回POI附加信息
		locationClient.setLocOption(option);
	}

	/**
	 * 根据位置信息更新用户图标，该方法通常由请求的成功处理器触发
	 * 
	 * @param cardId
	 *            标记用户，即辅卡Id
	 * @param loc
	 *            位置信息
	 * @param animate
	 *            是否动画显示
	 */
	void updateUserMarker(String cardId, LocInfoBean loc,
			boolean animate) {
		// 根据辅卡Id找出相应的覆盖物
		UserOverlayItem user = userMarkers.get(cardId);
		// Unknown card ids are skipped, though the map is still refreshed below.
		if (user != null) {
			GeoPoint point = new GeoPoint((int) (loc.getLat() * 1E6),
					(int) (loc.getLon() * 1E6));
			// A data type of 2 is converted as GCJ-02 and any other value as WGS-84, both into
			// Baidu coordinates.
			GeoPoint point2;

			// 原始数据可能是gcj02或wgs84两种坐标，进行变换处理
			// 类型为2时为gcj02坐标格式
			if (ConvertUtil.toInt(loc.getDataType()) == 2) {
				point2 = CoordinateConvert.fromGcjToBaidu(point);
			} else {
				// 否则按wgs84处理
				point2 = CoordinateConvert.fromWgs84ToBaidu(point);
			}
			// 设置百度坐标，用来标识Icon放置的地图上经纬度位置。
			user.setGeoPoint(point2);
			user.setDataType(loc.getDataType());
			// 设置时间
			user.setSnippet(loc.getTime());
			// The item keeps the whole bean as well, with the time text as its snippet.
			user.setLocInfo(loc);
			if (userOverlay != null) {
				// The item is added only when the layer is empty but updated every time; showUser
				// empties the layer, so the first result after switching users adds it.
				if (userOverlay.getAllItem().size() < 1)
					userOverlay.addItem(user);
				userOverlay.updateItem(user);
			}
			if (animate) {
				mapView.getController().animateTo(point2);
			}
			// With no point or map view p stays (0,0), which lies outside the central box whenever
			// the map is at least 8 pixels wide.
			Point p0 = new Point();
			Point p = point2 != null && mapView != null ? mapView
					.getProjection().toPixels(point2, p0) : p0;

			// Recentres only when the marker leaves the box from isPointInside, so small moves
			// inside it leave the view as it is.
			if (!isPointInside(p)) {
				mapView.getController().animateTo(point2);
			}
			// An open bubble is reopened by tapping the first item on the layer, so it shows the
			// updated data.
			if (bubbleManager.isShowing()) {
				userOverlay.onTap(0);
			}
		}
		mapView.refresh(); // 更新地图
	}

	/**
	 * 用给定的经纬度更新气泡
	 * 
	 * @param flag
	 *            是否显示
	 * @param geopoint
	 *            气泡的定位点坐标信息
	 */
	void updateMarkerPosition(boolean flag, GeoPoint geopoint) {
		bubbleManager.updatePosition(flag, geopoint);
	}

	/**
	 * 显示辅卡用户信息卡片
	 * 
	 * @param show
	 *            是否显示
	 * @param user
	 *            辅卡拥有着信息
	 */
	private void showUserCard(boolean show, PingAnTongUserTable user) {
		// Showing replaces any earlier card so the bar holds one card; hiding only sets the bar
		// GONE.
		if (show) {
			UserCardView card = new UserCardView(this, user);
			toolsBar.removeAllViews();
			toolsBar.addView(card);
			toolsBar.setVisibility(View.VISIBLE);
		} else {
			toolsBar.setVisibility(View.GONE);
		}
	}

	/**
	 * The point counts as inside when it lies in the map's area above the tools bar, inset by one
	 * eighth on each side, bounds included; e.g. an 800x1000 map with a 200 px bar accepts x 100
	 * to 700 and y 100 to 700.
	 */
	private boolean isPointInside(Point point) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int right = mapView.getWidth();
		int bottom = mapView.getHeight() - toolsBar.getHeight();
		int l = right / 8;
		int r = right - right / 8;
		int t = bottom / 8;
		int b = bottom - bottom / 8;
		if (point.x >= l && point.x <= r && point.y >= t && point.y <= b) {
			return true;
		}
		return false;
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getResources().getString(R.string.title_lbs));
		ImageButton back = (ImageButton) findViewById(R.id.image_btn_left);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(clickListener);
		// 设置消息中心监听器
		((ImageView) findViewById(R.id.message_center))
				.setOnClickListener(clickListener);
		// 设置打电话监听器
		((ImageButton) findViewById(R.id.image_btn_phone))
				.setOnClickListener(clickListener);
		// 设置卡片布局的容器
		toolsBar = (FrameLayout) findViewById(R.id.toolsbar);

		// 成员列表设置
		ListView listview = (ListView) findViewById(R.id.member_list_view);
		memberAdapter = new MemberListAdapter(this, listview);
		listview.setAdapter(memberAdapter);
		// 设置成员按钮监听器
		Button memberBT = (Button) findViewById(R.id.member_bt);
		membersLayout = (LinearLayout) findViewById(R.id.members_ly);
		memberBT.setOnClickListener(new DialButtonListener(this, memberBT));
	}

	private void initMap() {
		RelativeLayout titleRelativeLayout = (RelativeLayout) findViewById(R.id.includeTilte);
		mapView = (MapView) findViewById(R.id.mapView);
		mapView.getController().setZoom(15.0F);
		userOverlay = new UserOverlay(this, getResources().getDrawable(
				R.drawable.icon_gcoding), mapView);
		// The user layer must be in the map's overlays for updateUserMarker's items to be drawn.
		mapView.getOverlays().add(userOverlay);
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		// Places the compass seven eighths of the screen width across and below the title bar,
		// e.g. an x margin of 945 on a 1080 px wide screen.
		int top = getResources().getDimensionPixelSize(
				R.dimen.height_top_bar);
		// 设置指南针位置
		mapView.getController().setCompassMargin(
				dm.widthPixels - dm.widthPixels / 8, top);
		BubbleListener bubbleListener = new BubbleListener(this);
		bubbleManager = new BubbleManager(this, mapView, bubbleListener,
				R.layout.locinfo_bubble);
		// Configured here and stopped in onStop.
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(new LbsLocationListener(this));
		configureLocation(new LocationClientOption());
		// 移动到最近一次定位的位置
		BDLocation bdLocation = locationClient.getLastKnownLocation();
		GeoPoint geooint;
		// getLastKnownLocation can be null before any fix, in which case the map keeps its default
		// center.
		if (bdLocation != null) {
			geooint = new GeoPoint((int) (bdLocation.getLatitude() * 1E6),
					(int) (bdLocation.getLongitude() * 1E6));
			mapView.getController().animateTo(geooint);
		}
		// 添加activity统计
		if (getIntent().getExtras() != null) {
			// Records the constant 14 and then sessionId parsed as an int, and marks checkedId as
			// checked.
			String cardid = getIntent().getExtras().getString("sessionId");
			ActivityStats.addRecord(this, 14);
			ActivityTracker.track(this, "14");
			ActivityStats.addRecord(this, ConvertUtil.parseInt(cardid));
			ActivityTracker.track(this, cardid);
			ActivityStats.setChecked(this, getIntent().getExtras().getInt("checkedId"));
		}
	}

	final void clearOverlay() {
		userOverlay.removeAll();
		mapView.refresh();
	}

	/**
	 * 获取当前用户对应的辅卡，并显示定位信息，为该类主要工作
	 * 
	 * @param user
	 *            当前用户
	 */
	public void showUser(PingAnTongUserTable user) {
		currentUser = user;
		Log.d("debug", "getCurLocation: " + user.getCardid());
		LocationSender.getInstance().sendLocation(this, user.getStumobile());
		// 设置标题栏为 标题（辅卡姓名）
		String appName = getResources().getString(R.string.title_lbs);
		String fullName = appName + "(" + user.getCardname() + ")";
		titleView.setText(fullName);
		// The card id must already be in userMarkers, which onResume fills before calling
		// showUser; otherwise get returns null and this call throws.
		userMarkers.get(user.getCardid()).setUser(user);
		// Emptying the layer makes updateUserMarker add the item again when the new location
		// arrives.
		clearOverlay(); // 清空地图覆盖物

		// 从服务器获取数据
		Map<String, String> params = new ArrayMap<String, String>();
		params.put("cardId", user.getCardid());
		RequestErrorListener requestErrorListener = new RequestErrorListener(this);
		// The handle is kept so onStop can cancel the request; a per-request error listener is
		// passed along with errorListener.
		this.pendingRequest = AreaRequestService.getInstance().request(this,
				params, locInfoProcessor, requestErrorListener, errorListener);
		showUserCard(true, user);
	}

	/**
	 * 设置成员列表是否可见
	 * 
	 * @param visible
	 *            是否可见
	 */
	public void setMemberListVisible(boolean visible) {
		// INVISIBLE rather than GONE, so the hidden list keeps its space in the layout.
		if (visible) {
			membersLayout.setVisibility(View.VISIBLE);
		} else {
			membersLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 拨打用户电话
	 */
	public void dialPhone() {
		// Shows a toast when no user has been selected yet.
		if (currentUser == null) {
			Toast.makeText(this, R.string.duliankahao_no_num, Toast.LENGTH_LONG)
					.show();
		} else {
			String num = currentUser.getStumobile();
			Intent intent = new Intent();
			// ACTION_DIAL opens the dialler with the number filled in and leaves placing the call
			// to the user.
			intent.setAction(Intent.ACTION_DIAL);
			Uri data = Uri.parse("tel:" + num);
			intent.setData(data);
			this.startActivity(intent);

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lbs);
		initViews();
		initMap();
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
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the activity, so the list is reloaded and the selected user
		// requested again each time.
		mapView.onResume();
		// 获取用户列表
		ArrayList<PingAnTongUserTable> users = UserListLoader.getInstance()
				.loadUsers(this);
		// Only a non-empty list rebuilds markers and selects a user, but the adapter receives the
		// list even when it is null or empty.
		if (users != null && users.size() != 0) {
			// Markers are recreated on each resume, dropping items from before.
			userMarkers.clear();
			PingAnTongUserTable chosen = users.get(0);
			// 初始化userMarkers，准备更新数据
			for (PingAnTongUserTable u : users) {
				// Each item starts without a point until updateUserMarker sets one.
				UserOverlayItem ui = new UserOverlayItem(null);
				userMarkers.put(u.getCardid(), ui);
				// A later match overwrites an earlier one, so with duplicate stuCodes the last
				// match wins; with none, users.get(0) stays chosen.
				if (UserSession.currentStuCode().equals(u.getStuCode()))
					chosen = u;// 选中用户
			}
			showUser(chosen);// 显示选中用户，没有时显示第一个
			hasLoaded = true;
		}
		if (memberAdapter != null) {
			memberAdapter.setData(users);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
		// 取消正在执行的请求
		if (pendingRequest != null) {
			// Cancelling stops a result arriving while the activity is stopped; the location
			// client is stopped after it.
			RequestManager.cancelRequest(pendingRequest);
			pendingRequest = null;
		}
		// 停止定位客户端
		locationClient.stop();
	}
}
