/*
 * Lists the user's saved articles in a pull list that loads them from the server in pages of 8,
 * appending each page to listData behind FavoriteAdapter. Tapping a row opens it in
 * WebContainerActivity. A long press asks for confirmation, sends a removal request and, on a
 * confirmed reply, posts message 1 to myHandler, which drops the row. Pulling down only stops the
 * refresh indicator and does not reload. Each request first sets its callback on the shared
 * MainServer instance, then sends the stored user id, user name and access token along with the
 * auth parameters.
 */
package com.melvivik.mpzhy.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.loopj.android.http.RequestParams;
import com.melvivik.mpzhy.AbsActivity;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.net.MainServer;
import com.melvivik.mpzhy.net.MainServerListener;
import com.melvivik.mpzhy.net.entity.AdContextObject;
import com.melvivik.mpzhy.unit.AuthUtils;
import com.melvivik.mpzhy.unit.CommonUtils;
import com.melvivik.mpzhy.unit.ConfirmListener;
import com.melvivik.mpzhy.unit.Settings;
import com.torletia.android.WebContainerActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteActivity extends AbsActivity {
	FavoriteAdapter listAdapter;
	AbPullListView listView;
	ArrayList<FavoriteInfoObject> listData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_favorite);
		
		final TextView title = (TextView) findViewById(R.id.title);
		title.setText("我的收藏");
		
		listView = (AbPullListView)findViewById(R.id.id_list_favorite);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		
		// onQueryFavoriteList and RemoveListItem both change this list and then refresh the view
		// through the adapter.
		listData = new ArrayList<FavoriteInfoObject>();
		listAdapter = new FavoriteAdapter(this, listData);
		listView.setAdapter(listAdapter);
		listView.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onLoadMore() {
		        // 获取更多
		        FavoriteActivity.this.queryFavoriteList();
			}
			
			// A refresh does not reload from the start; it only ends the pull indicator.
			@Override
			public void onRefresh() {
		        // 刷新
		        listView.stopRefresh();
		    }
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("rawtypes")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				AdContextObject ad = new AdContextObject();
				Intent intent = new Intent(FavoriteActivity.this, WebContainerActivity.class);
				// The row id is used as the index into listData. Read and praise counts come from
				// the stored entry, unlike pages opened from a push.
				FavoriteInfoObject favoriteInfo = listData.get((int)id);
				ad.adsubmitid = favoriteInfo.adsubmitid;
				ad.title = favoriteInfo.title;
				ad.coverurl = favoriteInfo.coverurl;
				ad.readcount = favoriteInfo.readcount;
				ad.praisecount = favoriteInfo.praisecount;
				intent.putExtra("adcontext", ad);
				startActivity(intent);
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@SuppressWarnings("rawtypes")
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, final long id) {
				// The server is contacted only after the user accepts this dialog.
				CommonUtils.ShowConfirm("您确定要删除此收藏的文章吗？", "确定", "取消",
						FavoriteActivity.this,
						new ConfirmListener() {
							@Override
							public void onOk() {
								MainServer server = MainServer.getInstance(); 
								server.setListener(new MainServerListener() {
									@Override
									public void requestFailure(String result) {
										ShowAlert("网络错误，收藏失败");
									}
									
									@Override
									public void requestSuccess(String result) {
										boolean bRemoved = false;
										
										try {
											JSONObject json = new JSONObject(result);
											// Removal counts as done only when result is "true"
											// and data.result is "1". A parse error is treated as
											// a failure.
											if (json != null && json.getString("result").equals("true")) {
												JSONObject objData = json.getJSONObject("data");
												if (objData != null && objData.getString("result").equals("1"))
													bRemoved = true;
											}
										} catch (JSONException e1) {
											bRemoved = false;
											e1.printStackTrace();
										}
										
										if (bRemoved) {
											// The row is removed through myHandler rather than
											// here, so the list change runs on the handler's
											// thread. arg1 carries the index captured at the long
											// press.
											Message msg = new Message();
											msg.what = 1;
											msg.arg1 = (int)id;
											myHandler.sendMessage(msg);
										} else {
											ShowAlert("收藏失败，请稍后再试");
										}
									}
								});
								// If building the auth parameters throws, the error is logged and
								// the request goes out with null.
								RequestParams authParams = null;
								try {
									authParams = AuthUtils.authParams(FavoriteActivity.this);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								// The server identifies the entry by its id field, not by its
								// position in the list.
								FavoriteInfoObject fi = listData.get((int)id);
								Settings settings = new Settings(FavoriteActivity.this);
								server.removeFavorite(fi.id, settings.getUserId(), settings.getUserName(),
										settings.getAccesstoken(), authParams);
							}

							@Override
							public void onCancel() {
							}
				});
				return true;
			}
		});
		
		queryFavoriteList();
	}
	
	private void RemoveListItem(int position) {
		listData.remove(position);
		// Setting the adapter again makes the list redraw once the item is gone.
		listView.setAdapter(listAdapter);
	}
	
	private void queryFavoriteList() {
		MainServer server = MainServer.getInstance();
		server.setListener(new MainServerListener() {
			@Override
			public void requestSuccess(String result) {
				System.out.println(result);
				FavoriteActivity.this.onQueryFavoriteList(result);
				// 刷新.
				FavoriteActivity.this.listView.stopRefresh();
			}

			@Override
			public void requestFailure(String result) {
				// 刷新.
				FavoriteActivity.this.listView.stopRefresh();
			}
		});
		Settings settings = new Settings(this);
		RequestParams authParams = null;
		try {
			authParams = AuthUtils.authParams(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is the paging cursor: "0" for the first page, then the id of the last loaded entry.
		// For example, when the entries end with id "42", the next request asks for 8 starting
		// from "42".
		String from;
		if (listData.size() == 0)
			from = "0";
		else
			from = listData.get(listData.size()-1).id;
		server.getFavoriteList(from, "8", settings.getUserId(), settings.getUserName(), settings.getAccesstoken(), authParams);
	}
	
	/**
	 * Appends only when result is "true" and data.query_count parses to more than 0. Any other
	 * reply leaves the list unchanged.
	 */
	private void onQueryFavoriteList(String str) {
		try {
			JSONObject jsonObject = new JSONObject(str);
			if (jsonObject != null && jsonObject.has("result") && jsonObject.getString("result").equals("true")) {
				JSONObject objData = jsonObject.getJSONObject("data");
				if (objData == null || !objData.has("query_count"))
					return;
				
				Integer query_count = Integer.parseInt(objData.getString("query_count"));
				if (query_count > 0) {
					addFavoriteList(objData.getJSONArray("favoritelist"));
					listAdapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Entries are appended in array order, and an entry whose fromJson throws is still added.
	 */
	private void addFavoriteList(JSONArray jsonArr) {
		for (int i=0; i < jsonArr.length(); i++) {
			FavoriteInfoObject obj = new FavoriteInfoObject();
			try {
				obj.fromJson(jsonArr.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			listData.add(obj);
		}
	}

	private void ShowAlert(String msg) {
		CommonUtils.ShowAlert(msg, this);
	}
	
	/**
	 * Created while the activity is being constructed, so it handles messages on the main thread.
	 * Message 1 removes the row at arg1, and other codes are ignored.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				RemoveListItem(msg.arg1);
				break;
			}
		}
	};
}
