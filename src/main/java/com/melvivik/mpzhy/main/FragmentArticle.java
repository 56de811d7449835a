/*
 * Shows one channel's articles in a pull-to-refresh list and opens a tapped article in the web
 * container. onCreateView starts the loading animation, builds the list and posts message 1 to
 * myHandler, which requests the first page from id "0". requestArticleList installs its listener
 * on the shared MainServer instance, adds auth parameters and sends; OnRequestArticleList merges
 * the reply into articleList according to the direction. Refresh and load-more take their start id
 * from the first or last article through getFromId.
 */
package com.melvivik.mpzhy.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.loopj.android.http.RequestParams;
import com.melvivik.mpzhy.MainActivity;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.net.MainServer;
import com.melvivik.mpzhy.net.MainServerListener;
import com.melvivik.mpzhy.net.entity.AdContextObject;
import com.melvivik.mpzhy.net.entity.ArticleInfoObject;
import com.melvivik.mpzhy.unit.AuthUtils;
import com.torletia.android.WebContainerActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FragmentArticle extends Fragment {
	
	MainActivity mainActivity;
	private AbPullListView articleListView;
	private ArticleListAdapter articleListAdapter;
	private ArrayList<ArticleInfoObject> articleList;
	
	/**
	 * The constructor overwrites the channel; fromId stays "0" and is used only for the first
	 * request.
	 */
	private String channelId = "1000";
	private String fromId = "0";
	
	private Activity mActivity = null;
	
	//Photo waiting
	RelativeLayout maskLayout;
	private AnimationDrawable animationDrawable = null;
	LayoutInflater mInflater;
	
	/**
	 * The activity may be null; onCreateView then falls back to getActivity().
	 */
	public FragmentArticle(String channelid, Activity activity) {
		mActivity = activity;
		this.channelId = channelid;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mActivity == null) {
            mActivity = getActivity();
        }
		
		// The host must be a MainActivity.
		mainActivity = (MainActivity) mActivity;

		View view = inflater.inflate(R.layout.layout_article_list, null);
		maskLayout = (RelativeLayout) view.findViewById(R.id.id_bg_mask);
		ImageView imageView = (ImageView) view.findViewById(R.id.id_iv_anim_eye);
		imageView.setImageResource(R.anim.loading_animation);
		
		animationDrawable = (AnimationDrawable) imageView.getDrawable();
		
		// The animation starts only if both the mask and the drawable were found; the first reply
		// hides them.
		startWaitingAnimation();
				
		articleList = new ArrayList<ArticleInfoObject>();		
		articleListView = (AbPullListView) view.findViewById(R.id.id_list_article);			
		articleListAdapter = new ArticleListAdapter(mActivity, articleList);
		articleListView.setAdapter(articleListAdapter);
		
		articleListView.setAbOnListViewListener(new AbOnListViewListener() {
			
			@Override
			public void onLoadMore() {
				String fromid = getFromId(MainServer.direction2);				
				try {
					requestArticleList(channelId, MainServer.direction2, fromid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onRefresh() {
				String fromid = getFromId(MainServer.direction1);
				try {
					requestArticleList(channelId, MainServer.direction1, fromid);
				} catch (Exception e) {
					e.printStackTrace();
				}						
			}
		});		
		
		articleListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.v("mpzhy", "article item click");
				
				// The row id reported by the list is used directly as the index into articleList,
				// and the article's fields are copied into the "adcontext" extra.
				ArticleInfoObject articleInfoObject = articleList.get((int) id);
				
				AdContextObject adContext = new AdContextObject();
				adContext.adsubmitid = articleInfoObject.strAdsubmitid;
				adContext.title = articleInfoObject.strTitle;
				adContext.coverurl = articleInfoObject.strCoverUrl;
				adContext.readcount = articleInfoObject.strReadCount;
				adContext.praisecount = articleInfoObject.strPraiseCount;
				
				Intent intent = new Intent(mActivity, WebContainerActivity.class);
				intent.putExtra("adcontext", adContext);
				mActivity.startActivity(intent);
			}
		});
		
		myHandler.sendEmptyMessage(1);
		
		return view;
	}
	
	private void startWaitingAnimation(){
		if (animationDrawable!=null && maskLayout!=null) {
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		}
	}
	
	/**
	 * Runs its body at most once: nulling both references turns later calls into no-ops.
	 */
	private void stopWaitingAnimation(){
		if(animationDrawable!=null && maskLayout!=null){
			animationDrawable.stop();
			animationDrawable = null;
			maskLayout.setVisibility(View.GONE);
			maskLayout = null;
		}
	}	
		
	/**
	 * Refresh starts from the first (newest) article's id and load-more from the last; an empty
	 * list gives "0". With articles with ids 30 and 20 in that order, refresh sends "30" and
	 * load-more sends "20". Directions are compared by reference against the MainServer constants,
	 * which the callers pass directly.
	 */
	private String getFromId(String direction){
		String fromid = "0";
		
 		if (articleList.size() > 0) {
			if (direction == MainServer.direction1 ) {
				fromid = articleList.get(0).strAdsubmitid.toString();
			}
			else if (direction == MainServer.direction2) {
				fromid = articleList.get(articleList.size()-1).strAdsubmitid.toString();
			}
		}
		
 		return fromid;
	}
	
	//HANDLER
	Handler myHandler = new Handler()
	{
		// Message 1 triggers the initial request; falling into default does nothing more.
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 1:
			{
				try {
					requestArticleList(channelId, MainServer.direction1, fromId);
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
			
			default:
				break;
			}			
		}
	};
	

	/**
	 * strDirection is final so the callback can tell OnRequestArticleList how to merge. A failure
	 * hides the mask and stops the refresh spinner only.
	 */
	private void requestArticleList(String channelId, final String strDirection, String strFromId) throws Exception {

		MainServer server = MainServer.getInstance();		
		server.setListener(new MainServerListener() {
			public void requestFailure(String error) {
				System.out.println(error);
				stopWaitingAnimation();
				articleListView.stopRefresh();
			}

			public void requestSuccess(String result) {
				System.out.println(result);
				stopWaitingAnimation();
				OnRequestArticleList(result, strDirection);
			}
		});

		RequestParams params = AuthUtils.authParams(mActivity);
		server.getArticleList(channelId, strDirection, strFromId, params);
	}

	public void OnRequestArticleList(String retString, String direction) {

		try {
			JSONObject resultJson = new JSONObject(retString);

			// Only result "true" is applied; any other reply leaves the list as is, though the
			// refresh spinner is still stopped at the end.
			if (resultJson.has("result") && resultJson.getString("result").equals("true")) {

				JSONObject dataJson = resultJson.getJSONObject("data");						
				JSONArray jsonArray = dataJson.getJSONArray("AdList");

				// An empty array changes nothing and skips the adapter refresh.
				if (jsonArray.length() > 0) {

					if (direction.equals(MainServer.direction1)) {

						// A refresh reply of 8 or more replaces the whole list; a shorter one is
						// merged into it. With list C, D and reply A, B, the backward loop inserts
						// B and then A at index 0, giving A, B, C, D in reply order.
						if (jsonArray.length() >= 8) {

							articleList.clear();

							for (int i = 0; i < jsonArray.length(); i++) {
								ArticleInfoObject articleInfoObject = new ArticleInfoObject();
								articleInfoObject.fromJson(jsonArray.getJSONObject(i));
								articleList.add(articleInfoObject);						
							}
						}
						else {
							if (articleList.size() > 0) {
								// prepend the newer articles to the top of the list
								for (int i = jsonArray.length()-1; i >= 0; i--) {
									ArticleInfoObject articleInfoObject = new ArticleInfoObject();
									articleInfoObject.fromJson(jsonArray.getJSONObject(i));
									articleList.add(0, articleInfoObject);						
								}
							}
							else {
								for (int i = 0; i < jsonArray.length(); i++) {
									ArticleInfoObject articleInfoObject = new ArticleInfoObject();
									articleInfoObject.fromJson(jsonArray.getJSONObject(i));
									articleList.add(articleInfoObject);						
								}
							}
						}								
					}
					else if (direction.equals(MainServer.direction2)) {						
						// Load-more replies are appended after the existing articles in reply
						// order.
						for (int i = 0; i < jsonArray.length(); i++) {
							ArticleInfoObject articleInfoObject = new ArticleInfoObject();
							articleInfoObject.fromJson(jsonArray.getJSONObject(i));
							articleList.add(articleInfoObject);
						}
					}

					articleListAdapter.notifyDataSetChanged();
				}						
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Runs after every reply, including parse errors and non-"true" results.
		articleListView.stopRefresh();
	}

}
