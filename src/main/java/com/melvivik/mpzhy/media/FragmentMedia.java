/*
 * Shows one channel's media in a pull list, with a switch between all media and the ones the user
 * follows. Pages are fetched by offset through the shared MainServer: onStart loads from 0,
 * pull-to-refresh reloads from 0, and load-more asks from the current row count. Each successful
 * response parses the provider array into mediaList, replacing it when the offset was 0 and
 * appending otherwise. It then rebuilds myMediaList from entries whose payattention is "1". Both
 * adapters wrap these two lists in place and share the one list view, and the buttons swap which
 * adapter it shows.
 */
package com.melvivik.mpzhy.media;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.account.LoginActivity;
import com.melvivik.mpzhy.net.MainServer;
import com.melvivik.mpzhy.net.MainServerListener;
import com.melvivik.mpzhy.net.entity.MediaObject;
import com.melvivik.mpzhy.unit.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint check for fragments without a no-argument constructor; the channel id
 * arrives only through the constructor.
 */
@SuppressLint("ValidFragment")
public class FragmentMedia extends Fragment implements View.OnClickListener{

		/** 可滚动的列表视图 */
		AbPullListView listView;
		
		//全部媒体列表容器
		MediaListAdapter adapter;
		
		//我关注媒体列表容器
		MediaListAdapter myAdapter;
		
		Button allButton;
		
		Button myButton;
		/** 全局上下文 */
		private MediaActivity mActivity = null;

		/** 起始位置 */
		private int iCur = 0;
		
		private String channelId = null; 
		
		/**
		 * Both lists are cleared and refilled in place, never reassigned, because the adapters
		 * hold these same objects.
		 */
		private List<MediaObject> mediaList = new ArrayList<MediaObject>();
		
		private List<MediaObject> myMediaList = new ArrayList<MediaObject>();
		
		public FragmentMedia(String channelId){
			this.channelId = channelId;
		}
		
		/**
		 * Both flags are set before a refresh or load-more and cleared when a non-empty page
		 * arrives. ifLoadMore starts true, so the first non-empty page also calls stopLoadMore.
		 */
		Boolean ifRefresh = false;
		Boolean ifLoadMore = true;
		
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			mActivity = (MediaActivity) this.getActivity();
			View view = inflater.inflate(R.layout.media_list, null);
			listView = (AbPullListView) view.findViewById(R.id.mListView);
			// A recreated view starts from an empty list before the first load in onStart fills
			// it.
			mediaList.clear();
			
			adapter = new MediaListAdapter(this,mActivity, mediaList, listView);
			myAdapter = new MediaListAdapter(this,mActivity, myMediaList, listView);
			listView.setAdapter(adapter);
			
			allButton = (Button)view.findViewById(R.id.all);
			allButton.setOnClickListener(this);
			
			allButton.setTextColor(Color.rgb(0, 0, 255));
			
			myButton = (Button)view.findViewById(R.id.my);
			myButton.setOnClickListener(this);
			
			return view;
		}

		@Override
		public void onStart() {
			super.onStart();
			//设置滚动监听
			listView.setAbOnListViewListener(new AbOnListViewListener() {

				//刷新
				@Override
				public void onRefresh() {
					ifRefresh=true;
					getData(0);
				}

				//加载更多
				@Override
				public void onLoadMore() {
					ifLoadMore=true;
					// The offset is the number of rows already loaded; with 20 rows, the next
					// request starts at 20.
					iCur = mediaList.size();
					getData(iCur);
				}
			});
         	//第一次加载显示
			getData(0);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}

		
		/**
		 * Sends the stored user id and user name when logged in, and null for both otherwise. The
		 * filter passed on is always "0".
		 */
		private void getData(int cur){
			Settings settings = new Settings(mActivity);
			boolean isLogin = settings.getIsLogin();
			if(isLogin){
				String id = settings.getUserId();
				String phone = settings.getUserName();
				getMediaList("0",id,phone,cur);
			}else{
				getMediaList("0",null,null,cur);
			}
		}
		
		private void getMediaList(String filter,String userId,String userPhone,int cur){
			MainServer server = MainServer.getInstance();
			MainServerListener mainServerListener = new MainServerListener() {
				@Override
				public void requestSuccess(String s) {
					try
					{
						// Refresh is stopped on every successful response before parsing,
						// including when the page turns out empty.
						listView.stopRefresh();
						JSONObject jsonObject = new JSONObject(s);
						if (jsonObject != null)
						{
							JSONArray array = jsonObject.getJSONArray("provider");
							// An empty provider array leaves both lists unchanged. A missing one
							// throws JSONException, which is caught below.
							if(array!=null&&array.length() > 0){
								//只加载新数据
								if(ifRefresh){
									ifRefresh = false;
								}
								// A page from offset 0 (first load, refresh, restart) replaces the rows.
								if(cur == 0){
									mediaList.clear();
								}
								if(ifLoadMore){
									ifLoadMore = false;
									listView.stopLoadMore();
								}
								for (int i = 0; i < array.length(); i++)
								{
									JSONObject obj = array.getJSONObject(i);
									MediaObject mediaObject = new MediaObject();
									mediaObject.fromJson(obj);
									mediaList.add(mediaObject);
								}
								adapter.notifyDataSetChanged();
								//同时修改我的列表，payattention = 1 说明已经关注过，关注过的即是我的媒体
								myMediaList.clear();
								for(int i=0;i<mediaList.size();i++){
									MediaObject mediaObject = mediaList.get(i);
									if(mediaObject.payattention.equals("1"))
										myMediaList.add(mediaObject);
								}
								myAdapter.notifyDataSetChanged();
							}
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						listView.stopRefresh();
					}
				}

				@Override
				public void requestFailure(String s) {
					//提示
					System.out.println(s);
					listView.stopRefresh();
				}
			};
			// The listener is set on the shared server before the request that it handles is
			// issued.
			server.setListener(mainServerListener);
			server.getMediaList(this.channelId,filter,userId,userPhone,cur);
		}
		
		/**
		 * 0 means the all-media adapter is shown and 1 the followed one. It starts at 0 to match
		 * the adapter set in onCreateView.
		 */
		private int currentSelected = 0;
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.all://全部
				
				if(currentSelected!=0){
					currentSelected = 0;
					myButton.setTextColor(Color.rgb(0, 0, 0));
					allButton.setTextColor(Color.rgb(0, 0, 255));
					listView.setAdapter(adapter);
				}
				break;
			case R.id.my://我关注的
				
				// Switching to the followed list needs a login. Without one, the login screen
				// opens and the selection stays as it was.
				if(currentSelected!=1){
					boolean isLogin = mActivity.settings.getIsLogin();
					if(isLogin){
						currentSelected = 1;
						myButton.setTextColor(Color.rgb(0, 0, 255));
						allButton.setTextColor(Color.rgb(0, 0, 0));
						listView.setAdapter(myAdapter);
					}else{
						Intent intent = new Intent(mActivity,LoginActivity.class);
						mActivity.startActivity(intent);
					}
				}
				
				
				break;
			}
		}
		
		/**
		 * Reloads from offset 0, replacing the current rows, for callers outside the fragment.
		 */
		public void selfRefresh(){
			ifRefresh=true;
			getData(0);
		}
	
}
