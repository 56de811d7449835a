// Stand-in for the Baidu search SDK's GeoCoder: reverse lookups are answered by Android's own
// android.location.Geocoder (context from SDKInitializer.initialize). The lookup and the answer
// run on the main looper: NO_ERROR with the first address line, else RESULT_NOT_FOUND.
package com.baidu.mapapi.search.geocode;

import java.util.List;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				listener.onGetReverseGeoCodeResult(lookUp(option.location));
			}
		});
		return true;
	}

	/** Releases the coder: lookups still waiting are dropped. */
	public void destroy() {
		handler.removeCallbacksAndMessages(null);
	}

	private ReverseGeoCodeResult lookUp(LatLng point) {
		try {
			List<Address> list = new Geocoder(SDKInitializer.getContext())
					.getFromLocation(point.latitude, point.longitude, 1);
			if (list != null && !list.isEmpty() && list.get(0).getMaxAddressLineIndex() >= 0) {
				return new ReverseGeoCodeResult(ERRORNO.NO_ERROR, list.get(0).getAddressLine(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ReverseGeoCodeResult(ERRORNO.RESULT_NOT_FOUND, null);
	}
}
