// Stand-in for the Baidu map SDK's SDKInitializer: keeps the application context, which the
// GeoCoder stand-in needs for android.location.Geocoder.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context sContext;

	public static void initialize(Context context) {
		sContext = context.getApplicationContext();
	}

	/** The context given to initialize, or null before it was called. */
	public static Context getContext() {
		return sContext;
	}
}
