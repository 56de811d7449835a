/*
 * Shows the user's earnings screen: a summary of total and not-yet-withdrawn amounts, plus two
 * tabbed pull-to-refresh lists of income and withdrawal records. Every request goes through the
 * shared MainServer instance. Each one first installs a listener, whose success callback parses
 * the JSON reply, updates the backing list or summary field and notifies the adapter. Refresh and
 * load-more take a cursor id from the first or last cached row and ask for pages of 8. The summary
 * reloaded on each resume is passed, with the last account object, to DoWithdrawActivity when the
 * withdraw button is tapped.
 */
package com.melvivik.mpzhy.withdraw;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.loopj.android.http.RequestParams;
import com.melvivik.mpzhy.AbsActivity;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.account.LearnActivity;
import com.melvivik.mpzhy.net.MainServer;
import com.melvivik.mpzhy.net.MainServerListener;
import com.melvivik.mpzhy.net.entity.AdContextObject;
import com.melvivik.mpzhy.unit.AuthUtils;
import com.melvivik.mpzhy.unit.CommonUtils;
import com.melvivik.mpzhy.unit.Settings;
import com.torletia.android.WebContainerActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends AbsActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	TextView tvTotal;
	TextView tvLeft;
	TextView tvLearn;
	TextView tvDoWithdraw;
	TextView tvTabIncomeRecord;
	TextView tvTabWithdrawRecord;
	AbPullListView listviewIncomeRecord;
	IncomeRecordAdpater adapterIncomeRecord = null;
	ArrayList<DeliverInfoObject> listdataIncomeRecord;
	AbPullListView listviewWithdrawRecord;
	WithdrawRecordAdapter adapterWithdrawRecord = null;
	ArrayList<WithdrawInfoObject> listdataWithdrawRecord;
	/**
	 * Starts as a default object in onCreate and is replaced only after a summary reply passes
	 * both result checks; the withdraw screen receives whatever this holds at the moment of the
	 * tap.
	 */
	WithdrawSummaryInfoObject withdrawSummary = null;
	/**
	 * Replaced only when a summary reply carries an account object; otherwise the previous value,
	 * initially an empty object, is kept.
	 */
	AlipayAccountInfoObject lastAlipayAccount = null;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);
		//title
		((TextView)findViewById(R.id.title)).setText("我的收益");	
		tvTotal = (TextView)findViewById(R.id.id_tv_totalamount);
		tvLeft = (TextView)findViewById(R.id.id_tv_leftamount);
		tvLearn = (TextView)findViewById(R.id.id_tv_learn);
		tvLearn.setOnClickListener(this);
		tvDoWithdraw = (TextView)findViewById(R.id.id_tv_dowithdraw);
		tvDoWithdraw.setOnClickListener(this);
		// Stays disabled until the first summary request finishes, whether it succeeds or fails,
		// so the withdraw screen is not opened before a load attempt.
		tvDoWithdraw.setEnabled(false);
		tvTabIncomeRecord = (TextView)findViewById(R.id.id_tv_tab_income_record);
		tvTabIncomeRecord.setOnClickListener(this);
		tvTabWithdrawRecord = (TextView)findViewById(R.id.id_tv_tab_withdraw_record);
		tvTabWithdrawRecord.setOnClickListener(this);
		//income record
		listviewIncomeRecord = (AbPullListView) findViewById(R.id.id_list_income_record);
        listviewIncomeRecord.setHeaderDividersEnabled(false);    
        listviewIncomeRecord.setFooterDividersEnabled(false);
        //withdraw record
        listviewWithdrawRecord= (AbPullListView) findViewById(R.id.id_list_withdraw_record);
        listviewWithdrawRecord.setHeaderDividersEnabled(false);    
        listviewWithdrawRecord.setFooterDividersEnabled(false);
        // The income tab is the initial one, so the withdrawal list stays hidden until its tab is
        // chosen.
        listviewWithdrawRecord.setVisibility(View.GONE);
        listdataIncomeRecord = new ArrayList<DeliverInfoObject>();
        listdataWithdrawRecord = new ArrayList<WithdrawInfoObject>();
        adapterIncomeRecord = new IncomeRecordAdpater(this, listdataIncomeRecord);
        listviewIncomeRecord.setAdapter(adapterIncomeRecord);
        adapterWithdrawRecord = new WithdrawRecordAdapter(this, listdataWithdrawRecord);
        listviewWithdrawRecord.setAdapter(adapterWithdrawRecord);
        withdrawSummary = new WithdrawSummaryInfoObject();
        lastAlipayAccount = new AlipayAccountInfoObject();
        listviewIncomeRecord.setAbOnListViewListener(new AbOnListViewListener() {
			
			@Override
			public void onLoadMore() {
				// Load more continues from the last cached row's id using direction2; the new rows
				// are appended.
				String fromid = incomeRecordFromId(MainServer.direction2);
				queryIncomeRecordList(fromid, MainServer.direction2);
			}
			
			@Override
			public void onRefresh() {
				// Refresh starts from the first cached row's id using direction1; the reply
				// replaces the whole list.
				String fromid = incomeRecordFromId(MainServer.direction1);
				queryIncomeRecordList(fromid, MainServer.direction1);
			}
		});
        listviewIncomeRecord.setOnItemClickListener(this);
        listviewWithdrawRecord.setAbOnListViewListener(new AbOnListViewListener() {
			
			@Override
			public void onLoadMore() {
				String fromid = withdrawRecordFromId(MainServer.direction2);
				queryWithdrawRecordList(fromid, MainServer.direction2);
			}
			
			@Override
			public void onRefresh() {
				String fromid = withdrawRecordFromId(MainServer.direction1);
				queryWithdrawRecordList(fromid, MainServer.direction1);
			}
		});
        // Opening on the income tab triggers its first refresh; the summary is fetched separately
        // in onResume.
        showIncomeRecord();
	}
	
	/**
	 * Maps message codes to actions: 1 reloads the summary, 2 switches to the income tab and 3 to
	 * the withdrawal tab; other codes are ignored.
	 */
	Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					queryWithdrawSummary();
					break;
				case 2:
					showIncomeRecord();
					break;
				case 3: 
					showWithdrawRecord();
					break;
			}
		}
		
	};
	
	public void onResume() {
		super.onResume();
		// Runs on every return to this screen, so the totals are reloaded after coming back from
		// DoWithdrawActivity.
		queryWithdrawSummary();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.id_tv_learn:
			showLearn();
			break;
		case R.id.id_tv_dowithdraw:
			showDoWithdraw();
			break;
		case R.id.id_tv_tab_income_record:
			showIncomeRecord();
			break;
		case R.id.id_tv_tab_withdraw_record:
			showWithdrawRecord();
			break;
		}
	}
	
	private void showDoWithdraw(){
		Intent intent = new Intent(this, DoWithdrawActivity.class);
		// The receiving screen must read these exact keys, including the spelling
		// lastAlipayAcount.
		intent.putExtra("withdrawSummary", withdrawSummary);
		intent.putExtra("lastAlipayAcount", lastAlipayAccount);
		startActivity(intent);
	}
	
	private void showLearn(){
		Intent intent = new Intent(this, LearnActivity.class);
		startActivity(intent);
	}
	
	private void showIncomeRecord(){
		tvTabIncomeRecord.setTextColor(Color.BLUE);
		tvTabWithdrawRecord.setTextColor(Color.GRAY);
		if (null != listviewWithdrawRecord){
			listviewWithdrawRecord.setVisibility(View.GONE);
		}
		if (null != listviewIncomeRecord){
			listviewIncomeRecord.setVisibility(View.VISIBLE);
			// Every switch to this tab re-requests from the first cached row's id instead of only
			// showing the cached list.
			String fromid = incomeRecordFromId(MainServer.direction1);
			queryIncomeRecordList(fromid, MainServer.direction1);
		}
	}
	
	private void showWithdrawRecord(){
		tvTabWithdrawRecord.setTextColor(Color.BLUE);
		tvTabIncomeRecord.setTextColor(Color.GRAY);
		if (null != listviewIncomeRecord){
			listviewIncomeRecord.setVisibility(View.GONE);
		}
		if (null != listviewWithdrawRecord){
			listviewWithdrawRecord.setVisibility(View.VISIBLE);
			String fromid = withdrawRecordFromId(MainServer.direction1);
			queryWithdrawRecordList(fromid, MainServer.direction1);
		}		
	}
	
	//click delivery item from Income-list
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id){
		Log.v("mpzhy","article item click");
		// The id argument, not pos, is used as the index; pos also counts any header rows the list
		// view holds, while id comes from the list's adapter.
		DeliverInfoObject deliverInfo = listdataIncomeRecord.get((int)id);
		// Only the fields WebContainerActivity needs are copied from the income row into a fresh
		// ad context.
		AdContextObject ad = new AdContextObject();
		ad.adsubmitid = deliverInfo.adsubmitid;
		ad.title = deliverInfo.title;
		ad.coverurl = deliverInfo.coverurl;
		ad.readcount = deliverInfo.readcount;
		ad.praisecount = deliverInfo.praisecount;
		Intent intent = new Intent(this, WebContainerActivity.class);
		intent.putExtra("adcontext", ad);
		startActivity(intent);
    }
    
	
	/**
	 * The listener is set on the shared MainServer right before the request is sent, because each
	 * query in this class replaces it with its own.
	 */
	private void queryWithdrawSummary(){
		MainServer server = MainServer.getInstance();
		server.setListener(new MainServerListener(){

			@Override
			public void requestFailure(String response) {
				// Also enabled on failure, so the withdraw screen can still open, with the
				// summary's default "0" amounts if no reply was ever parsed.
				tvDoWithdraw.setEnabled(true);
			}

			@Override
			public void requestSuccess(String response) {
				onQueryWithdrawSummary(response);
				tvDoWithdraw.setEnabled(true);
			}		
			
		});
		Settings settings = new Settings(this);
		RequestParams authParams = null;
		try {
			// If building the auth params throws, the request is still sent, with null auth
			// params.
			authParams = AuthUtils.authParams(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		server.getWithdrawSummary(settings.getUserName(), 
				settings.getAccesstoken(),
				settings.getUserId(), 
				authParams);
	}
	
	private void onQueryWithdrawSummary(String retString){
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(retString);
			//判定执行结果
			if(null == jsonObject || !jsonObject.has("result") || !jsonObject.getString("result").equals("true")){
				return;
			}
			JSONObject objData = jsonObject.getJSONObject("data");
			// The data object must also have result "1" before any field is read.
			if (objData == null || !objData.has("result") || !objData.getString("result").equals("1")){
				return;
			}
			// getJSONObject throws when deliverinfo is absent; the catch below then skips both the
			// account update and rendering.
			JSONObject objWithdrawInfo = objData.getJSONObject("deliverinfo");
			if(objWithdrawInfo != null){
				withdrawSummary = new WithdrawSummaryInfoObject();
				withdrawSummary.fromJson(objWithdrawInfo);
			}						
			// The account is optional; when it is missing, optJSONObject returns null and the
			// previous account is kept.
			JSONObject objLastAccount = objData.optJSONObject("account");
			if (null != objLastAccount){
				lastAlipayAccount = new AlipayAccountInfoObject();
				lastAlipayAccount.fromJson(objLastAccount);
			}
			renderSummaryView();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void renderSummaryView(){
		if (withdrawSummary != null){
			String total = CommonUtils.getMoneyType(withdrawSummary.total_amount);
			tvTotal.setText("总收益:" + total);
			String left = CommonUtils.getMoneyType(withdrawSummary.left_amount);
			tvLeft.setText("未提现:" + left);
		}
	}
	//income record
	private String incomeRecordFromId(String direction){
		String id;
		DeliverInfoObject deliverInfo;
        if (listdataIncomeRecord.size() > 0){
        	if(direction.equals(MainServer.direction1)){
	        	deliverInfo = listdataIncomeRecord.get(0);
        		id = deliverInfo.id;
        	}
        	else{
        		deliverInfo = listdataIncomeRecord.get(listdataIncomeRecord.size() - 1);
        		id = deliverInfo.id;        	
        	}
        }
        else{
        	id = "0";
        }
        return id;
	}
	
	private void queryIncomeRecordList(String fromid, String direction){
		final String strDirection = direction;
		MainServer server = MainServer.getInstance();
		server.setListener(new MainServerListener(){

			@Override
			public void requestFailure(String response) {
				System.out.println(response);
				// stopRefresh runs on both outcomes so the pull header never stays stuck in its
				// refreshing state.
				listviewIncomeRecord.stopRefresh();
			}

			@Override
			public void requestSuccess(String response) {
				System.out.println(response);
				onQueryIncomeRecordList(response, strDirection);
				listviewIncomeRecord.stopRefresh();
			}		
			
		});
		Settings settings = new Settings(this);
		RequestParams authParams = null;
		try {
			authParams = AuthUtils.authParams(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The last string argument asks the server for pages of 8 rows.
		server.getIncomeRecordList(settings.getUserName(), 
				settings.getAccesstoken(),
				settings.getUserId(), 
				fromid,
				direction,
				"8",
				authParams);
	}
	
	private void onQueryIncomeRecordList(String retString, String direction){
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(retString);
			//判定执行结果
			if(null == jsonObject || !jsonObject.has("result") || !jsonObject.getString("result").equals("true")){
				return;
			}
			JSONObject objData = jsonObject.getJSONObject("data");
			// A reply without query_count is dropped before the list is touched.
			if (objData == null || !objData.has("query_count")){
				return;
			}
			Integer query_count = Integer.parseInt(objData.getString("query_count"));
			// A zero count returns early, so a refresh that finds nothing keeps the old rows and
			// skips the adapter notify.
			if (query_count <= 0){
				return;
			}
			// direction1 clears and replaces the rows and direction2 appends them; any other
			// direction changes nothing but still notifies the adapter.
			if (direction.equals(MainServer.direction1)){
				listdataIncomeRecord.clear();
				addIncomeRecordList(objData.getJSONArray("deliverlist"));
			}
			else if(direction.equals(MainServer.direction2)){
				addIncomeRecordList(objData.getJSONArray("deliverlist"));
			}
			adapterIncomeRecord.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void addIncomeRecordList(JSONArray jsonArr){
		for(int i = 0;i < jsonArr.length();i++){
			DeliverInfoObject obj = new DeliverInfoObject();
			try {
				// If one element fails to parse, its object is still added, holding only the
				// fields set before the exception.
				obj.fromJson(jsonArr.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			listdataIncomeRecord.add(obj);
		}
	}
	
	/**
	 * Same cursor rule as incomeRecordFromId, applied to the withdrawal rows: first id for
	 * direction1, last id otherwise, "0" when empty.
	 */
	private String withdrawRecordFromId(String direction){
		String id;
		WithdrawInfoObject withdrawInfo;
        if (listdataWithdrawRecord.size() > 0){
        	if(direction.equals(MainServer.direction1)){
	        	withdrawInfo = listdataWithdrawRecord.get(0);
        		id = withdrawInfo.id;
        	}
        	else{
        		withdrawInfo = listdataWithdrawRecord.get(listdataWithdrawRecord.size() - 1);
        		id = withdrawInfo.id;
        	}
        }
        else{
        	id = "0";
        }
        return id;
	}
	
	
	/**
	 * Mirrors queryIncomeRecordList for the withdrawal list, with the same page size of 8 and the
	 * same shared-listener order.
	 */
	private void queryWithdrawRecordList(String fromid, String direction){
		final String strDirection = direction;
		MainServer server = MainServer.getInstance();
		server.setListener(new MainServerListener(){

			@Override
			public void requestFailure(String response) {
				System.out.println(response);
				listviewWithdrawRecord.stopRefresh();
			}

			@Override
			public void requestSuccess(String response) {
				System.out.println(response);
				onWithdrawRecordList(response, strDirection);
				listviewWithdrawRecord.stopRefresh();
			}		
			
		});
		Settings settings = new Settings(this);
		RequestParams authParams = null;
		try {
			authParams = AuthUtils.authParams(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		server.getWithdrawRecordList(settings.getUserName(), 
				settings.getAccesstoken(),
				settings.getUserId(), 
				fromid,
				direction,
				"8",
				authParams);
	}
	
	/**
	 * Same result and query_count checks as the income handler, but the rows are read from
	 * withdrawlist.
	 */
	private void onWithdrawRecordList(String retString, String direction){
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(retString);
			//判定执行结果
			if(null == jsonObject || !jsonObject.has("result") || !jsonObject.getString("result").equals("true")){
				return;
			}
			JSONObject objData = jsonObject.getJSONObject("data");
			if (objData == null || !objData.has("query_count")){
				return;
			}
			Integer query_count = Integer.parseInt(objData.getString("query_count"));
			if (query_count <= 0){
				return;
			}
			if (direction.equals(MainServer.direction1)){
				listdataWithdrawRecord.clear();
				addWithdrawRecordList(objData.getJSONArray("withdrawlist"));
			}
			else if(direction.equals(MainServer.direction2)){
				addWithdrawRecordList(objData.getJSONArray("withdrawlist"));
			}
			adapterWithdrawRecord.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void addWithdrawRecordList(JSONArray jsonArr){
		for(int i = 0;i < jsonArr.length();i++){
			WithdrawInfoObject obj = new WithdrawInfoObject();
			try {
				obj.fromJson(jsonArr.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Rows are appended in reply order, so the last element of the array becomes the next
			// load-more cursor.
			listdataWithdrawRecord.add(obj);
		}
	}
}
