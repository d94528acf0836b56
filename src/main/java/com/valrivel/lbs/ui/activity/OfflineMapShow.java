/*
 * Shows one city's map, centred on coordinates passed as Intent extras at zoom 12, with the city
 * name as the title and a back button that finishes the activity. Each lifecycle callback,
 * including saving and restoring state, is forwarded to the MapView.
 */
package com.valrivel.lbs.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.obteria.macyandlarry.R;

/**
 * 传入城市坐标，显示该城市地图
 * 
 */
public class OfflineMapShow extends Activity {
	private MapView mapView = null;
	private MapController controller = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offlinemap_show);
		
		//返回按钮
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

		//地图初始定位
		mapView = (MapView) findViewById(R.id.mapView);
		controller = mapView.getController();
		controller.enableClick(true);
		controller.setZoom(12);
		GeoPoint Center = null;
		Intent intent = getIntent();
		// Both "x" and "y" must be present; otherwise no centre point is built and the title keeps
		// its layout text.
		if (intent.hasExtra("x") && intent.hasExtra("y")) {
			Bundle bundle = intent.getExtras();
			String city = bundle.getString("city_name");
			// GeoPoint takes latitude first, so "y" is the latitude and "x" the longitude. Both
			// are integers in the microdegree form GeoPoint uses.
			Center = new GeoPoint((int)bundle.getInt("y"), (int)bundle.getInt("x"));
			((TextView) findViewById(R.id.title)).setText(city);
		}
		controller.setCenter(Center);
	}

	@Override
	protected void onDestroy() {
		mapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mapView.onRestoreInstanceState(savedInstanceState);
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
}
