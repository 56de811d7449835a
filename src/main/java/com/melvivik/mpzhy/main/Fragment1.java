/*
 * Shows one channel's feed as a pull-to-refresh expandable list, with entries as groups and their
 * messages as children, under a header carousel of hot messages. Every request goes through the
 * shared MainServer instance, which holds one listener at a time, so each request method installs
 * its own callback just before it sends. On view creation the hot news is fetched first, and its
 * callback posts message 1 to myHandler, which then loads the first content page. Refresh and
 * load-more reuse requestContentList, with ifRefresh and ifLoadMore telling the callback which
 * spinner to stop and whether to clear the list.
 */
package com.melvivik.mpzhy.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.listener.AbOnItemClickListener;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullExpandableListView;
import com.ab.view.sliding.AbSlidingPlayView;
import com.melvivik.mpzhy.MainActivity;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.media.MediaDetailActivity;
import com.melvivik.mpzhy.net.MainServer;
import com.melvivik.mpzhy.net.MainServerListener;
import com.melvivik.mpzhy.net.entity.InfoObject;
import com.melvivik.mpzhy.net.entity.MediaObject;
import com.melvivik.mpzhy.net.entity.MessageObject;
import com.torletia.android.WebContainerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class Fragment1 extends Fragment {

	private Activity mActivity = null;
	private AbPullExpandableListView expandableListView;
	private MainInfoListExpandableAdapter expandableAdapter;

	MainActivity mainActivity;

	/**
	 * Paging cursor passed by load-more; each applied content reply overwrites it, ending on the
	 * infoid of the last entry parsed.
	 */
	private String currentId = "48609";
	private ArrayList<InfoObject> infoList;
	/**
	 * Starts true so the first load, triggered through myHandler, clears infoList and stops the
	 * header spinner just as a manual refresh would.
	 */
	Boolean ifRefresh = true;
	Boolean ifLoadMore = false;
	String channelId = null;
	
	//热点新闻
	LayoutInflater mInflater;
	ImageView hot_icon;
	TextView hot_title;
	MediaObject hotMediaObject = new MediaObject();
	/**
	 * Carousel clicks index this list by position, so its order must match the order pages are
	 * added to hotPlayView.
	 */
	List<MessageObject> hotMessages = new ArrayList<MessageObject>();
	AbSlidingPlayView hotPlayView;
	
	/**
	 * Message 1 starts the content list request. The hot-news callback posts it when it finishes,
	 * so that request installs its own listener on the shared MainServer instance only after the
	 * previous one has completed.
	 */
	Handler myHandler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 1:
				requestContentList(channelId, MainServer.direction1, currentId);
				break;
			}
		}
	};
	
	//Photo waiting
	RelativeLayout maskLayout;
	private AnimationDrawable animationDrawable = null;

	/**
	 * With this constructor the activity is taken from getActivity() in onCreateView.
	 */
	public Fragment1(String channelid) {
		this.channelId = channelid;
	}
	
	public Fragment1(String channelid, Activity activity) {
		this.channelId = channelid;
		mActivity = activity;
	}


	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mActivity == null) {
            mActivity = getActivity();
        }
		
		// The host must be a MainActivity, because its image downloader fills the hot icon and the
		// carousel pictures.
		mainActivity = (MainActivity) mActivity;

		// The mask and its looping animation stay up until the first content reply, success or
		// failure, hides them and nulls both references so later replies skip that step.
		View view = inflater.inflate(R.layout.pull_expaded_list, null);
		maskLayout = (RelativeLayout) view.findViewById(R.id.maskLayout);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
		imageView.setImageResource(R.anim.loading_animation);
		animationDrawable = (AnimationDrawable) imageView.getDrawable();
		if (animationDrawable!=null) {
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		}

		infoList = new ArrayList<InfoObject>();
		
		expandableListView = (AbPullExpandableListView) view.findViewById(R.id.mExpadedListView);
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Opens the detail screen for the tapped entry; returning true consumes the click,
				// so the default expand and collapse handling does not run and groups stay as
				// expanded after loading.
				Intent intent = new Intent(mainActivity, MediaDetailActivity.class);
				intent.putExtra("media", infoList.get(groupPosition).mediaObject);
				startActivity(intent);
				return true;
			}
		});
		
		expandableListView.setPullLoadEnable(true);
		expandableListView.setPullRefreshEnable(true);
		expandableListView.getHeaderView().setHeaderProgressBarDrawable(this.getResources()
				.getDrawable(R.drawable.progress_circular));
		expandableListView.getFooterView().setFooterProgressBarDrawable(this.getResources()
				.getDrawable(R.drawable.progress_circular));
		
		expandableAdapter = new MainInfoListExpandableAdapter(
				mActivity, 
				infoList);
		
		expandableListView.setAdapter(expandableAdapter);
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Opens the message in the web container together with its parent entry's media;
				// returning false leaves the list's default child handling in place.
				MessageObject msgObject = infoList.get(groupPosition).msglist.get(childPosition);
				
				Intent intent = new Intent(mActivity, WebContainerActivity.class);
				intent.putExtra("media", infoList.get(groupPosition).mediaObject);
				intent.putExtra("msgObject", msgObject);
				mActivity.startActivity(intent);
				return false;
			}
		});
		
		//热点区
		mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View hotView = mInflater.inflate(R.layout.hot_layout, null);
		hot_icon = (ImageView) hotView.findViewById(R.id.imageView1);
		hot_title = (TextView) hotView.findViewById(R.id.textView1);
		hotPlayView = (AbSlidingPlayView)hotView.findViewById(R.id.hotPlayView);
		hotPlayView.setOnItemClickListener(new AbOnItemClickListener(){
			public void onClick(int position) {
				// The carousel position indexes hotMessages directly.
				MessageObject msgObject = hotMessages.get(position);
				Intent intent = new Intent(mActivity, WebContainerActivity.class);
				intent.putExtra("msgObject", msgObject);
				mActivity.startActivity(intent);
			}
		});
		// Added as a list header so the hot area scrolls with the feed.
		expandableListView.addHeaderView(hotView);
		
		//请求接口
		requestHotNews();

		return view;
	}


	public void onStart() {
		super.onStart();
		// Installed here, after onCreateView has built the list view. Refresh sends a fixed start
		// id held in a local variable and leaves the field cursor alone; load-more sends the field
		// cursor with direction2.
		expandableListView.setAbOnListViewListener(new AbOnListViewListener(){
			@Override
			public void onRefresh() {
				ifRefresh = true;
				String currentId = "48609";
				requestContentList(channelId, MainServer.direction1, currentId);
			}
			@Override
			public void onLoadMore() {
				ifLoadMore = true;
				requestContentList(channelId, MainServer.direction2, currentId);
			}
			
		});
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public void onResume() {
		// The carousel plays only while the fragment is resumed; onPause stops it.
		hotPlayView.startPlay();
		// On the first resume infoList may still be empty, so an empty id list is sent.
		queryCommentCounts();//统计消息后面的评论条数
		super.onResume();
	}

	@Override
	public void onPause() {
		hotPlayView.stopPlay();
		super.onPause();
	}

	/**
	 * Replaces the singleton's listener and then sends the request. A failure only stops whichever
	 * spinner is active and hides the mask, leaving the list unchanged.
	 */
	private void requestContentList(String channelId, String direction, String fromInfoId) {
		MainServer server = MainServer.getInstance();
		server.setListener(new MainServerListener() {			
			public void requestFailure(String err) {
				if (ifRefresh) {
					ifRefresh = false;
					expandableListView.stopRefresh();
				}
				if (ifLoadMore) {
					ifLoadMore = false;
					expandableListView.stopLoadMore();
				}
				if (maskLayout!=null) {
					animationDrawable.stop();
					animationDrawable = null;
					maskLayout.setVisibility(View.GONE);
					maskLayout = null;
				}					
			}

			@Override
			public void requestSuccess(String body) {
				try {
					JSONObject json = new JSONObject(body);
					String result = json.getString("result");
					// Only a result equal to MainServer.result1 is applied; any other result still
					// hides the mask but leaves the list and both spinners as they are.
					if (result.equals(MainServer.result1)) {
						if (ifRefresh) {
							ifRefresh = false;
							expandableListView.stopRefresh();
							// A refresh replaces the list by clearing it before the new page is
							// appended; load-more keeps the existing entries and appends to them.
							infoList.clear();

						}
						
						if (ifLoadMore) {
							ifLoadMore = false;
							expandableListView.stopLoadMore();
						}

						// The cursor takes nextinfoid and is then overwritten by each entry: with
						// entries whose infoids are a, b and c it ends as c, and with an empty
						// array it stays at nextinfoid.
						currentId = json.getString("nextinfoid");
						
						JSONArray jsonArray = json.getJSONArray("infomsg");
						for (int i = 0; i < jsonArray.length(); i++) {
							json = jsonArray.getJSONObject(i);
							InfoObject infoObject = new InfoObject();
							infoObject.fromJson(json);
							currentId = infoObject.infoid;
							infoList.add(infoObject);
						}
						
						expandableAdapter.notifyDataSetChanged();
						//展开所有
						for (int j = 0; j < infoList.size(); j++) {
							expandableListView.expandGroup(j);
						}

					}
				} catch (JSONException e) {
					// On a parse error, entries already added stay in the list, and the mask is
					// still hidden below.
					e.printStackTrace();
				}
				//Photo waiting
				if (maskLayout!=null) {
					animationDrawable.stop();
					animationDrawable = null;
					maskLayout.setVisibility(View.GONE);
					maskLayout = null;
				}
			}
		});
		
		server.infoList(channelId, direction, fromInfoId);
	}
	
	/**
	 * Fetches the channel's hot item; the mask stays up until the content request that follows.
	 */
	private void requestHotNews(){
		MainServer server = MainServer.getInstance();
		server.setListener(new MainServerListener() {			
			public void requestFailure(String err) {
				System.out.println(err);
				// The content list loads without the hot news too.
				myHandler.sendEmptyMessage(1);
			}

			@Override
			public void requestSuccess(String body) {
				try {
					JSONObject json = new JSONObject(body);
					String result = "";
					if (json.has("result")) {
						result = json.getString("result");
						// Only result "1001" fills the hot area; any other result goes straight to
						// the handoff below.
						if (result.equals("1001") ) {
							JSONObject infoMsgObject = json.getJSONObject("infomsg");
							if (infoMsgObject!=null) {
								JSONObject providerObject = infoMsgObject.getJSONObject("provider");
								// The provider object supplies the header title and icon.
								hotMediaObject.fromJson(providerObject);
								hot_title.setText(hotMediaObject.nickname);
								mainActivity.mAbImageDownloader1.display(hot_icon, hotMediaObject.headurl);
								JSONArray msgArray = infoMsgObject.getJSONArray("msglist");
								if (msgArray!=null) {
									hotMessages.clear();
									for (int i = 0; i < msgArray.length(); i++) {
										JSONObject msgObject = msgArray.getJSONObject(i);
										MessageObject messageObject = new MessageObject();
										messageObject.fromJson(msgObject);
										// hotMessages holds only this reply's messages.
										hotMessages.add(messageObject);
									}
								}
								//生成动画
								for (MessageObject messageObject : hotMessages) {
									//实例化列表的每一项
									View mPlayView=mInflater.inflate(R.layout.play_view_item, null);

									//下载图片
									ImageView mPlayImage=(ImageView)mPlayView.findViewById(R.id.mPlayImage);
									mainActivity.mAbImageDownloader1.display(mPlayImage, messageObject.orgimgurl);
									//设置文字
									TextView mPlayText=(TextView)mPlayView.findViewById(R.id.mPlayText);
									mPlayText.setText(messageObject.title);
									//添加到图片滚动播放控件里
									hotPlayView.addView(mPlayView); 
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				//进行下个请求
				myHandler.sendEmptyMessage(1);
			}
		});
		server.getHotNews(channelId, "0", null);
	}

	//query the discuss counts
	private void queryCommentCounts(){
		List<String> messageIds = new ArrayList<String>();
		for (InfoObject infoObject : infoList) {
			for (MessageObject messageObject : infoObject.msglist) {
				messageIds.add(messageObject.messageid);
			}
		}

		MainServer server = MainServer.getInstance();
		server.setListener(new MainServerListener() {			
			public void requestFailure(String err) {
				System.out.println(err);
			}

			@Override
			public void requestSuccess(String body) {
				try {
					JSONObject json = new JSONObject(body);
					String result = "";
					if (json.has("result")) {
						result = json.getString("result");
						if (result.equals("1001") ) {
							JSONArray commentCountArray = json.getJSONArray("commentcount");
							// An empty count array leaves the messages untouched and skips the
							// adapter refresh.
							if (commentCountArray.length() > 0) {

								for (int i = 0; i < commentCountArray.length(); i++) {
									JSONObject commentObject = commentCountArray.getJSONObject(i);
									String messageId = commentObject.getString("messageid");
									// Each returned id is searched across all entries; break
									// leaves only the current entry's inner loop, so the same id
									// in another entry is also updated.
									for (InfoObject infoObject : infoList) {
										for (MessageObject messageObject : infoObject.msglist) {
											if (messageObject.messageid.equals(messageId)) {
												// The count is stored as the string from the reply
												// and shown once the adapter is notified below.
												messageObject.discusscount = commentObject.getString("count");
												break;
											}
										}
									}
								}
								
								expandableAdapter.notifyDataSetChanged();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		server.getMsgCommentCountByMessageIdList(messageIds);
	}

}
