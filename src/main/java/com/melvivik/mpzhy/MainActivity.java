/*
 * Runs the reading tab. On first launch it derives a stable device token, asks the server for a
 * GUID, stores it and only then builds the views; on later launches it uses the stored GUID at
 * once. With a GUID it registers it as the push alias, builds 21 article tab fragments, starts
 * repeating location fixes and reverse-geocodes each fix into an address saved in Settings. It
 * also resends a logout still marked pending and checks whether the saved login is still valid.
 * Settings and the MainServer singleton carry state between these steps, and replies arrive
 * through listeners set just before each request.
 */
package com.melvivik.mpzhy;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ab.bitmap.AbImageDownloader;
import com.ab.view.sliding.AbSlidingTabView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.loopj.android.http.RequestParams;
import com.melvivik.mpzhy.main.FragmentArticle;
import com.melvivik.mpzhy.net.MainServer;
import com.melvivik.mpzhy.net.MainServerListener;
import com.melvivik.mpzhy.unit.AuthUtils;
import com.melvivik.mpzhy.unit.Settings;
import com.melvivik.mpzhy.view.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AbsSubActivity implements
		OnGetGeoCoderResultListener {

	/**
	 * Reverse-geocodes each location fix; this activity is its result listener, so addresses come
	 * back in onGetReverseGeoCodeResult.
	 */
	GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用

	// 定位相关声明
	private LocationClient locationClient;

	/**
	 * Coordinates of the latest fix, also saved to Settings as strings; 0 until the first fix
	 * arrives.
	 */
	private double lat = 0;
	private double lon = 0;
	/**
	 * Last reverse-geocoded address; set to null when a lookup fails.
	 */
	String address;
	/**
	 * Server-issued device id, read from Settings or received in requestDeviceCode; while it is
	 * null, initViews waits for the server's reply.
	 */
	private String guid;
	
	/**
	 * Image loader sized for full-width images, set up in initViews; null before that runs.
	 */
	public AbImageDownloader mAbImageDownloader1 = null;

	private Settings settings;
	
	private AbSlidingTabView mAbSlidingTabView;

	/**
	 * Result of registering the push alias: codes 0 and 6002 pass silently, and any other code
	 * only builds a message in a local variable.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs = "";
			switch (code) {
			case 0:
			case 6002:
				break;

			default:
				logs = "Failed with errorCode = " + code;
			}
		}

	};

	/**
	 * Created in initViews, so it stays null until a GUID has been obtained.
	 */
	public MyProgressDialog progressDialog;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	
		settings = new Settings(this);
		guid = settings.getGUId();
		
		JPushInterface.init(this.getApplicationContext());
		// With no stored GUID, the views are built only after the server answers
		// requestDeviceCode.
		if (guid == null) {
			requestDeviceCode();
		} else {
			JPushInterface.setAliasAndTags(getApplicationContext(), guid, null,
					mAliasCallback);
			// The server client is given the GUID before any of the requests that follow.
			MainServer server = MainServer.getInstance();
			server.initDeviceToken(guid);
			initViews();
			
			// A logout still marked pending from an earlier attempt is sent again. The mark is
			// cleared only when the server replies with result "true" and data.result "1", so a
			// failed attempt is retried on the next launch.
			if(settings.isLogouting()){
				settings.logLogouting(settings.getUserName(), true);
				server.setListener(new MainServerListener() {

					@Override
					public void requestSuccess(String str) {
						try {
							JSONObject json = new JSONObject(str);
							if (json != null) {
								if (json.getString("result").equals("true")) {
									JSONObject objData = json.getJSONObject("data");
									if (objData != null) {
										if (objData.getString("result").equals("1")) {
											MainActivity.this.settings.logLogouting("", false);
											MainActivity.this.settings.saveIfLogin(false);
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void requestFailure(String str) {
					}

				});

				// If building the auth parameters throws, the request is still sent, with null
				// params.
				RequestParams authParams = null;
				try {
					authParams = AuthUtils.authParams(this);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				server.logout(settings.getUserName(), settings.getAccesstoken(), authParams);
			}
			
			// Checks the saved session with the server; onCheckLogin handles the reply.
			if(settings.getIsLogin()){
				CheckLoginStatus();
			}
		}
		
	}

	/**
	 * Sends the saved user name and access token to the server and routes the raw reply to
	 * onCheckLogin; failures are ignored.
	 */
	private void CheckLoginStatus(){
		MainServer server = MainServer.getInstance();
		server.setListener(new MainServerListener() {
			
			@Override
			public void requestSuccess(String str) {
				System.out.println(str);
				onCheckLogin(str);
			}
			
			@Override
			public void requestFailure(String str) {}
		});
		
		settings = new Settings(this);
		
		RequestParams authParams = null;
		try {
			authParams = AuthUtils.authParams(this);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		server.checkLogin(settings.getUserName(), settings.getAccesstoken(), authParams);
	}
	
	/**
	 * Reads replies shaped {result, data:{result}}. A result of "true" with data.result "0" wipes
	 * the saved user name and login flag; any other top-level result shows the server's loginmsg
	 * as a toast. A missing key throws JSONException, which is printed and leaves Settings
	 * unchanged.
	 */
	private void onCheckLogin(String str){
		try {
			JSONObject json = new JSONObject(str);
			if (json != null) {
				if (json.getString("result").equals("true")) {
					JSONObject objData = json.getJSONObject("data");
					if (objData != null) {
						if (objData.getString("result").equals("0")) {
							settings = new Settings(this);
							settings.saveUserName("");
							settings.saveIfLogin(false);
						}
					}					
				}else{
					showToast(json.getString("loginmsg")+"");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	// 百度地图服务初始化
    private void initViews() {
    	// Called once a GUID exists, either from onCreate or from the device-code reply; sets up
    	// location, the image downloader and the 21 article tabs.
    	progressDialog = new MyProgressDialog(this, "");
    	
    	// 定位初始化
		locationClient = new LocationClient(getApplicationContext());

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setProdName("众阅见闻");
		// Requests a fix every 5000 ms, so the listener below runs again and again and overwrites
		// the saved coordinates and address each time.
		option.setScanSpan(5000);
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		locationClient.setLocOption(option);
		// The listener reads mSearch when a fix arrives, so it uses the GeoCoder created a few
		// lines below.
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					lat = location.getLatitude();
					// These Settings keys must match exactly, spelling included, wherever the
					// values are read back.
					settings.saveValue("latitude", "" + lat);
					lon = location.getLongitude();
					settings.saveValue("longtitude", "" + lon);

					LatLng ptCenter = new LatLng(lat, lon);
					mSearch.reverseGeoCode(new ReverseGeoCodeOption()
							.location(ptCenter));
				}
			}
		});
		locationClient.start();
		// Requests a fix right after starting instead of waiting for the scan interval.
		locationClient.requestLocation();

		// 地理检索初始化
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		
		
		this.mAbImageDownloader1 = new AbImageDownloader(this);
		this.mAbImageDownloader1.setWidth(diaplayWidth);
		// Height keeps a 7:5 width-to-height ratio using integer division; a width of 1080 gives
		// 5400 / 7 = 771.
		this.mAbImageDownloader1.setHeight(diaplayWidth * 5 / 7);
		this.mAbImageDownloader1.setType(1);
		this.mAbImageDownloader1.setLoadingImage(R.drawable.image_loading);
		this.mAbImageDownloader1.setErrorImage(R.drawable.image_error);
		this.mAbImageDownloader1.setNoImage(R.drawable.image_no);
    	
		//获取TabView对象
		mAbSlidingTabView = (AbSlidingTabView)findViewById(R.id.mAbSlidingTabView);
		// Keeps up to 5 pages on each side of the visible tab alive, so nearby tabs keep their
		// loaded lists when the user swipes back to them.
		mAbSlidingTabView.getViewPager().setOffscreenPageLimit(5);
		
		// Each fragment takes one MainServer category constant, and each of these 21 constants has
		// a matching title constant below.
		final FragmentArticle fragment1 = new FragmentArticle(MainServer.TUIJIAN,this);
	    final FragmentArticle fragment2 = new FragmentArticle(MainServer.ZONGHE,this);
	    final FragmentArticle fragment3 = new FragmentArticle(MainServer.REDIAN,this);
	    final FragmentArticle fragment4 = new FragmentArticle(MainServer.GAOXIAO,this);
	    final FragmentArticle fragment5 = new FragmentArticle(MainServer.JIANKANG,this);
	    final FragmentArticle fragment6 = new FragmentArticle(MainServer.GANGQING,this);
	    final FragmentArticle fragment7 = new FragmentArticle(MainServer.BAGUA,this);
	    final FragmentArticle fragment8 = new FragmentArticle(MainServer.SHENGHUO,this);
	    final FragmentArticle fragment9 = new FragmentArticle(MainServer.CAIJING,this);
	    final FragmentArticle fragment10 = new FragmentArticle(MainServer.QICHE,this);
	    final FragmentArticle fragment11 = new FragmentArticle(MainServer.KEJI,this);
	    final FragmentArticle fragment12 = new FragmentArticle(MainServer.SHISHANG,this);
	    final FragmentArticle fragment13 = new FragmentArticle(MainServer.YUER,this);
	    final FragmentArticle fragment14 = new FragmentArticle(MainServer.XINLING,this);
	    final FragmentArticle fragment15 = new FragmentArticle(MainServer.LVYOU,this);
	    final FragmentArticle fragment16 = new FragmentArticle(MainServer.ZHICHANG,this);
	    final FragmentArticle fragment17 = new FragmentArticle(MainServer.MEISHI,this);
	    final FragmentArticle fragment18 = new FragmentArticle(MainServer.WENHUA,this);
	    final FragmentArticle fragment19 = new FragmentArticle(MainServer.JIAOYU,this);
	    final FragmentArticle fragment20 = new FragmentArticle(MainServer.XINGZUO,this);
	    final FragmentArticle fragment21 = new FragmentArticle(MainServer.TIYU,this);

		//添加页卡视图
		final List<Fragment> mFragments = new ArrayList<Fragment>();
		mFragments.add(fragment1);
		mFragments.add(fragment2);
		mFragments.add(fragment3);
		mFragments.add(fragment4);
		mFragments.add(fragment5);
		mFragments.add(fragment6);
		mFragments.add(fragment7);
		mFragments.add(fragment8);
		mFragments.add(fragment9);
		mFragments.add(fragment10);
		mFragments.add(fragment11);
		mFragments.add(fragment12);
		mFragments.add(fragment13);
		mFragments.add(fragment14);
		mFragments.add(fragment15);
		mFragments.add(fragment16);
		mFragments.add(fragment17);
		mFragments.add(fragment18);
		mFragments.add(fragment19);
		mFragments.add(fragment20);
		mFragments.add(fragment21);
		 
		//添加页卡标题
		List<String> mTabTitles = new ArrayList<String>();
		// Same order as mFragments: the title at index n labels the fragment at index n, so adding
		// or moving a tab means changing both lists together.
		mTabTitles.add(MainServer.TUIJIAN_);
		mTabTitles.add(MainServer.ZONGHE_);
		mTabTitles.add(MainServer.REDIAN_);
		mTabTitles.add(MainServer.GAOXIAO_);
		mTabTitles.add(MainServer.JIANKANG_);
		mTabTitles.add(MainServer.GANGQING_);
		mTabTitles.add(MainServer.BAGUA_);
		mTabTitles.add(MainServer.SHENGHUO_);
		mTabTitles.add(MainServer.CAIJING_);
		mTabTitles.add(MainServer.QICHE_);
		mTabTitles.add(MainServer.KEJI_);
		mTabTitles.add(MainServer.SHISHANG_);
		mTabTitles.add(MainServer.YUER_);
		mTabTitles.add(MainServer.XINLING_);
		mTabTitles.add(MainServer.LVYOU_);
		mTabTitles.add(MainServer.ZHICHANG_);
		mTabTitles.add(MainServer.MEISHI_);
		mTabTitles.add(MainServer.WENHUA_);
		mTabTitles.add(MainServer.JIAOYU_);
		mTabTitles.add(MainServer.XINGZUO_);
		mTabTitles.add(MainServer.TIYU_);

		//设置tab的背景色
		mAbSlidingTabView.setTabTextColor(Color.BLACK);
		mAbSlidingTabView.setTabSelectColor(Color.rgb(30, 168, 131));
		mAbSlidingTabView.setTabBackgroundResource(R.drawable.tab_bg);
		mAbSlidingTabView.setTabLayoutBackgroundResource(R.drawable.slide_top);
		
		//绑定
		mAbSlidingTabView.addItemViews(mTabTitles, mFragments);
		
		//设置tab的间距 
		mAbSlidingTabView.setTabPadding(20, 8, 20, 8);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to the push library, which keeps its calls paired with this
		// activity's lifecycle.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	/** Fixes stop with the screen; initViews may never have run (no GUID yet). */
	@Override
	protected void onDestroy() {
		if (locationClient != null) {
			locationClient.stop();
			// mSearch is created in the same initViews run as locationClient, so it is non-null
			// here.
			mSearch.destroy();
		}
		super.onDestroy();
	}
	
	/**
	 * Builds a stable per-device UUID: a name-based UUID hashed from ANDROID_ID, or from the
	 * telephony device id when ANDROID_ID is null or the shared value, and the same input always
	 * yields the same UUID. A random UUID is used only when both ids are missing, and that one
	 * differs on every call.
	 */
	private String uniqueDeviceToken() {
		String androidId = android.provider.Settings.Secure.getString(
				this.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		UUID uuid = null;
		try {
			// 9774d56d682e549c is a known shared ANDROID_ID; fall back to the device id then
			if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
				uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
			} else {
				final String deviceId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
						.getDeviceId();
				uuid = deviceId != null ? UUID
						.nameUUIDFromBytes(deviceId.getBytes("utf8"))
						: UUID.randomUUID();
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this path is not expected; the checked exception is
			// rethrown unchecked.
			throw new RuntimeException(e);
		}
		return uuid.toString();
	}
	
	/**
	 * Gives the server client the local device token, then asks the server for a GUID, and every
	 * reply is shown as a toast. A reply with a "desc" key supplies the GUID, which is registered
	 * as the push alias, saved and then used to build the views. A reply without that key, or a
	 * failure, leaves the views unbuilt until the next launch.
	 */
	private void requestDeviceCode() {
		MainServer server = MainServer.getInstance();
		String deviceToken = this.uniqueDeviceToken();
		server.initDeviceToken(deviceToken);
		server.deviceToken(new MainServerListener() {

			@Override
			public void requestSuccess(String str) {
				MainActivity.this.showToast(str);
				if (str != null) {
					try {
						JSONObject jsonObject = new JSONObject(str);
						if (jsonObject != null) {
							if (jsonObject.has("desc")) {
								guid = jsonObject.getString("desc");
								JPushInterface.setAliasAndTags(
										getApplicationContext(), guid, null,
										mAliasCallback);
								MainActivity.this.settings.saveGUID(guid);
								initViews();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void requestFailure(String str) {
				MainActivity.this.showToast(str);
				System.out.println(str);
			}

		});
	}
	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A failed lookup yields null, which is not saved, so Settings keeps the last good
		// address.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			address = null;
		}else{
			address = result.getAddress();
		}
		if(address != null){
			settings.saveValue("location", address);
		}
	}
}
