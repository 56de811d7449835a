/*
 * Shows a submitted piece of content in an embedded WebView, with optional read/like counters and
 * a linked product strip, and lets the user share, bookmark or open it externally. onCreate
 * resolves adContext from the launching intent, wires the views, posts the detail page with auth
 * parameters and fires two server queries whose callbacks reveal hidden layouts. The share button
 * opens a dialog whose buttons go through clickListener. The two WeChat options first register a
 * delivery on the server; the returned delivery id is baked into the share URL before the cover
 * image is downloaded, shrunk and sent. A ProgressDialog field spans that asynchronous chain,
 * opened by registerDeliver and closed by the download callbacks or on registration failure.
 */
package com.torletia.android;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.util.AbStrUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melvivik.mpzhy.AbsActivity;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.account.LoginActivity;
import com.melvivik.mpzhy.net.MainServer;
import com.melvivik.mpzhy.net.MainServerListener;
import com.melvivik.mpzhy.net.entity.AdContextObject;
import com.melvivik.mpzhy.net.entity.MessageObject;
import com.melvivik.mpzhy.unit.AuthUtils;
import com.melvivik.mpzhy.unit.CommonUtils;
import com.melvivik.mpzhy.unit.ConfirmListener;
import com.melvivik.mpzhy.unit.Settings;
import com.melvivik.mpzhy.view.CircleImageView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebContainerActivity extends AbsActivity {
	private View shareView;
	private Tencent mTencent;
	
	WebView webView;
	LinearLayout lyActionNumber;
	LinearLayout lyProduct;
	CircleImageView ivProduct;
	TextView tvProductName;
	TextView tvProductDesc;
	LinearLayout lyPrice;
	TextView tvNext;
	TextView tvDPrice;
	TextView tvOPrice;
	TextView tvReadCount;
	TextView tvPraiseCount;
	Button btnShare;
	/**
	 * Content being shown, either passed whole as the "adcontext" extra or rebuilt from a
	 * "msgObject" extra; every URL and server call below reads adsubmitid from it.
	 */
	AdContextObject adContext=null;
	Settings settings;
	String shareWebUrl;
	String userId=null;
	private AnimationDrawable animationDrawable=null;
	private AbImageDownloader mAbProductImageDownloader = null;
	String strProductId="";
	String strProductUrl="";
	/**
	 * Delivery id used in the share URL; keeps "0" until a delivery registration succeeds, then
	 * holds the server's deliverid.
	 */
	String strDeliverId="0";
	/**
	 * Non-null only while the progress dialog is showing; showLoadingDialog does nothing while one
	 * exists, so repeated share clicks do not stack dialogs.
	 */
	ProgressDialog loadingDialog=null;
	
	
	/**
	 * Loading overlay; set to null once the first page starts, which makes later
	 * stopWaitingAnimation calls no-ops.
	 */
	RelativeLayout maskLayout;


  /**
   * Order matters here: adContext must be resolved before the counters and loadPage read it, and
   * the waiting animation starts before loadPage so the mask covers the WebView until the first
   * page begins.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web_container);

    adContext=(AdContextObject) getIntent().getExtras().getSerializable("adcontext");
    // With no "adcontext" extra, the message object's fields are copied across, mapping its
    // messageid to adsubmitid and its good count to praisecount.
    if (adContext == null) {
    	MessageObject msgObject = (MessageObject) getIntent().getExtras().getSerializable("msgObject");
    	adContext = new AdContextObject();
    	adContext.adsubmitid = msgObject.messageid;
    	adContext.title = msgObject.title;
    	adContext.coverurl = msgObject.imgurl;
    	adContext.readcount = msgObject.readcount;
    	adContext.praisecount = msgObject.good;
    }
    
    maskLayout=(RelativeLayout) this.findViewById(R.id.id_bg_mask);
    ImageView waitImage = (ImageView) this.findViewById(R.id.imageView1);
    waitImage.setImageResource(R.anim.loading_animation);
	animationDrawable = (AnimationDrawable) waitImage.getDrawable();
    
    webView=(WebView)findViewById(R.id.id_webView);
    btnShare=(Button)findViewById(R.id.right_bt);
    btnShare.setVisibility(View.VISIBLE);
    btnShare.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			showShareView();
		}
    	
    });
    
    
    settings = new Settings(this);
    userId=settings.getUserId();
    
    lyActionNumber=(LinearLayout)findViewById(R.id.id_layout_action_number);
    tvReadCount=(TextView)findViewById(R.id.id_tv_readcount);
    tvReadCount.setText("阅读"+adContext.readcount);
    tvPraiseCount=(TextView)findViewById(R.id.id_tv_praisecount);
    tvPraiseCount.setText("点赞"+adContext.praisecount);
    // Counters stay hidden unless queryFuncList finds the matching function enabled.
    lyActionNumber.setVisibility(View.GONE);
    
    
    lyProduct = (LinearLayout)this.findViewById(R.id.id_layout_product);
    ivProduct = (CircleImageView)this.findViewById(R.id.id_iv_product);
    tvProductName = (TextView)this.findViewById(R.id.id_tv_product_name);
    tvProductDesc = (TextView)this.findViewById(R.id.id_tv_product_desc);
    lyPrice = (LinearLayout)this.findViewById(R.id.id_layout_price);
    tvDPrice = (TextView)this.findViewById(R.id.id_tv_dprice);
    tvOPrice = (TextView)this.findViewById(R.id.id_tv_oprice);
    tvNext = (TextView)this.findViewById(R.id.id_tv_product_next);
    
    mAbProductImageDownloader = new AbImageDownloader(this);
    mAbProductImageDownloader.setWidth(40);
    mAbProductImageDownloader.setHeight(40);
    mAbProductImageDownloader.setLoadingImage(R.drawable.bg_black);
    mAbProductImageDownloader.setErrorImage(R.drawable.bg_black);
    mAbProductImageDownloader.setNoImage(R.drawable.bg_black);
    mAbProductImageDownloader.setType(1);
    
    // Product strip stays hidden until queryProductInfo returns exactly one product.
    lyProduct.setVisibility(View.GONE);
    
    startWaitingAnimation();
    loadPage();
    queryFuncList();
    queryProductInfo();
  }
  
  /**
   * Asks the server for the function list and shows the read/like counters when any entry has func
   * 2 with status 1. If building auth parameters throws, the request is still sent with null
   * parameters.
   */
  private void queryFuncList(){
	  MainServer server = MainServer.getInstance();
	  RequestParams authParams = null;
	  try {
		authParams = AuthUtils.authParams(this);
	  } catch (Exception e) {
		e.printStackTrace();
	  }
	  server.setListener(new MainServerListener(){

			@Override
			public void requestFailure(String error) {
				
			}

			@Override
			public void requestSuccess(String info) {
				try {
					JSONObject json=new JSONObject(info);
					if (json != null) {
						if (json.getString("result").equals("true")) {
							JSONObject objData = json.getJSONObject("data");
							if (objData != null) {
								if (objData.has("count")){
									int count=objData.getInt("count");
									if (count > 0){
										JSONArray arrayFunc=objData.getJSONArray("funclist");
										// The loop runs to the server's "count", not the array
										// length; a shorter array raises JSONException, which the
										// catch absorbs after the earlier entries have been
										// handled.
										for (int i = 0; i < count; i++) {
											JSONObject objFunc = (JSONObject) arrayFunc.get(i);
											int func=objFunc.getInt("func");
											int status=objFunc.getInt("status");
											if (func == 2 && status == 1){
												lyActionNumber.setVisibility(View.VISIBLE);
											}
										}
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
	    	  
	  });
	  server.getFuncList(authParams);
  }
  
  /**
   * Requests product info for this content and hands the raw response to OnQueryProductInfo;
   * failures are only printed.
   */
  private void queryProductInfo(){
	MainServer server = MainServer.getInstance();
	server.setListener(new MainServerListener(){

		@Override
		public void requestFailure(String error) {
			System.out.println(error);
		}

		@Override
		public void requestSuccess(String retString) {
			System.out.println(retString);
			OnQueryProductInfo(retString);
		}
		  
    });

	  RequestParams authParams = null;
	  try {
		authParams = AuthUtils.authParams(this);
	  } catch (Exception e) {
		e.printStackTrace();
	  }
	server.queryProductInfo(adContext.adsubmitid,authParams);
  }
  
  /**
   * Returns silently unless "result" is "true" and data.count is exactly the string "1"; for
   * example count "2" or "0" leaves the product strip hidden.
   */
  private void OnQueryProductInfo(String retString){
	  try {
		JSONObject jsonObject = new JSONObject(retString);
		if (!jsonObject.has("result")) {
			return;
		}
		String strResult =jsonObject.getString("result");
		if (!strResult.equals("true")) {
			return;
		}
		JSONObject objData = jsonObject.getJSONObject("data");
		if (!objData.has("count")) {
			return;
		}
		String strCount = objData.getString("count");
		if (strCount.equals("1")){
			JSONObject objProduct = objData.getJSONObject("productinfo");
			pullOutProductInfo(objProduct);
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
  }
  
  /**
   * Fills the product strip and makes it tappable. ptype 0 shows the two prices and hides the
   * description; any other ptype hides the price row and shows pdesc, with the button label chosen
   * by ptype 1 versus everything else.
   */
  private void pullOutProductInfo(JSONObject product_obj){
	  if (product_obj != null) {
		  // The strip is made visible before parsing, so a missing key leaves it shown with
		  // whatever fields were set before the JSONException.
		  lyProduct.setVisibility(View.VISIBLE);
		  try {
				// Stored in fields because the click handler reads strProductUrl later through
				// loadProduct.
				strProductId = product_obj.getString("id");
				String strProductName = product_obj.getString("productname");
				strProductUrl = product_obj.getString("producturl");
				String strImageUrl = product_obj.getString("imageurl");
				String strPType = product_obj.getString("ptype");
				String strOPrice = product_obj.getString("oprice");
				String strDPrice = product_obj.getString("dprice");
				String strPDesc = product_obj.getString("pdesc");
				
				mAbProductImageDownloader.display(ivProduct, strImageUrl);
				tvProductName.setText(strProductName);
				Integer ptype=Integer.parseInt(strPType);
				String strNext="";
				if (ptype == 0) {
					tvProductDesc.setVisibility(View.GONE);
					tvDPrice.setText("原价" + CommonUtils.getMoneyType(strDPrice));
					tvOPrice.setText("售价" + CommonUtils.getMoneyType(strOPrice));
					strNext = "购买";
				} else {
					lyPrice.setVisibility(View.GONE);
					tvProductDesc.setText(strPDesc);
					if (ptype == 1) {
						strNext = "查看";
					} else {
						strNext = "下载";
					}
				}
				tvNext.setText(strNext);
				lyProduct.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadProduct();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
	  }
  }
  
  @Override
	public void onResume(){
		super.onResume();
		
	}
  
  /**
   * 
   * 描述：注册投放
   *
   */
	  private void registerDeliver(final int commandid){
		 // Requires login; when not logged in, checkLogin shows a login prompt and nothing is
		 // sent. commandid is carried through to OnRegisterDeliver to pick the share target.
		 boolean bLogined=checkLogin();
		 if (bLogined) {
			  showLoadingDialog(this,"正在加载",false);
			  MainServer server = MainServer.getInstance();
			  server.setListener(new MainServerListener(){

							@Override
							public void requestFailure(String error) {
								System.out.println(error);
								OnRegisterDeliver(error,false,commandid);
							}

							@Override
							public void requestSuccess(String retString) {
								System.out.println(retString);
								OnRegisterDeliver(retString,true,commandid);
							}
			   });

				  RequestParams authParams=null;
				  try {
					authParams = AuthUtils.authParams(this);
				  } catch (Exception e2) {
					e2.printStackTrace();
					// An auth failure reports a failed registration at once, but the request below
					// is still issued with null auth parameters.
					OnRegisterDeliver("",false,commandid);
				  }
				  Settings st=new Settings(this);
				  server.registerDeliver(st.getUserId(),st.getUserName(),st.getAccesstoken(),adContext.adsubmitid,authParams);
		  }
	 }
	  
	  /**
	   * Success needs result "true", a positive integer data.result and a deliver_msg object with
	   * a deliverid. On success the share URL is rebuilt with that id and commandid 1 shares to
	   * the WeChat timeline, 2 to a WeChat chat; the progress dialog stays open for the image
	   * download there. Any failure closes the dialog and shows a network error alert.
	   */
	  private void OnRegisterDeliver(String retStr,boolean ok,int commandid){
		  Boolean bSuccess=false;
		  Integer iResult=0;
		  if (ok){
			  try {
					JSONObject jsonObject = new JSONObject(retStr);
					if (jsonObject.has("result") && jsonObject.getString("result").equals("true")) {
						JSONObject objData = jsonObject.getJSONObject("data");
						if (objData != null){
							 iResult=Integer.parseInt(objData.getString("result"));
							if (iResult > 0) {
								JSONObject objDeliverMsg = objData.getJSONObject("deliver_msg");
								if (objDeliverMsg != null) {
									strDeliverId = objDeliverMsg.getString("deliverid");
									bSuccess=true;
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		  }
		  if (bSuccess){
			  shareWebUrl = getShareUrl(adContext,strDeliverId);
			  if (commandid == 1){
				  DoShareWXPYQ(adContext.title,"", shareWebUrl, adContext.coverurl);
			  } else if (commandid == 2){
				  DoShareWXHY(adContext.title,"", shareWebUrl, adContext.coverurl);
			  }
		  } else {
			  closeLoadingDialog();
			  String strErrInfo="网络错误，请检查您的网络是否有误";
			  ShowAlert(strErrInfo);
		  }
	  }
	  
	  /**
	     * 
	     * 描述：获取分享URL
	     *
	     */
	  private String getShareUrl(AdContextObject object,String deliverId){
		  // Example: adsubmitid 42 and deliverId "7" give read_mpzhy_server followed by
		  // "?r=page/page&cx=42&ct=1&cr=7&dt1=0&dt2=0".
		  String strUrl=MainServer.read_mpzhy_server+"?";
		  strUrl=strUrl+"r=page/page";
		  strUrl=strUrl+"&cx="+object.adsubmitid;
		  strUrl=strUrl+"&ct="+"1";
		  strUrl=strUrl+"&cr="+deliverId;
		  strUrl=strUrl+"&dt1=0"+"&dt2=0";
		  return strUrl;
		  
	  }
	  
	    /**
	     * 
	     * 描述：获取详情URL
	     *
	     */
	    private String getDetailUrl(AdContextObject object){
	    	// Example: adsubmitid 42 gives zhy_server followed by
	    	// "?r=page/page&adsubmitid=42&platform=1"; loadPage posts to this URL.
	    	String url =MainServer.zhy_server;
			url += "?r=page/page";
			url += "&adsubmitid=" + object.adsubmitid;
			url += "&platform=1";
			return url;
	    }
		
		/**
		 * Returns "" for null or empty input and when encoding throws. The bytes are taken in the
		 * platform default charset and re-read as UTF-8 before percent-encoding.
		 */
		private String toURLEncoded(String input) {
			if (input == null || input.equals("")) {
				return "";
			}

			try {
				String str = new String(input.getBytes(), "UTF-8");
				str = URLEncoder.encode(str, "UTF-8");
				return str;
			} catch (Exception e) {
		
			}

			return "";
		}
		
		/**
		 * Loops the frame animation until stopWaitingAnimation; skipped when the overlay is
		 * already gone.
		 */
		private void startWaitingAnimation() {
			if (animationDrawable != null && maskLayout != null) {
				animationDrawable.setOneShot(false);
				animationDrawable.start();
			}
		}

		/**
		 * Runs its body at most once: nulling both fields makes every later call, such as
		 * onPageStarted for each subsequent navigation, fall through.
		 */
		private void stopWaitingAnimation() {
			if (animationDrawable != null && maskLayout != null) {
				animationDrawable.stop();
				animationDrawable = null;
				maskLayout.setVisibility(View.GONE);
				maskLayout = null;
			}
			    
		}
		
		/**
		 * Installs the WebView client and posts the auth string as the POST body of the detail
		 * URL. If building the auth string throws, an empty body is posted.
		 */
		private void loadPage() {

			if (adContext != null) {

				String openUrl=getDetailUrl(adContext);
				webView.setWebViewClient(new WebViewClient() {

					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						stopWaitingAnimation();
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Loading the URL here and returning true keeps every link navigation
						// inside this WebView instead of handing it to another app.
						view.loadUrl(url);
						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						super.onReceivedError(view, errorCode, description,
								failingUrl);
					}

				});
				String strAuthToken="";
				try {
					strAuthToken = AuthUtils.authParamsStringWithUrlEncode(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				webView.postUrl(openUrl, strAuthToken.getBytes());
			}
		}
		
		/**
		 * Replaces the current page with the product URL captured by pullOutProductInfo.
		 */
		private void loadProduct() {
			webView.loadUrl(strProductUrl);
		}


  /**
   * Results from launched activities are ignored.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
	 
  }

  /**
   * Resolves a content URI to a file path by reading the DATA column of the first row returned by
   * managedQuery; returns null when the URI has no authority.
   */
  public String getPath(Uri uri)
  {
    String path = null;
    if (!AbStrUtil.isEmpty(uri.getAuthority()))
    {
      String[] projection = { MediaStore.Images.Media.DATA };
      @SuppressWarnings("deprecation")
	Cursor cursor = managedQuery(uri, projection, null, null, null);
      int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
      cursor.moveToFirst();
      path = cursor.getString(column_index);
    }
    return path;
  }
  
  /**
   * Returns false at once when not logged in and shows a confirm dialog asynchronously; choosing
   * the confirm button opens LoginActivity, and the caller does not retry after login.
   */
  private boolean checkLogin(){
	  boolean bSuccess=true;
	  Settings set=new Settings(this);
	  if (!set.getIsLogin()) {
		  bSuccess=false;
		  CommonUtils.ShowConfirm("您未登录，请您先登录", "立即登录", "暂不登录", this,new ConfirmListener(){

			@Override
			public void onOk() {
				  Intent intent=new Intent();
				  intent.setClass(WebContainerActivity.this, LoginActivity.class);
				  startActivity(intent);
			}

			@Override
			public void onCancel() {
				
			}
			  
		  });
	  }
	  return bSuccess;
	  
  }

  /**
   * Inflates the share layout once and reuses it, rebinding the same listener on each show, then
   * shows it as dialog id 1, which clickListener removes.
   */
  private void showShareView() {
		if (shareView == null) {
			shareView = this.mInflater.inflate(R.layout.share_layout, null);
		}

		shareView.findViewById(R.id.share1).setOnClickListener(clickListener);
		shareView.findViewById(R.id.share2).setOnClickListener(clickListener);
		shareView.findViewById(R.id.share6).setOnClickListener(clickListener);
		shareView.findViewById(R.id.share7).setOnClickListener(clickListener);
		shareView.findViewById(R.id.share_close).setOnClickListener(
				clickListener);

		showDialog(1, shareView);

	}
  
  /**
   * Requires login; sends a bookmark request for this content with the stored user id, name and
   * access token.
   */
  @SuppressLint("NewApi")
private void addBookmark(){
	  boolean bLogined=checkLogin();
	  if (bLogined) {
		  MainServer server = MainServer.getInstance();
		  server.setListener(new MainServerListener(){
			  @Override
				public void requestSuccess(String retString) {
					boolean bFavoriteOk=false;
					try {
						JSONObject json=new JSONObject(retString);
						if (json != null) {
							if (json.getString("result").equals("true")) {
								JSONObject objData = json.getJSONObject("data");
								if (objData != null) {
									Integer result=Integer.parseInt(objData.getString("result"));
									// Only a data.result above 1 counts as success; for example 2
									// shows the success alert while 1 shows the failure alert.
									if (result > 1){
										bFavoriteOk=true;
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if (bFavoriteOk){
						ShowAlert("收藏成功");
					} else {
						ShowAlert("收藏失败，请稍后再试");
					}
				}

			  @Override
			  public void requestFailure(String error) {
				  ShowAlert("网络错误， 收藏失败");
				
			  }
			  
		  });
		  RequestParams authParams = null;
		  try {
			  authParams = AuthUtils.authParams(this);
		  } catch (Exception e) {
			 e.printStackTrace();
		  }
		  server.addBookmark(adContext.adsubmitid,settings.getUserId(),settings.getUserName(),settings.getAccesstoken(),authParams);
		  
	  }
  }


    
	 /**
	  *
	  * show alert
	  * @param msg
	  */

	 private void ShowAlert(String msg){
	    	CommonUtils.ShowAlert(msg, WebContainerActivity.this);
	 }
   
     /**
      * Shares to QZone with req_type 1 and a one-element image URL list. The Tencent instance is
      * created on first use and reused by DoShareQFriend; outcomes only show toasts.
      */
     public void DoShareQZone(String gTitle, String gSummary, String gCtnUrl, String gImageUrl){
		 if (mTencent == null){
			 mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		 }
			Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", gTitle);
			params.putString("summary", gSummary);
			params.putString("targetUrl", gCtnUrl);
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(gImageUrl);
			params.putStringArrayList("imageUrl", imageUrls);
			mTencent.shareToQzone(WebContainerActivity.this, params, new IUiListener() {
				public void onCancel() {
					showToast("您已取消分享到QQ空间");
				}
                public void onComplete(Object response) {
					showToast("已分享到QQ空间");

				}

				public void onError(UiError e) {
					showToast("网络故障，请检查您的网络连接情况");
					
				}
			});
	  }

		/**
		 * Shares to a QQ friend; unlike DoShareQZone the image URL is passed as a single string
		 * rather than a list.
		 */
		public void DoShareQFriend(String gTitle, String gSummary,
				String gCtnUrl, String gImageUrl) {
			if (mTencent == null) {
				mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
						getApplicationContext());
			}
			Bundle params = new Bundle();
			params.putString("title", gTitle);
			params.putString("summary", gSummary);
			params.putString("imageUrl", gImageUrl);
			params.putString("targetUrl", gCtnUrl);
			mTencent.shareToQQ(WebContainerActivity.this, params,
					new IUiListener() {
						public void onCancel() {
							
					         showToast("您已取消分享给QQ好友");
						}
                        public void onComplete(Object response) {
							showToast("已分享给QQ好友");

						}
						public void onError(UiError e) {
							showToast("网络故障，请检查您的网络连接情况");
						}
					});
		}
     
     
     /**
      * Checks login again, downloads the cover image accepting only PNG or JPEG, shrinks it to a
      * 16384-byte target with bitmap2Bytes and sends a webpage message to the WeChat timeline.
      * Both download callbacks close the progress dialog opened by registerDeliver; a failed
      * download sends nothing.
      */
     public void DoShareWXPYQ(final String gTitle, final String gSummary, final String gCtnUrl, final String gImageUrl){
    	 boolean bLogined=checkLogin();
		    if (bLogined){
		    	 final IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		    	 api.registerApp("YOUR_WECHAT_APP_ID");
		    	 AsyncHttpClient client=new AsyncHttpClient();
		    	 String[] allowedContentTypes = new String[] { "image/png", "image/jpeg" };
				 client.get(gImageUrl, new BinaryHttpResponseHandler(allowedContentTypes) {

					 		   @Override
					 		   public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
					 			   closeLoadingDialog();
					        		    WXWebpageObject webpage = new WXWebpageObject();
					        			webpage.webpageUrl = gCtnUrl;
					        			WXMediaMessage msg = new WXMediaMessage(webpage);
					        			msg.title = gTitle;
					        			msg.description = gSummary;
					        			byte[] fixedData=bitmap2Bytes(BitmapFactory.decodeByteArray(binaryData,0,binaryData.length),16384);
					        			msg.thumbData = fixedData;
					        			
					        			SendMessageToWX.Req req = new SendMessageToWX.Req();
					        			req.transaction = buildTransaction("webpage");
					        			req.message = msg;
					        			req.scene = SendMessageToWX.Req.WXSceneTimeline;
					        			api.sendReq(req);
					 		   }

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								 closeLoadingDialog();
							}
					 		} );
		    }
     }
     
     /**
      * Builds a per-request transaction tag: the type followed by the current millisecond count,
      * or the millisecond count alone when type is null.
      */
     private String buildTransaction(final String type) {
 		return (type == null) ? String.valueOf(System.currentTimeMillis())
 				: type + System.currentTimeMillis();
 	 }

     /**
      * Same flow as DoShareWXPYQ but targets a WeChat chat session and uses a smaller 10240-byte
      * thumbnail target.
      */
     public void DoShareWXHY(final String gTitle, final String gSummary, final String gCtnUrl, final String gImageUrl) {
    	 boolean bLogined=checkLogin();
		    if (bLogined){
		    	 final IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		    	 api.registerApp("YOUR_WECHAT_APP_ID");
		    	 AsyncHttpClient client=new AsyncHttpClient();
		    	 String[] allowedContentTypes = new String[] { "image/png", "image/jpeg" };
				 client.get(gImageUrl, new BinaryHttpResponseHandler(allowedContentTypes) {

					 		   @Override
					 		   public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
					 			   closeLoadingDialog();
					        		    WXWebpageObject webpage = new WXWebpageObject();
					        			webpage.webpageUrl = gCtnUrl;
					        			WXMediaMessage msg = new WXMediaMessage(webpage);
					        			msg.title = gTitle;
					        			msg.description = gSummary;
					        			byte[] fixedData=bitmap2Bytes(BitmapFactory.decodeByteArray(binaryData,0,binaryData.length),10240);
					        			msg.thumbData = fixedData;
					        			
					        			SendMessageToWX.Req req = new SendMessageToWX.Req();
					        			req.transaction = buildTransaction("webpage");
					        			req.message = msg;
					        			req.scene = SendMessageToWX.Req.WXSceneSession;
					        			api.sendReq(req);
					 		   }

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								 closeLoadingDialog();
							}
					 		} );
		    }
		   
 	}
     
     
	/**
	 * Maps share buttons to actions: share1 and share2 register a delivery for WeChat timeline and
	 * chat, share6 opens the page in an external browser, share7 bookmarks. Every click, including
	 * close, then removes dialog 1.
	 */
	private android.view.View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.share1:
				registerDeliver(1);
				break;
				
			case R.id.share2:
				registerDeliver(2);
				break;
				
			case R.id.share6:
				openInWeb();
				break;
				
			case R.id.share7:
				addBookmark();
				break;
			}
			removeDialog(1);
		}
	};
	
	/**
	 * Fires a generic view intent, so the system picks the app; the URL uses the browser
	 * controller and action names from MainServer plus this content's adsubmitid.
	 */
	public void openInWeb(){
		Intent intent=new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		String urlPath=MainServer.read_mpzhy_server+"?r="+MainServer.zhy_controller_browser+"/"+MainServer.zhy_action_browser+"&adsubmitid="+adContext.adsubmitid;
		Uri content_url=Uri.parse(urlPath);
		intent.setData(content_url);
		startActivity(intent);
		
	}
     
    /**
     * Tries lossless PNG first; if it exceeds IMAGE_SIZE, re-encodes as JPEG at quality 100, 90
     * and down to 20, stopping at the first result within the limit. After quality 20 options
     * reaches 10 and the loop ends, so the last JPEG is returned even if still too large.
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap,int IMAGE_SIZE) {
		   ByteArrayOutputStream output = new ByteArrayOutputStream();
		   bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		   int options = 100;
		   while ( output.toByteArray().length > IMAGE_SIZE && options !=  10) {    //压缩后仍大于IMAGE_SIZE时继续降低质量压缩
		    output.reset(); //清空output
		    bitmap.compress(Bitmap.CompressFormat.JPEG, options, output);//这里压缩options%，把压缩后的数据存放到output中
		    options -= 10;
		   }
		   return output.toByteArray();
	  }
    
    /**
     * Creates and shows the dialog only when none exists; it cannot be dismissed by touching
     * outside, and isCancelable controls the back key.
     */
    private void showLoadingDialog(Context context, String content, boolean isCancelable) {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(context, R.style.dialog);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(isCancelable);//设置是否可以通过点击Back键取消   
			loadingDialog.setIndeterminate(true);
			loadingDialog.setMessage(content);
			loadingDialog.show();
		}
	}
	
	/**
	 * Clears the field even when the dialog was already hidden, so the next showLoadingDialog
	 * creates a fresh one.
	 */
	private void closeLoadingDialog() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.cancel();
			}
			loadingDialog = null;
		}
	}

}
