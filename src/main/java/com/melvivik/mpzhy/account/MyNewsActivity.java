/*
 * Shows a pull-to-refresh expandable list of messages, seeded in onCreate with ten generated test
 * entries, plus an edit button that toggles the public showDelete flag and then redraws the list.
 * A pull to refresh only redraws the list. Loading more appends ten further numbered entries to
 * the same list object the adapter was given. Both list callbacks post message 1 to the handler,
 * which calls notifyDataSetChanged.
 */
package com.melvivik.mpzhy.account;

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
import com.melvivik.mpzhy.net.entity.MessageObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息
 */
public class MyNewsActivity extends AbsActivity {

	private AbPullExpandableListView listView;
	private MyNewsAdapter adapter;
	private List<MessageObject> list = new ArrayList<MessageObject>();
	/**
	 * Only what == 1 is acted on: it redraws the list through the adapter. Any other code is
	 * ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	private MessageObject object;
	/**
	 * Public and read after each toggle, since the edit button calls notifyDataSetChanged right
	 * after changing it.
	 */
	public boolean showDelete = false;
	TextView edit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_news);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("我的消息");
		Button back = (Button) findViewById(R.id.left_bt);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		edit = (TextView) this.findViewById(R.id.fanhui);
		edit.setVisibility(View.VISIBLE);
		edit.setText("编辑");
		edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click flips the flag and swaps the label, 编辑 while off and 取消 while on, so
				// the label always names the next action.
				if (!showDelete) {
					showDelete = true;
					edit.setText("取消");
				}else {
					showDelete = false;
					edit.setText("编辑");
				}
				adapter.notifyDataSetChanged();
			}
		});
		listView = (AbPullExpandableListView) this
				.findViewById(R.id.newsListView);
		for (int i = 1; i <= 10; i++) {
			object = new MessageObject();
			object.title = "测试消息" + i;
			object.sum = "测试内容" + i;
			list.add(object);
		}
		listView.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
			public void onRefresh() {
				handler.sendEmptyMessage(1);
				listView.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				// Numbering continues from the list size. After the first ten entries, index is 11
				// and the loop adds 11 to 20; the next call adds 21 to 30.
				int index = list.size() + 1;
				for (int i = index; i < index + 10; i++) {
					object = new MessageObject();
					object.title = "测试消息" + i;
					object.sum = "测试内容" + i;
					list.add(object);
				}
				handler.sendEmptyMessage(1);
				listView.stopLoadMore();
			}
		});
		// The adapter receives this same list instance, so entries appended in onLoadMore appear
		// once the handler calls notifyDataSetChanged.
		adapter = new MyNewsAdapter(list, mInflater, this, listView);
		listView.setAdapter(adapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		title.setText("我的消息");
	}
	
	public void refresh(){
		adapter.notifyDataSetChanged();
	}
}
