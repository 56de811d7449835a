package com.melvivik.mpzhy.net;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.Header;

/**
 * Client of the backend. Every request posts its parameters to zhy_server?r=controller/action and hands
 * the reply text to the listener that was set when the request was sent.
 */
public class MainServer {
	// 频道
	public static final String TUIJIAN = "1";
	public static final String ZONGHE = "2";
	public static final String REDIAN = "3";
	public static final String GAOXIAO = "4";
	public static final String JIANKANG = "5";
	public static final String GANGQING = "6";
	public static final String BAGUA = "7";
	public static final String SHENGHUO = "8";
	public static final String CAIJING = "9";
	public static final String QICHE = "10";
	public static final String KEJI = "11";
	public static final String SHISHANG = "12";
	public static final String YUER = "13";
	public static final String XINLING = "14";
	public static final String LVYOU = "15";
	public static final String ZHICHANG = "16";
	public static final String MEISHI = "17";
	public static final String WENHUA = "18";
	public static final String JIAOYU = "19";
	public static final String XINGZUO = "20";
	public static final String TIYU = "21";

	/**
	 * Display names in the same order as the ids above, so TUIJIAN "1" pairs with TUIJIAN_ "推荐"
	 * and TIYU "21" with TIYU_ "体育"; the ids are what requests such as getArticleList send as
	 * channelid.
	 */
	public static final String TUIJIAN_ = "推荐";
	public static final String ZONGHE_ = "综合";
	public static final String REDIAN_ = "热点";
	public static final String GAOXIAO_ = "搞笑";
	public static final String JIANKANG_ = "健康";
	public static final String GANGQING_ = "港情";
	public static final String BAGUA_ = "八卦";
	public static final String SHENGHUO_ = "生活";
	public static final String CAIJING_ = "财经";
	public static final String QICHE_ = "汽车";
	public static final String KEJI_ = "科技";
	public static final String SHISHANG_ = "时尚";
	public static final String YUER_ = "育儿";
	public static final String XINLING_ = "心灵";
	public static final String LVYOU_ = "旅游";
	public static final String ZHICHANG_ = "职场";
	public static final String MEISHI_ = "美食";
	public static final String WENHUA_ = "文化";
	public static final String JIAOYU_ = "教育";
	public static final String XINGZUO_ = "星座";
	public static final String TIYU_ = "体育";

	/** direction1: newer than the from-id (refresh), direction2: older than it (load more). */
	public static final String direction1 = "0";
	public static final String direction2 = "1";
	/** Success code of the old API. */
	public static final String result1 = "1001";

	public static String zhy_server = System.getProperty("mpzhy.server", "http://127.0.0.1:8080/");
	/**
	 * Copied once at class load, so it keeps the starting value even if zhy_server is reassigned
	 * later.
	 */
	public static String read_mpzhy_server = zhy_server;
	public static final String zhy_controller_browser = "page";
	public static final String zhy_action_browser = "browser";

	/**
	 * Created on the first getInstance; that method is synchronized so two threads cannot create
	 * two instances.
	 */
	private static MainServer instance;
	private AsyncHttpClient client = new AsyncHttpClient();
	{
		// One request at a time: the client's requests share one HttpContext, and concurrent ones
		// could find their connection shut down under them.
		client.setThreadPool(Executors.newSingleThreadExecutor());
	}
	/**
	 * One slot shared by every caller: a screen that calls setListener replaces the previous
	 * screen's listener for requests sent afterwards.
	 */
	private MainServerListener listener;
	private LoginStatusListener loginStatusListener;
	/**
	 * Kept by initDeviceToken so deviceToken can post it later; it is null until then, and with
	 * leaves a null value out of the request.
	 */
	private String deviceToken;

	public static synchronized MainServer getInstance() {
		if (instance == null) {
			instance = new MainServer();
		}
		return instance;
	}

	public void setListener(MainServerListener listener) {
		this.listener = listener;
	}

	public void setLoginStatusListener(LoginStatusListener listener) {
		this.loginStatusListener = listener;
	}

	public void initDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void deviceToken(MainServerListener listener) {
		// Passes its own listener, so this reply never reaches the shared one; devicetype is
		// always sent as "2".
		post("device/token", with(null, "devicetoken", deviceToken, "devicetype", "2"), listener);
	}

