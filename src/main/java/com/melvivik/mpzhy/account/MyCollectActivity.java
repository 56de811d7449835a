/*
 * Lists the user's bookmarks in a pull-to-refresh expandable list. onCreate wires the adapter to a
 * list shared with this activity and calls getList. getList asks the main server for the bookmarks
 * of the stored user name, appends each parsed CollectObject, then refreshes the adapter.
 * Pull-down and load-more do not fetch again; they only post a message that makes the handler
 * redraw the adapter, then end the pull animation.
 */
package com.melvivik.mpzhy.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullExpandableListView;
import com.melvivik.mpzhy.AbsActivity;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.net.MainServer;
import com.melvivik.mpzhy.net.MainServerListener;
import com.melvivik.mpzhy.net.entity.CollectObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectActivity extends AbsActivity {

	private AbPullExpandableListView listView;
	private MyCollectAdapter adapter;
	/**
	 * Shared with the adapter. Entries are appended and never cleared here, so each getList call
	 * adds to what is already shown.
	 */
	private List<CollectObject> list = new ArrayList<CollectObject>();

	/**
	 * Built with no explicit looper while the activity is being constructed, so it handles
	 * messages on that thread. Code 1 redraws the adapter, and any other code is ignored.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collect);
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText("我的收藏");
		Button back = (Button) findViewById(R.id.left_bt);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (AbPullExpandableListView) findViewById(R.id.colletListView);
		listView.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				handler.sendEmptyMessage(1);
				listView.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				handler.sendEmptyMessage(1);
				listView.stopLoadMore();
			}
		});
		adapter = new MyCollectAdapter(list, this.mInflater, this, listView);
		listView.setAdapter(adapter);
		getList();
	}

	private void getList() {
		// The dialog is removed on both the success and failure paths, including after a parse
		// error.
		showProgressDialog("加载中……");
		MainServer server = MainServer.getInstance();
		server.setListener(new MainServerListener() {
			@SuppressLint("NewApi")
			public void requestSuccess(String content) {
				JSONObject json;
				try {
					json = new JSONObject(content.replace("\uFEFF\uFEFF{", "{"));
					if (json != null) {
						// Only a result of "1001" counts as success. An empty description string
						// is skipped and the list stays unchanged.
						if (json.has("result")
								&& json.getString("result").equals("1001")) {
							if (json.has("description")
									&& !json.getString("description").isEmpty()) {
								JSONArray itemJSONArray = json
										.getJSONArray("description");
								for (int i = 0; i < itemJSONArray.length(); i++) {
									JSONObject jsonObj = itemJSONArray
											.getJSONObject(i);
									CollectObject model = new CollectObject();
									model.fromJson(jsonObj);
									list.add(model);
								}
								adapter.notifyDataSetChanged();
							}
						} else {
							showToast("获取收藏失败");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				removeProgressDialog();
			}

			public void requestFailure(String content) {
				System.out.println(content);
				removeProgressDialog();
			}
		});
		server.queryBookmarksList(settings.getUserName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sets the header text again on each resume through the inherited title view.
		title.setText("我的收藏");
	}

	static class ViewHolder {
		ImageView itemsIcon;
		TextView name;
		TextView desc;
	}

}
