/*
 * Shows a two-column grid of recommended messages, fetched once from the shared MainServer, and
 * opens a tapped item in WebContainerActivity. The list field is handed to RecommendListAdapter by
 * reference. The reply callback appends parsed MessageObjects to that list and calls
 * notifyDataSetChanged, which is what makes the rows appear. The listener is set on the server
 * before recommend() runs, and it turns each reply into rows or a toast.
 */
package com.melvivik.mpzhy.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ab.view.pullview.AbPullGridView;
import com.melvivik.mpzhy.AbsActivity;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.net.MainServer;
import com.melvivik.mpzhy.net.MainServerListener;
import com.melvivik.mpzhy.net.entity.MessageObject;
import com.torletia.android.WebContainerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendListActivity extends AbsActivity {
	private AbPullGridView abPullGridView;
	private GridView gridView;
	RecommendListAdapter adapter;
	/**
	 * Shared with the adapter by reference, so rows show only after items are added here and
	 * notifyDataSetChanged runs.
	 */
	List<MessageObject> list=new ArrayList<MessageObject>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_list);
		
		 abPullGridView = (AbPullGridView)findViewById(R.id.gridView);
		 // With both pull gestures off, the grid holds only the single batch loaded from onCreate.
		 abPullGridView.setPullLoadEnable(false);
		 abPullGridView.setPullRefreshEnable(false);
		 gridView = abPullGridView.getGridView();
		 gridView.setNumColumns(2);
		 gridView.setPadding(5, 5, 5, 5);
		 adapter=new RecommendListAdapter(this,list);
		 abPullGridView.setAdapter(adapter);
		 gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//网页
				 MessageObject object=list.get(position);
				 Intent intent = new Intent(RecommendListActivity.this, WebContainerActivity.class);
				 intent.putExtra("media",object.mediaObject);
				 // Both the item's media object and the whole message travel as extras; position
				 // indexes straight into the list the adapter draws from.
				 intent.putExtra("msgObject",object);
				 RecommendListActivity.this.startActivity(intent);
			}
		});
		 getRecommend();
	}
	@Override
	protected void onResume() {
		super.onResume();
		RecommendListActivity.this.title.setText("向您推荐");
	}
	 private void getRecommend(){
		 final  MainServer server= MainServer.getInstance();
		 // Set before recommend() below so that this activity's callbacks handle the reply.
		 server.setListener(new MainServerListener() {
			
			@Override
			public void requestSuccess(String content) {
				try {
					// strip leading byte order marks before parsing
					JSONObject object=new JSONObject(content.replace("\ufeff\ufeff{", "{"));
					if (object!=null&&object.has("result")&&object.getString("result").equals(MainServer.result1)) {
						if (object.has("list")) {
							JSONArray array=object.getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								MessageObject msg=new MessageObject();
								msg.fromJson(array.getJSONObject(i));
								list.add(msg);
							}
							adapter.notifyDataSetChanged();
						}
					}else {
						// A reply without the success result lands here; if it also lacks a
						// recommend field, getString throws and the catch shows the generic toast
						// instead.
						String recommend=object.getString("recommend");
						RecommendListActivity.this.showToast(recommend);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					RecommendListActivity.this.showToast("网络取值错误");
				}
			}
			
			@Override
			public void requestFailure(String error) {
				RecommendListActivity.this.showToast("请确认手机网络已经打开");
			}
		});
		 server.recommend();
	 }
}
