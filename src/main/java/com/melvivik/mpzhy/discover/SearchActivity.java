/*
 * Lets the user type a word, pick a category by tapping one of two text tabs, and run a search on
 * the shared MainServer. The tapped tab sets ctxid and recolours both tabs. The button then sends
 * ctxid, the word, offset 0 and a page size chosen from ctxid. The success callback parses the
 * reply into MessageObjects and installs a fresh DiscoverListAdapter, and tapping a row opens that
 * message in WebContainerActivity.
 */
package com.melvivik.mpzhy.discover;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

public class SearchActivity extends AbsActivity implements View.OnClickListener {
	private Button search;
	private TextView articleTv,mediaTv;
	private EditText searchEt;
	private ListView listView;
	/**
	 * Selected category: "1" by default and after tapping articleTv, "2" after tapping mediaTv.
	 */
	private String ctxid="1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		search=(Button) findViewById(R.id.button1);
		articleTv=(TextView) findViewById(R.id.articleTv);
		mediaTv=(TextView) findViewById(R.id.mediaTv);
		searchEt=(EditText) findViewById(R.id.editText1);
		search.setOnClickListener(this);
		articleTv.setOnClickListener(this);
		mediaTv.setOnClickListener(this);
		listView=(ListView) findViewById(R.id.ListView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SearchActivity.this, WebContainerActivity.class);
				// Relies on the list adapter's getItem returning a MessageObject; the cast throws
				// otherwise.
				intent.putExtra("msgObject", (MessageObject) parent.getItemAtPosition(position));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			String word=searchEt.getText().toString();
			// Offset is always "0", so only the first page is requested: 10 rows for category "1",
			// 20 for "2".
			if (ctxid.equals("1")) {
				search(ctxid, word, "0", "10");
			}else {
				search(ctxid, word, "0", "20");
			}
			break;
		case R.id.articleTv:
			// The colours only mark the selection; the search itself reads ctxid, which is set in
			// the same branch.
			articleTv.setTextColor(Color.BLUE);
			mediaTv.setTextColor(Color.GRAY);
			ctxid="1";
			break;
		case R.id.mediaTv:
			articleTv.setTextColor(Color.GRAY);
			mediaTv.setTextColor(Color.BLUE);
			ctxid="2";
			break;
		default:
			break;
		}
		
	}
	private void search(String ctx,String word,String pageoffset,String pagesize){
		MainServer server = MainServer.getInstance();
		// Installed before search() below so that the reply reaches this screen's callbacks.
		server.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(String data) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					// A reply with any other result is ignored, leaving the earlier rows and
					// showing no message; parse errors are only logged.
					if (jsonObject.getString("result").equals(MainServer.result1)) {
						JSONArray array = jsonObject.getJSONArray("list");
						List<MessageObject> list = new ArrayList<MessageObject>();
						for (int i = 0; i < array.length(); i++) {
							MessageObject msg = new MessageObject();
							msg.fromJson(array.getJSONObject(i));
							list.add(msg);
						}
						// Each search replaces the rows shown.
						listView.setAdapter(new DiscoverListAdapter(SearchActivity.this, list));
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
		server.search(ctx, word, pageoffset, pagesize);
	}

}
