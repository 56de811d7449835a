/*
 * Shows one media account passed in by the "media" extra, with its message history. onCreate fills
 * the header and installs one listener on the shared MainServer. It then starts a chain of three
 * requests: message count, attention count, then the first page of messages. state says which
 * request the next response answers, and the handler sends each follow-up request after the
 * previous response has been shown. After that, the pull list's refresh and load-more send more
 * message-list requests, which arrive with state still at 3 and are merged into infoList, the list
 * the adapter draws from.
 */
package com.melvivik.mpzhy.media;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullExpandableListView;
import com.melvivik.mpzhy.AbsActivity;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.net.MainServer;
import com.melvivik.mpzhy.net.MainServerListener;
import com.melvivik.mpzhy.net.entity.InfoObject;
import com.melvivik.mpzhy.net.entity.MediaObject;
import com.melvivik.mpzhy.net.entity.MessageObject;
import com.torletia.android.WebContainerActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaDetailActivity extends AbsActivity {
	ImageView imageView;
	TextView title;
	TextView weixin;
	TextView des;
	TextView msg;
	TextView see;
	Button btnPayattension;
	MainServer mainServer;
	MainServerListener listener;
	/**
	 * Tells the shared listener how to read the next response: 1 is the message count, 2 the
	 * attention count and 3 a message-list page. Each get method sets it just before sending, so
	 * it must stay in step with the request in flight.
	 */
	int state = 1;
	MediaObject mediaObject = null;

	// Chains the requests: message count -> attention count -> message list
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getAttentionCount();
				break;
			case 2:
				getMsgList();
				break;
			}
		}
	};
	/**
	 * Cursors into the loaded groups: previewId is the top group's id and is sent on refresh, and
	 * currentId is the bottom group's id and is sent on load-more. Both start at "0", which the
	 * first page request sends.
	 */
	private String currentId = "0";
	private String previewId = "0";

	/** mediamsg **/
	AbPullExpandableListView mediaMsgListView;
	MsgListExpandableAdapter adapter;
	/**
	 * Set by the pull list callbacks and cleared when the response or failure arrives; they decide
	 * where new groups go and which pull indicator to stop.
	 */
	Boolean ifRefresh = false;
	Boolean ifLoadMore = false;
	private ArrayList<InfoObject> infoList = new ArrayList<InfoObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_detail);
		findViews();

		// The extra is the MediaObject that MediaListAdapter puts in when a row is tapped; when it
		// is null, no view is filled and no request is sent.
		mediaObject = (MediaObject) getIntent().getExtras().getSerializable(
				"media");
		if (mediaObject != null) {
			title.setText(mediaObject.nickname);
			weixin.setText("来自微信公众平台（微信号：" + mediaObject.wxno + ")");
			if (mediaObject.pdesc != null && mediaObject.pdesc.length() > 0) {
				des.setText(mediaObject.pdesc);
			} else {
				des.setText("暂无简介");
			}

			// ************** 加载图片 headurl ****************
			AbImageDownloader mAbImageDownloader = new AbImageDownloader(this);
			mAbImageDownloader.setWidth(70);
			mAbImageDownloader.setHeight(70);
			mAbImageDownloader.setType(1);
			mAbImageDownloader.setLoadingImage(R.drawable.image_loading);
			mAbImageDownloader.setErrorImage(R.drawable.image_error);
			mAbImageDownloader.setNoImage(R.drawable.image_no);
			mAbImageDownloader.display(imageView, mediaObject.headurl);

			mainServer = MainServer.getInstance();
			// MainServer is a singleton, so this replaces any listener set earlier, including the
			// one MediaListAdapter sets for follow actions. A request's response goes to the
			// listener set last, so refresh and load-more set this one again.
			mainServer.setListener(listener = new MainServerListener() {

				@Override
				public void requestSuccess(String json) {
					System.out.println(json);
					try {
						JSONObject jObject = new JSONObject(json);
						String count;
						if (state == 1) {
							count = jObject.getString("description");
							msg.setText("文章数量(" + count + ")");
							// The next request goes through the handler, so it is sent after this
							// response has been handled.
							handler.sendEmptyMessage(1);
						} else if (state == 2) {
							count = jObject.getString("description");
							see.setText("关注数量(" + count + ")");
							handler.sendEmptyMessage(2);

						} else { // 获取消息列表成功
							// A refresh's newer groups go on top, others after the existing ones.
							int at = ifRefresh ? 0 : infoList.size();
							if (ifRefresh) {
								ifRefresh = false;
								mediaMsgListView.stopRefresh();
							}

							if (ifLoadMore) {
								ifLoadMore = false;
								mediaMsgListView.stopLoadMore();
							}

							JSONArray jsonArray = jObject
									.getJSONArray("infomsg");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								InfoObject infoObject = new InfoObject();
								infoObject.fromJson(object);
								infoList.add(at++, infoObject);
							}

							// Both cursors are recomputed from the merged list, so in the example
							// previewId becomes X and currentId stays C. An empty response on an
							// empty list leaves both unchanged.
							if (!infoList.isEmpty()) {
								previewId = infoList.get(0).infoid;
								currentId = infoList.get(infoList.size() - 1).infoid;
							}
							adapter.notifyDataSetChanged();
							// Every group is expanded so its messages show without a tap,
							// including groups that were already on screen.
							for (int i = 0; i < infoList.size(); i++) {
								mediaMsgListView.expandGroup(i);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void requestFailure(String json) {
					System.out.println(json);
					if (ifRefresh) {
						ifRefresh = false;
						mediaMsgListView.stopRefresh();
						// The refresh reset the load-more cursor; it goes back to the last loaded group.
						if (!infoList.isEmpty()) {
							currentId = infoList.get(infoList.size() - 1).infoid;
						}
					}
					if (ifLoadMore) {
						ifLoadMore = false;
						mediaMsgListView.stopLoadMore();
					}
				}
			});

			getMsgCount();
		}
	}

	private void getMsgCount() {
		state = 1;
		mainServer.getMediaMsgCount(mediaObject.providerid);
	}

	private void getAttentionCount() {
		state = 2;
		mainServer.getMediaAttention(mediaObject.providerid, "1");
	}

	private void getMsgList() {
		state = 3;
		mainServer.getMediaMsgList(mediaObject.providerid,
				MainServer.direction1, currentId);
	}

	private void findViews() {
		imageView = (ImageView) findViewById(R.id.imageView1);
		title = (TextView) findViewById(R.id.textView1);
		weixin = (TextView) findViewById(R.id.textView2);
		des = (TextView) findViewById(R.id.textView3);
		msg = (TextView) findViewById(R.id.textView4);
		see = (TextView) findViewById(R.id.textView5);
		btnPayattension = (Button) findViewById(R.id.button1);
		btnPayattension.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		mediaMsgListView = (AbPullExpandableListView) findViewById(R.id.mediaListView);

		mediaMsgListView.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
			public void onRefresh() {
				ifRefresh = true;
				// currentId is reset while the refresh is in flight; the success branch sets it
				// again from the merged list, and requestFailure restores it.
				currentId = "0";
				// Refresh sends previewId with direction1, the same direction the first page used
				// with currentId "0".
				mainServer.setListener(listener);
				mainServer.getMediaMsgList(mediaObject.providerid,
						MainServer.direction1, previewId);
			}

			@Override
			public void onLoadMore() {
				ifLoadMore = true;
				mainServer.setListener(listener);
				mainServer.getMediaMsgList(mediaObject.providerid,
						MainServer.direction2, currentId);
			}
		});

		adapter = new MsgListExpandableAdapter(this, infoList);
		mediaMsgListView.setAdapter(adapter);

		mediaMsgListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// groupPosition and childPosition index infoList and its msglist directly, which
				// are the same lists the adapter draws. The tapped message goes to
				// WebContainerActivity as the "msgObject" extra.
				MessageObject object = infoList.get(groupPosition).msglist.get(childPosition);
				Intent intent = new Intent(MediaDetailActivity.this,
						WebContainerActivity.class);
				intent.putExtra("msgObject", object);
				startActivity(intent);
				return false;
			}
		});
	}

	public void addClick(View v) {
		showToast("click add");
	}

}