	// ------------------------------ 账号 ------------------------------
	public void login(RequestParams params) {
		// The caller builds the whole parameter set; nothing is added here, as also in register,
		// modifyPassword and doWithdraw.
		post("user/login", params);
	}

	public void loginMpzhyWithQQInfo(String openid, String nickname, String figureurl, String province, String city) {
		// A fresh parameter set is built; the QQ figure URL is sent under the key headurl.
		post("user/qqlogin", with(null, "openid", openid, "nickname", nickname, "headurl", figureurl,
				"province", province, "city", city));
	}

	public void logout(String phone, String accesstoken, RequestParams params) {
		// params may be null, as when AuthUtils fails in InfoFragment2; with then starts an empty
		// set.
		post("user/logout", with(params, "phone", phone, "accesstoken", accesstoken));
	}

	public void checkLogin(String phone, String accesstoken, RequestParams params) {
		post("user/checklogin", with(params, "phone", phone, "accesstoken", accesstoken));
	}

	/** type: 1 register, 2 reset password, 3 withdraw */
	public void getCode(String type, String phone, RequestParams params) {
		post("sms/code", with(params, "type", type, "phone", phone));
	}

	public void chechCode(String code, String phone, String type, RequestParams params) {
		// The code is sent under the key acode, not code.
		post("sms/check", with(params, "acode", code, "phone", phone, "type", type));
	}

	public void register(RequestParams params) {
		post("user/register", params);
	}

	public void modifyPassword(RequestParams params) {
		post("user/resetpwd", params);
	}

	/** oldpwd and newpwd are each RSA-encrypted as "password;guid" (AuthUtils.encodedStringWithGuid). */
	public void changePassword(String phone, String accesstoken, String oldpwd, String newpwd, RequestParams params) {
		post("user/changepwd", with(params, "phone", phone, "accesstoken", accesstoken, "oldpwd", oldpwd, "newpwd", newpwd));
	}

	// ------------------------------ 阅读 ------------------------------
	public void getArticleList(String channelid, String direction, String fromid, RequestParams params) {
		// direction takes direction1 or direction2, and fromid is the item id that paging starts
		// from.
		post("article/list", with(params, "channelid", channelid, "direction", direction, "fromid", fromid));
	}

	public void getFuncList(RequestParams params) {
		post("article/funclist", params);
	}

	public void queryProductInfo(String adsubmitid, RequestParams params) {
		post("product/info", with(params, "adsubmitid", adsubmitid));
	}

	public void registerDeliver(String userid, String phone, String accesstoken, String adsubmitid, RequestParams params) {
		post("deliver/register", with(params, "userid", userid, "phone", phone, "accesstoken", accesstoken,
				"adsubmitid", adsubmitid));
	}

	public void addBookmark(String adsubmitid, String userid, String phone, String accesstoken, RequestParams params) {
		post("bookmark/add", with(params, "adsubmitid", adsubmitid, "userid", userid, "phone", phone,
				"accesstoken", accesstoken));
	}

	public void getFavoriteList(String fromid, String count, String userid, String phone, String accesstoken, RequestParams params) {
		post("bookmark/list", with(params, "fromid", fromid, "count", count, "userid", userid, "phone", phone,
				"accesstoken", accesstoken));
	}

	public void removeFavorite(String id, String userid, String phone, String accesstoken, RequestParams params) {
		post("bookmark/remove", with(params, "id", id, "userid", userid, "phone", phone, "accesstoken", accesstoken));
	}

	public void queryBookmarksList(String phone) {
		post("bookmark/query", with(null, "phone", phone));
	}

	public void removeBookmark(String phone, String messageid) {
		post("bookmark/delete", with(null, "phone", phone, "messageid", messageid));
	}

	public void getHotNews(String channelid, String fromid, RequestParams params) {
		post("info/hot", with(params, "channelid", channelid, "fromid", fromid));
	}

	public void infoList(String channelid, String direction, String fromid) {
		post("info/list", with(null, "channelid", channelid, "direction", direction, "fromid", fromid));
	}

	// ------------------------------ 评论 ------------------------------
	public void getMyComments(String userid, String fromgid, String direction) {
		post("comment/mine", with(null, "userid", userid, "fromgid", fromgid, "direction", direction));
	}

	public void addCommentPraise(String commentid, String userid) {
		post("comment/praise", with(null, "commentid", commentid, "userid", userid));
	}

