/*
 * Shows one reader's place on a map: the title gets the location extra, and the map is centred on
 * and marked at the parsed coordinates. The MapView's lifecycle calls are forwarded from this
 * activity's own.
 */
package com.melvivik.mpzhy.map;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.melvivik.mpzhy.AbsActivity;
import com.melvivik.mpzhy.R;

/**
 * 在地图上显示读者的位置：extras "lat"、"lon"为经纬度字符串，"location"为地名
 */
public class MapActivity extends AbsActivity {

	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		String location = getIntent().getStringExtra("location");
		((TextView) findViewById(R.id.title)).setText(location);

		mMapView = (MapView) findViewById(R.id.bmapView);
		try {
			// Double.parseDouble throws NullPointerException for a missing extra and
			// NumberFormatException for text such as "abc"; either skips both the centring and the
			// marker.
			LatLng point = new LatLng(Double.parseDouble(getIntent().getStringExtra("lat")),
					Double.parseDouble(getIntent().getStringExtra("lon")));
			mMapView.setCenter(point);
			mMapView.addMarker(point, location);
		} catch (NullPointerException | NumberFormatException e) {
			// A reader without coordinates (missing or not a number) gets no marker.
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
}
