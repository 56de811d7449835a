/*
 * Shows nearby readers in a pull list with refresh and load-more, paging by offset.
 * getNearReadList installs a listener on the shared MainServer, then calls getNearReaders with the
 * user id and the coordinates read from Settings in onCreate. The reply appends NearReaderObjects
 * to list, which the adapter holds by reference. The ifRefresh and ifLoadmore flags carry which
 * gesture started the request into the callback, where they decide whether to clear the list and
 * which pull indicator to stop.
 */
package com.melvivik.mpzhy.discover;

import android.os.Bundle;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.melvivik.mpzhy.AbsActivity;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.net.MainServer;
import com.melvivik.mpzhy.net.MainServerListener;
import com.melvivik.mpzhy.net.entity.NearReaderObject;
import com.melvivik.mpzhy.unit.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearReaderListActivity extends AbsActivity {

	AbPullListView listView;
	NearReaderListAdapter adapter;
	Settings settings;
	MainServer server;
	
	String uid;
	String longtitude;
	String latitude;
	
	/**
	 * Offset for the next load-more request; after each non-empty reply it equals the number of
	 * rows held.
	 */
	int begin = 0;
	List<NearReaderObject> list = new ArrayList<NearReaderObject>();
	
	boolean ifRefresh = false;
	boolean ifLoadmore = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near_reader);
		
		listView = (AbPullListView)findViewById(R.id.ListView);
		listView.setDivider(getResources().getDrawable(R.drawable.line_h_front));
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		
		adapter = new NearReaderListAdapter(list, this);
		listView.setAdapter(adapter);
		
		listView.setAbOnListViewListener(new AbOnListViewListener() {
			
			@Override
			public void onRefresh() {
				// Refresh always asks from offset 0 and flags the reply to clear the old rows
				// before adding new ones.
				ifRefresh = true;
				
				getNearReadList(0);
			}
			
			@Override
			public void onLoadMore() {
				ifLoadmore = true;
				getNearReadList(begin);
			}
		});
		
		settings = new Settings(this);
		uid = settings.getUserId();
		longtitude = settings.getValue("longtitude");
		latitude = settings.getValue("latitude");
		
		server = MainServer.getInstance();
		getNearReadList(begin);
	}
	
	private void getNearReadList(int from){
		
		server.setListener(new MainServerListener() {
			
			@Override
			public void requestSuccess(String data) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					if (jsonObject.has("result") && jsonObject.getString("result").equals("1001")) {
						JSONArray array = jsonObject.getJSONArray("nearbyresult");
						
						// An empty or missing array returns before clearing or appending, but the
						// finally block still stops the pull indicators.
						if(array == null || array.length()<=0) {
							return;
						}
						
						if(ifRefresh){
							list.clear();
						}
						
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.getJSONObject(i);
							NearReaderObject nearReader = new NearReaderObject();
							nearReader.fromJson(json);
							list.add(nearReader);
						}
						
						//设置从几开始
						begin = list.size();
						
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// This block runs on parse errors and early returns too, so a started refresh
					// or load-more is stopped after every successful response.
					if(ifRefresh) {
						ifRefresh = false;
						listView.stopRefresh();
					}
					
					if(ifLoadmore) {
						ifLoadmore = false;
						listView.stopLoadMore();
					}
				}
			}
			
			@Override
			public void requestFailure(String status) {
				// On failure the list is left as it is; only the flags are reset and the
				// indicators stopped.
				System.out.println(status);
				if(ifRefresh) {
					ifRefresh = false;
					listView.stopRefresh();
				}
				
				if(ifLoadmore) {
					ifLoadmore = false;
					listView.stopLoadMore();
				}
			}
		});
		
		server.getNearReaders(uid,longtitude,latitude, from);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		title.setText("附近的读者");
	}
	
	

}