	public void getMsgCommentCountByMessageIdList(List<String> messageIds) {
		// TextUtils.join turns the list into one comma-separated value, e.g. ["7","9"] becomes
		// "7,9"; an empty list sends an empty string.
		post("comment/counts", with(null, "messageids", TextUtils.join(",", messageIds)));
	}

	// ------------------------------ 收益 ------------------------------
	public void getWithdrawSummary(String phone, String accesstoken, String userid, RequestParams params) {
		post("withdraw/summary", with(params, "phone", phone, "accesstoken", accesstoken, "userid", userid));
	}

	public void getIncomeRecordList(String phone, String accesstoken, String userid, String fromid, String direction, String count, RequestParams params) {
		// Uses the same paging keys as the article list, fromid and direction, plus count.
		post("withdraw/income", with(params, "phone", phone, "accesstoken", accesstoken, "userid", userid,
				"fromid", fromid, "direction", direction, "count", count));
	}

	public void getWithdrawRecordList(String phone, String accesstoken, String userid, String fromid, String direction, String count, RequestParams params) {
		post("withdraw/records", with(params, "phone", phone, "accesstoken", accesstoken, "userid", userid,
				"fromid", fromid, "direction", direction, "count", count));
	}

	public void doWithdraw(RequestParams params) {
		post("withdraw/apply", params);
	}

	// ------------------------------ 发现 ------------------------------
	public void getNearReaders(String userid, String longtitude, String latitude, int begin) {
		// begin goes out as text through String.valueOf, e.g. 20 becomes "20"; the longitude key
		// is spelled longtitude.
		post("discover/nearby", with(null, "userid", userid, "longtitude", longtitude, "latitude", latitude,
				"begin", String.valueOf(begin)));
	}

	public void hotSearch() {
		// No parameters: null is handed to the client as the parameter set.
		post("discover/hot", null);
	}

	public void recommend() {
		post("discover/recommend", null);
	}

	/** ctx: 1 articles by title or summary, 2 by media name */
	public void search(String ctx, String word, String pageoffset, String pagesize) {
		post("discover/search", with(null, "ctx", ctx, "word", word, "pageoffset", pageoffset, "pagesize", pagesize));
	}

	// ------------------------------ 媒体 ------------------------------
	public void getMediaList(String channelid, String filter, String userid, String phone, int cur) {
		// cur goes out as text through String.valueOf.
		post("media/list", with(null, "channelid", channelid, "filter", filter, "userid", userid, "phone", phone,
				"cur", String.valueOf(cur)));
	}

	/** isCancel: 0 follow, 1 unfollow */
	public void addPayattention(String providerid, String isCancel, String userid, String phone) {
		post("media/follow", with(null, "providerid", providerid, "iscancel", isCancel, "userid", userid, "phone", phone));
	}

	public void getMediaMsgCount(String providerid) {
		post("media/msgcount", with(null, "providerid", providerid));
	}

	public void getMediaAttention(String providerid, String type) {
		post("media/attention", with(null, "providerid", providerid, "type", type));
	}

	public void getMediaMsgList(String providerid, String direction, String fromid) {
		post("media/msglist", with(null, "providerid", providerid, "direction", direction, "fromid", fromid));
	}

	// ------------------------------------------------------------------
	private static RequestParams with(RequestParams params, String... pairs) {
		// Given params are added to in place and returned, so the caller's object gains the keys.
		// pairs alternate key and value, so an odd count would throw
		// ArrayIndexOutOfBoundsException at pairs[i + 1].
		RequestParams p = params == null ? new RequestParams() : params;
		for (int i = 0; i < pairs.length; i += 2) {
			p.put(pairs[i], pairs[i + 1]); // a null value is left out
		}
		return p;
	}

	private void post(String route, RequestParams params) {
		// Reads the listener field now, so a setListener after this call does not redirect this
		// reply.
		post(route, params, listener);
	}

	private void post(String route, RequestParams params, final MainServerListener to) {
		client.post(zhy_server + "?r=" + route, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// A null listener, as before any setListener, means the reply is dropped.
				if (to != null) {
					to.requestSuccess(responseString);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (to != null) {
					// The throwable's text is preferred; the response text is passed only when the
					// failure came without a throwable.
					to.requestFailure(throwable != null ? throwable.toString() : responseString);
				}
			}
		});
	}
}
