/*
 * Shows the current user's own comments in a pull-to-refresh expandable list, backed by a
 * MyCommentAdapter over this activity's list. onCreate builds the screen and loads the first page
 * with getList("0", "1"). Pulling down or up calls getList again with the first or last item's
 * gid. getList shows a progress dialog, sends the request through MainServer, parses each reply
 * item into a MyCommentObject added to the list, and posts message 3 to close the dialog on both
 * success and failure.
 */
package com.melvivik.mpzhy.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullExpandableListView;
import com.melvivik.mpzhy.AbsActivity;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.net.MainServer;
import com.melvivik.mpzhy.net.MainServerListener;
import com.melvivik.mpzhy.net.entity.MyCommentObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentActivity extends AbsActivity {
	TextView edit;
	protected MyCommentAdapter adapter;
	/**
	 * Shared with the adapter by reference. getList adds to it and the adapter reads it, so new
	 * items appear after notifyDataSetChanged.
	 */
	private List<MyCommentObject> list = new ArrayList<MyCommentObject>();
	private AbPullExpandableListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comment);
		
		TextView t = (TextView) findViewById(R.id.title);
		t.setText("我的评论");
		Button back = (Button) findViewById(R.id.left_bt);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyCommentActivity.this.finish();
			}
		});

		listView = (AbPullExpandableListView) findViewById(R.id.commentListView);
		listView.setAbOnListViewListener(new AbOnListViewListener() {
			/**
			 * 下拉刷新操作
			 */
			@Override
			public void onRefresh() {
				// Refresh requests from the first item's gid with direction "0", and load-more
				// from the last item's gid with "1". Both send nothing while the list is empty. The
				// pull indicator stops as soon as the request is sent, not when the reply arrives.
				if (list.size() > 0) {
					getList(list.get(0).gid, "0");
				}
				listView.stopRefresh();
			}

			/**
			 * 上拉加载操作
			 */
			@Override
			public void onLoadMore() {
				if (list.size() > 0) {
					getList(list.get(list.size() - 1).gid, "1");
				}
				listView.stopLoadMore();
			}
		});
		adapter = new MyCommentAdapter(list, mInflater, this,listView);
		listView.setAdapter(adapter);
		
		// The first load starts from gid "0" in direction "1", the same direction load-more uses.
		getList("0", "1");
	}
	/**
	 * Replaces the adapter with a new one over the same list.
	 */
	protected void setAdapter() {
		adapter = new MyCommentAdapter(list, mInflater, this,listView);
		listView.setAdapter(adapter);
	}

	protected void onResume() {
		super.onResume();
		title.setText("我的评论");
	}

	public void refresh() {
		adapter.notifyDataSetChanged();
	}
	/**
	 * Parsed items are always appended at the end of the list whatever the direction, so rows
	 * returned by a refresh are placed after the existing ones.
	 */
	private void getList(String fromgroupid,String direction) {
		showProgressDialog("加载中……");
		MainServer server = MainServer.getInstance();
		server.setListener(new MainServerListener() {
			@SuppressLint("NewApi") @Override
			public void requestSuccess(String result) {
				try {
					result = result.replace("\ufeff\ufeff{", "{");
					JSONObject json = new JSONObject(result);
					if (json != null) {
						if (json.has("result")&& json.getString("result").equals("1001")) {
							// An empty commentresult skips parsing and leaves the list as it is. A
							// result other than "1001" shows the reply's comment field instead.
							if (json.has("commentresult")&&!json.getString("commentresult").isEmpty()) {
								JSONArray itemJSONArray = json.getJSONArray("commentresult");
									for (int i = 0; i < itemJSONArray.length(); i++) {
										JSONObject jsonObj = itemJSONArray
												.getJSONObject(i);
										MyCommentObject object = new MyCommentObject();
										object.fromJson(jsonObj);
										list.add(object);
									}
									adapter.notifyDataSetChanged();
							}
						} else 
							showToast("" + json.getString("comment"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sent outside the try, so the dialog closes even when the reply fails to parse.
				handler.sendEmptyMessage(3);
			}

			@Override
			public void requestFailure(String desc) {
				handler.sendEmptyMessage(3);
				System.out.println(desc);
			}
		});
		server.getMyComments(settings.getUserId(), fromgroupid, direction);
	}

	/**
	 * Created on the activity's thread, so its messages are handled there. Message 1 redraws the
	 * rows, 2 stops the pull-down indicator and 3 closes the progress dialog; other codes are
	 * ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				break;
			case 2:
				listView.stopRefresh();
				break;
			case 3:
				removeProgressDialog();
				break;
			}
		}
	};
}
