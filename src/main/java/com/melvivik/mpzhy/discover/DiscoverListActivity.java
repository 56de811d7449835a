/*
 * Shows a pull list whose contents depend on the "tag" extra. Only tag "2" gets an adapter and a
 * request, so other tags leave the list empty. getHotSearch installs a listener on the shared
 * MainServer instance and then calls hotSearch. The listener parses the reply into messageList,
 * which the adapter holds by reference, and then notifies the adapter so the rows appear.
 */
package com.melvivik.mpzhy.discover;

import android.os.Bundle;

import com.ab.view.pullview.AbPullListView;
import com.melvivik.mpzhy.AbsActivity;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.net.MainServer;
import com.melvivik.mpzhy.net.MainServerListener;
import com.melvivik.mpzhy.net.entity.MessageObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverListActivity extends AbsActivity {

	String tag = null;
	AbPullListView listView;
	List<MessageObject> messageList = new ArrayList<MessageObject>();

	HotListAdapter hotListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover_list);
		tag = getIntent().getStringExtra("tag");

		listView = (AbPullListView) findViewById(R.id.mPullListView);

		if (tag.equals("2")) {
			// adapter
			hotListAdapter = new HotListAdapter(this, messageList);
			listView.setAdapter(hotListAdapter);

			getHotSearch();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		title.setText("热门搜索");
	}

	// / --------------------- server ------------------------
	private void getHotSearch() {
		MainServer server = MainServer.getInstance();
		server.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(String data) {
				try {
					// Strips two leading byte order marks in front of the opening brace so
					// JSONObject can parse the reply; any other prefix is left as it is.
					data = data.replace("\uFEFF\uFEFF{", "{");
					JSONObject jsonObject = new JSONObject(data);
					// Rows are added only when result equals MainServer.result1 and a "list" array
					// is present; otherwise messageList stays as it was. Items are appended, so
					// each reply adds to the rows already held.
					if (jsonObject != null && jsonObject.has("result")
							&& jsonObject.getString("result").equals(MainServer.result1)) {
						if (jsonObject.has("list")) {
							JSONArray jsonArray = jsonObject.getJSONArray("list");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject json = jsonArray.getJSONObject(i);

								MessageObject msg = new MessageObject();
								msg.fromJson(json);

								messageList.add(msg);
							}

							hotListAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(String status) {
				showToast("请确认手机网络已经打开");
			}
		});
		server.hotSearch();
	}

}
