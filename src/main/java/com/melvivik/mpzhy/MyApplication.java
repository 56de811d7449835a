/*
 * Initializes the Baidu map SDK when the application process starts, before any activity runs.
 */
package com.melvivik.mpzhy;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(getApplicationContext());
	}
}
