// Stand-in for the Baidu location SDK's LocationClient: while started, every scan span it takes the
// newest last-known fix of Android's LocationManager (GPS and network providers) and hands it to
// the registered listener on the main looper. No fix, no call.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BDLocationListener listener;
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {

		@Override
		public void run() {
			deliver();
			if (started) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(scan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	/** Asks for one extra fix now (delivered on the main looper). */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				deliver();
			}
		});
		return 0;
	}

	private void deliver() {
		Location fix = lastKnown(LocationManager.GPS_PROVIDER);
		Location network = lastKnown(LocationManager.NETWORK_PROVIDER);
		if (fix == null || (network != null && network.getTime() > fix.getTime())) {
			fix = network;
		}
		if (!started || fix == null) {
			return;
		}
		BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude());
		listener.onReceiveLocation(location);
	}

	private Location lastKnown(String provider) {
		try {
			LocationManager manager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			return manager.getLastKnownLocation(provider);
		} catch (RuntimeException e) {
			// No permission or no such provider.
			return null;
		}
	}
}
