/*
 * Stand-in for the app's backend: a plain JDK HttpServer on 127.0.0.1 serving the routes listed in
 * stubs/server/README.md (<base>?r=controller/action). State lives in memory, seeded from stubs/server/seed.json;
 * RSA-encrypted fields are decrypted with stubs/server/rsa_private_key.pem.
 */
package com.melvivik.mpzhy.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the app's requests from in-memory state over a loopback JDK HttpServer. handle merges
 * the query and form parameters and takes the route from r only on path "/". It sends route's
 * reply as PNG bytes, HTML text or JSON, with 404 for an unknown route and 500 on an exception.
 * handle, lastCode, addArticle and setFuncStatus are synchronized on the server, so requests and
 * test hooks never interleave. Routes in AUTH need an RSA-decrypted auth_token of three ';' parts:
 * the first must be a key stored by device/token, and the last must equal auth_guid. SMS codes are
 * printed to standard output, not sent.
 */
public class StandInServer {
	/** The last server started by start(int), for tests that need lastCode. */
	public static StandInServer current;

	private final HttpServer http;
	private final File dir;
	private final PrivateKey privateKey;
	private final Random random = new Random();
	private String base;

	// state
	private JSONObject seed;
	private final List<JSONObject> providers = new ArrayList<>(), articles = new ArrayList<>(), users = new ArrayList<>(),
			comments = new ArrayList<>(), nearby = new ArrayList<>(), bookmarks = new ArrayList<>(),
			deliveries = new ArrayList<>(), withdrawals = new ArrayList<>();
	private final Set<String> follows = new HashSet<>(), praises = new HashSet<>();
	private final Map<String, String> devices = new HashMap<>(); // device token or issued GUID -> GUID
	private final Map<String, String> codes = new HashMap<>(); // phone;purpose -> code
	private final Map<String, byte[]> images = new HashMap<>(); // id -> PNG, drawn once
	private final Set<String> checkedCodes = new HashSet<>(); // phone;purpose;code
	private long nextId = 60000; // above every seeded id

	/** port 0 picks a free port; dir holds seed.json and rsa_private_key.pem (default stubs/server). */
	public StandInServer(int port) throws Exception {
		dir = new File(System.getProperty("mpzhy.server.dir", "stubs/server"));
		String pem = new String(Files.readAllBytes(new File(dir, "rsa_private_key.pem").toPath()), StandardCharsets.UTF_8);
		pem = pem.substring(pem.indexOf("-----BEGIN")).replaceAll("-----[A-Z ]+-----|\\s", "");
		privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
		seed(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
	}

	/** Starts a server (port 0 = ephemeral) and returns its base URL, e.g. http://127.0.0.1:41234/ */
	public static String start(int port) throws Exception {
		current = new StandInServer(port);
		return current.start();
	}

	public String start() {
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		System.out.println("[stand-in server] listening on " + base);
		return base;
	}

	public void stop() {
		http.stop(0);
	}

	/** The last SMS code sent to phone for purpose 1 register, 2 reset, 3 withdraw (null if none). */
	public synchronized String lastCode(String phone, String purpose) {
		return codes.get(phone + ";" + purpose);
	}

	/** Publishes a new article in a channel (the newest one), for refresh tests. */
	public synchronized void addArticle(String channelid, String title) throws JSONException {
		JSONObject provider = first(providers, "channelid", channelid);
		JSONObject a = new JSONObject().put("id", newId()).put("channelid", channelid).put("providerid", provider.getString("providerid"))
				.put("title", title).put("sum", title).put("keywords", "").put("addtime", now()).put("readcount", 0)
				.put("praisecount", 0).put("good", 0).put("bad", 0).put("total_amount", 0).put("left_amount", 0);
		articles.add(a);
	}

	/** Sets the status of a function in the func list (article/funclist): 1 on, 0 off. */
	public synchronized void setFuncStatus(int func, int status) throws JSONException {
		JSONArray funcs = seed.getJSONArray("funclist");
		for (int i = 0; i < funcs.length(); i++) {
			if (funcs.getJSONObject(i).getInt("func") == func) {
				funcs.getJSONObject(i).put("status", status);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("mpzhy.server.port", 8080));
	}

	private void seed(String text) throws JSONException {
		seed = new JSONObject(text);
		String[] lists = { "providers", "articles", "users", "comments", "nearby", "bookmarks", "deliveries", "withdrawals" };
		List<?>[] targets = { providers, articles, users, comments, nearby, bookmarks, deliveries, withdrawals };
		for (int i = 0; i < lists.length; i++) {
			JSONArray arr = seed.getJSONArray(lists[i]);
			for (int j = 0; j < arr.length(); j++) {
				@SuppressWarnings("unchecked")
				List<JSONObject> target = (List<JSONObject>) targets[i];
				target.add(arr.getJSONObject(j));
			}
		}
		JSONArray f = seed.getJSONArray("follows");
		for (int j = 0; j < f.length(); j++) {
			follows.add(f.getJSONObject(j).getString("userid") + ";" + f.getJSONObject(j).getString("providerid"));
		}
	}

	// ------------------------------------------------------------------ HTTP
	private synchronized void handle(HttpExchange ex) {
		try {
			Map<String, String> p = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), p);
			byte[] body = read(ex.getRequestBody());
			parse(new String(body, StandardCharsets.UTF_8), p);
			String route = p.getOrDefault("r", "");
			if (!ex.getRequestURI().getPath().equals("/")) {
				route = "";
			}
			Object reply = route(route, p);
			if (reply == null) {
				send(ex, 404, "text/plain", "no such route".getBytes(StandardCharsets.UTF_8));
			} else if (reply instanceof byte[]) {
				send(ex, 200, "image/png", (byte[]) reply);
			} else if (reply instanceof String) {
				send(ex, 200, "text/html; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void parse(String s, Map<String, String> p) throws Exception {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	/** Routes that the app sends the device auth params with; they are refused without a valid auth_token. */
	private static final Set<String> AUTH = new HashSet<>(java.util.Arrays.asList("user/login", "user/logout",
			"user/checklogin", "sms/code", "sms/check", "user/register", "user/resetpwd", "user/changepwd", "article/list",
			"article/funclist", "product/info", "deliver/register", "bookmark/add", "bookmark/list", "bookmark/remove",
			"withdraw/summary", "withdraw/income", "withdraw/records", "withdraw/apply", "page/page"));

	private Object route(String r, Map<String, String> p) throws Exception {
		// a shared link (page/page with cx, the sharer's delivery in cr) is opened by anyone
		if (AUTH.contains(r) && !(r.equals("page/page") && p.containsKey("cx")) && !authorized(p)) {
			return r.equals("page/page") ? html("认证失败", "<p>设备认证失败</p>") : new JSONObject().put("result", "false").put("loginmsg", "设备认证失败");
		}
		switch (r) {
		case "device/token": return deviceToken(p);
		case "user/login": return login(p);
		case "user/qqlogin": return qqLogin(p);
		case "user/logout": return logout(p);
		case "user/checklogin": return data(session(p) != null ? "1" : "0");
		case "sms/code": return smsCode(p);
		case "sms/check": return smsCheck(p);
		case "user/register": return register(p);
		case "user/resetpwd": return resetPassword(p);
		case "user/changepwd": return changePassword(p);
		case "article/list": return articleList(p);
		case "article/funclist": return funcList();
		case "product/info": return productInfo(p);
		case "deliver/register": return registerDeliver(p);
		case "bookmark/add": return addBookmark(p);
		case "bookmark/list": return favoriteList(p);
		case "bookmark/remove": return removeFavorite(p);
		case "bookmark/query": return bookmarkQuery(p);
		case "bookmark/delete": return bookmarkDelete(p);
		case "info/hot": return hotNews(p);
		case "info/list": return infoList(p);
		case "comment/mine": return myComments(p);
		case "comment/praise": return commentPraise(p);
		case "comment/counts": return commentCounts(p);
		case "withdraw/summary": return withdrawSummary(p);
		case "withdraw/income": return incomeList(p);
		case "withdraw/records": return withdrawList(p);
		case "withdraw/apply": return doWithdraw(p);
		case "discover/nearby": return nearReaders(p);
		case "discover/hot": return messageList(sorted(articles, "readcount"), 0, 10);
		case "discover/recommend": return recommend();
		case "discover/search": return search(p);
		case "media/list": return mediaList(p);
		case "media/follow": return follow(p);
		case "media/msgcount": return old().put("description", String.valueOf(filter(articles, "providerid", p.get("providerid")).size()));
		case "media/attention": return old().put("description", String.valueOf(followers(p.get("providerid"))));
		case "media/msglist": return old().put("infomsg", groups(filter(articles, "providerid", p.get("providerid")), p.get("direction"), p.get("fromid"), 5));
		case "page/page":
		case "page/browser": return page(p);
		case "help/contact":
		case "help/learn":
		case "help/promotion": return html(r, seed.getJSONObject("help").getString(r.substring(5)));
		case "img/cover": return images.computeIfAbsent(p.getOrDefault("id", ""), StandInServer::image);
		default: return null;
		}
	}

	// ------------------------------------------------------------------ auth and accounts
	private boolean authorized(Map<String, String> p) {
		try {
			String[] parts = decrypt(p.get("auth_token")).split(";");
			return parts.length == 3 && parts[2].equals(p.get("auth_guid")) && devices.containsKey(parts[0]);
		} catch (Exception e) {
			return false;
		}
	}

	private String decrypt(String base64) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
	}

	/** Decrypts "password;guid" and drops the ";guid". */
	private String password(String encrypted) {
		try {
			String plain = decrypt(encrypted);
			return plain.substring(0, plain.lastIndexOf(';'));
		} catch (Exception e) {
			return null;
		}
	}

	private JSONObject deviceToken(Map<String, String> p) throws JSONException {
		String token = p.get("devicetoken");
		if (token == null || token.isEmpty()) {
			return new JSONObject().put("result", "false");
		}
		String guid = devices.get(token);
		if (guid == null) {
			guid = UUID.randomUUID().toString().toUpperCase().replace("-", "");
			devices.put(token, guid);
			devices.put(guid, guid); // later runs send the saved GUID as their device token
		}
		return new JSONObject().put("result", "true").put("desc", guid);
	}

	private JSONObject login(Map<String, String> p) throws JSONException {
		JSONObject u = first(users, "phone", p.get("phone"));
		String pwd = password(p.get("pwd"));
		if (u == null || pwd == null || !pwd.equals(u.getString("password"))) {
			return new JSONObject().put("result", "false").put("loginmsg", "手机号码或密码错误");
		}
		return loggedIn(u);
	}

	private JSONObject loggedIn(JSONObject u) throws JSONException {
		u.put("accesstoken", UUID.randomUUID().toString().replace("-", ""));
		JSONObject msg = new JSONObject();
		for (String k : new String[] { "userid", "phone", "nickname", "accesstoken", "headurl" }) {
			msg.put(k, u.getString(k));
		}
		if (u.getString("headurl").startsWith("u")) { // a seeded head image served by this stand-in
			msg.put("headurl", cover(u.getString("headurl")));
		}
		return data("1", "msg", msg);
	}

	private JSONObject qqLogin(Map<String, String> p) throws JSONException {
		String openid = p.get("openid");
		if (openid == null || openid.isEmpty()) {
			return new JSONObject().put("result", "false").put("loginmsg", "QQ登录失败");
		}
		JSONObject u = first(users, "openid", openid);
		if (u == null) {
			u = new JSONObject().put("userid", newId()).put("phone", "qq" + openid).put("openid", openid).put("password", "")
					.put("nickname", p.getOrDefault("nickname", "")).put("headurl", p.getOrDefault("headurl", ""))
					.put("region", p.getOrDefault("province", "") + p.getOrDefault("city", "")).put("regionid", "");
			users.add(u);
		}
		return loggedIn(u);
	}

	/** The logged-in user named by phone (or userid) and accesstoken, or null. */
	private JSONObject session(Map<String, String> p) {
		JSONObject u = p.containsKey("phone") ? first(users, "phone", p.get("phone")) : first(users, "userid", p.get("userid"));
		String token = p.get("accesstoken");
		return u != null && token != null && token.equals(u.optString("accesstoken", null)) ? u : null;
	}

	private JSONObject logout(Map<String, String> p) throws JSONException {
		JSONObject u = session(p);
		if (u == null) {
			return data("0");
		}
		u.remove("accesstoken");
		return data("1");
	}

	private JSONObject smsCode(Map<String, String> p) throws JSONException {
		String phone = p.getOrDefault("phone", ""), type = p.getOrDefault("type", "");
		boolean known = first(users, "phone", phone) != null;
		if (!phone.matches("1[3458][0-9]{9}") || !type.matches("[123]") || known == type.equals("1")) {
			return data("0", "msg", type.equals("1") ? "该手机号已注册" : "该手机号未注册");
		}
		String code = String.valueOf(10000 + random.nextInt(90000));
		codes.put(phone + ";" + type, code);
		System.out.println("[stand-in SMS] to " + phone + " purpose " + type + ": code " + code);
		return data("1");
	}

	private boolean codeMatches(Map<String, String> p, String type) {
		String code = codes.get(p.get("phone") + ";" + type);
		return code != null && code.equals(p.get("acode"));
	}

	private JSONObject smsCheck(Map<String, String> p) throws JSONException {
		String type = p.get("type");
		if (!codeMatches(p, type)) {
			return data("0");
		}
		checkedCodes.add(p.get("phone") + ";" + type + ";" + p.get("acode"));
		return data("1");
	}

	private boolean checked(Map<String, String> p, String type) {
		return codeMatches(p, type) && checkedCodes.contains(p.get("phone") + ";" + type + ";" + p.get("acode"));
	}

	private JSONObject register(Map<String, String> p) throws JSONException {
		String phone = p.get("phone"), pwd = password(p.get("pwd"));
		if (!checked(p, "1") || first(users, "phone", phone) != null || pwd == null || pwd.isEmpty()) {
			return data("0");
		}
		users.add(new JSONObject().put("userid", newId()).put("phone", phone).put("password", pwd)
				.put("nickname", p.getOrDefault("nickname", "")).put("headurl", "").put("region", p.getOrDefault("regionname", ""))
				.put("regionid", p.getOrDefault("regionid", "")));
		codes.remove(phone + ";1");
		return data("1");
	}

	private JSONObject resetPassword(Map<String, String> p) throws JSONException {
		JSONObject u = first(users, "phone", p.get("phone"));
		String pwd = password(p.get("password"));
		if (u == null || !checked(p, "2") || pwd == null || pwd.isEmpty()) {
			return data("0");
		}
		u.put("password", pwd);
		codes.remove(p.get("phone") + ";2");
		return data("1");
	}

	private JSONObject changePassword(Map<String, String> p) throws JSONException {
		JSONObject u = session(p);
		String oldPwd = password(p.get("oldpwd")), newPwd = password(p.get("newpwd"));
		if (u == null || oldPwd == null || !oldPwd.equals(u.getString("password")) || newPwd == null || newPwd.isEmpty()) {
			return data("0", "msg", u == null ? "请重新登录" : "旧密码错误");
		}
		u.put("password", newPwd);
		return data("1");
	}

	// ------------------------------------------------------------------ reading
	private JSONObject articleList(Map<String, String> p) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject a : page(filter(articles, "channelid", p.get("channelid")), p.get("direction"), p.get("fromid"), 10)) {
			JSONObject provider = first(providers, "providerid", a.getString("providerid"));
			list.put(new JSONObject().put("id", a.getString("id")).put("title", enc(a.getString("title")))
					.put("coverurl", cover(a.getString("id"))).put("createtime", a.getString("addtime"))
					.put("wxname", enc(provider.getString("nickname"))).put("wxid", provider.getString("wxid"))
					.put("qrcode", cover("qr" + provider.getString("providerid"))).put("headimage", cover("p" + provider.getString("providerid")))
					.put("readcount", a.getString("readcount")).put("praisecount", a.getString("praisecount"))
					.put("total_amount", a.getString("total_amount")).put("left_amount", a.getString("left_amount")));
		}
		return data("1", "AdList", list);
	}

	private JSONObject funcList() throws JSONException {
		JSONArray funcs = seed.getJSONArray("funclist");
		return data("1", "count", funcs.length(), "funclist", funcs);
	}

	private JSONObject productInfo(Map<String, String> p) throws JSONException {
		JSONArray products = seed.getJSONArray("products");
		for (int i = 0; i < products.length(); i++) {
			JSONObject pr = products.getJSONObject(i);
			if (pr.getString("adsubmitid").equals(p.get("adsubmitid"))) {
				JSONObject info = new JSONObject(pr.toString()).put("imageurl", cover("product" + pr.getString("id")));
				info.put("producturl", pr.getString("producturl").startsWith("?") ? base + pr.getString("producturl") : pr.getString("producturl"));
				return data("1", "count", "1", "productinfo", info);
			}
		}
		return data("1", "count", "0");
	}

	/** A delivery earns 1 yuan from the article's left amount while any is left. */
	private JSONObject registerDeliver(Map<String, String> p) throws JSONException {
		JSONObject u = session(p), a = first(articles, "id", p.get("adsubmitid"));
		if (u == null || a == null) {
			return data("0");
		}
		int left = a.getInt("left_amount");
		a.put("left_amount", Math.max(0, left - 1));
		JSONObject d = new JSONObject().put("id", newId()).put("userid", u.getString("userid")).put("adsubmitid", a.getString("id"))
				.put("createtime", now()).put("amount", left > 0 ? "1.00" : "0.00");
		for (String k : new String[] { "readcount", "praisecount", "friend_sharecount", "friend_readcount", "friend_praisecount",
				"friend_discusscount", "moments_sharecount", "moments_readcount", "moments_praisecount", "moments_discusscount" }) {
			d.put(k, 0);
		}
		deliveries.add(d);
		return data("1", "deliver_msg", new JSONObject().put("deliverid", d.getString("id")));
	}

	/** data.result is the bookmark id (always above 1) on success. */
	private JSONObject addBookmark(Map<String, String> p) throws JSONException {
		JSONObject u = session(p), a = first(articles, "id", p.get("adsubmitid"));
		if (u == null || a == null) {
			return data("0");
		}
		for (JSONObject b : filter(bookmarks, "userid", u.getString("userid"))) {
			if (b.getString("adsubmitid").equals(a.getString("id"))) {
				return data(b.getString("id"));
			}
		}
		JSONObject b = new JSONObject().put("id", newId()).put("userid", u.getString("userid")).put("adsubmitid", a.getString("id")).put("addtime", now());
		bookmarks.add(b);
		return data(b.getString("id"));
	}

	private JSONObject favoriteList(Map<String, String> p) throws JSONException {
		JSONObject u = session(p);
		if (u == null) {
			return data("0");
		}
		JSONArray list = new JSONArray();
		for (JSONObject b : page(filter(bookmarks, "userid", u.getString("userid")), "1", p.get("fromid"), parse(p.get("count"), 8))) {
			JSONObject a = first(articles, "id", b.getString("adsubmitid"));
			list.put(new JSONObject().put("id", b.getString("id")).put("adsubmitid", a.getString("id")).put("title", a.getString("title"))
					.put("coverurl", cover(a.getString("id"))).put("createtime", a.getString("addtime")).put("addtime", b.getString("addtime"))
					.put("readcount", a.getString("readcount")).put("praisecount", a.getString("praisecount")));
		}
		return data("1", "query_count", String.valueOf(list.length()), "favoritelist", list);
	}

	private JSONObject removeFavorite(Map<String, String> p) throws JSONException {
		JSONObject u = session(p), b = first(bookmarks, "id", p.get("id"));
		if (u == null || b == null || !b.getString("userid").equals(u.getString("userid"))) {
			return data("0");
		}
		bookmarks.remove(b);
		return data("1");
	}

	private JSONObject bookmarkQuery(Map<String, String> p) throws JSONException {
		JSONObject u = first(users, "phone", p.get("phone"));
		if (u == null) {
			return new JSONObject().put("result", "1002").put("description", "用户不存在");
		}
		JSONArray list = new JSONArray();
		for (JSONObject b : sorted(filter(bookmarks, "userid", u.getString("userid")), "id")) {
			list.put(new JSONObject().put("bmid", b.getString("id")).put("addtime", b.getString("addtime"))
					.put("message", message(first(articles, "id", b.getString("adsubmitid")))));
		}
		return old().put("description", list);
	}

	private JSONObject bookmarkDelete(Map<String, String> p) throws JSONException {
		JSONObject u = first(users, "phone", p.get("phone"));
		for (JSONObject b : u == null ? new ArrayList<JSONObject>() : filter(bookmarks, "userid", u.getString("userid"))) {
			if (b.getString("adsubmitid").equals(p.get("messageid"))) {
				bookmarks.remove(b);
				return old();
			}
		}
		return new JSONObject().put("result", "1002").put("description", "收藏不存在");
	}

	/** The channel's most-read article's provider, with that provider's five most-read messages. */
	private JSONObject hotNews(Map<String, String> p) throws JSONException {
		List<JSONObject> channel = sorted(filter(articles, "channelid", p.get("channelid")), "readcount");
		if (channel.isEmpty()) {
			return new JSONObject().put("result", "1002");
		}
		String providerid = channel.get(0).getString("providerid");
		JSONArray msgs = new JSONArray();
		for (JSONObject a : sorted(filter(channel, "providerid", providerid), "readcount")) {
			if (msgs.length() < 5) {
				msgs.put(message(a));
			}
		}
		return old().put("infomsg", new JSONObject().put("provider", provider(first(providers, "providerid", providerid), null)).put("msglist", msgs));
	}

	private JSONObject infoList(Map<String, String> p) throws JSONException {
		JSONArray groups = groups(filter(articles, "channelid", p.get("channelid")), p.get("direction"), p.get("fromid"), 5);
		String next = groups.length() > 0 ? groups.getJSONObject(groups.length() - 1).getString("infoid") : p.getOrDefault("fromid", "0");
		return old().put("nextinfoid", next).put("infomsg", groups);
	}

	/** Groups are one provider's messages of one day; infoid is the newest message id of the group. */
	private JSONArray groups(List<JSONObject> list, String direction, String fromid, int size) throws JSONException {
		Map<String, List<JSONObject>> byKey = new LinkedHashMap<>();
		for (JSONObject a : sorted(list, "id")) {
			String key = a.getString("providerid") + ";" + (a.getLong("addtime") + 8 * 3600) / 86400;
			byKey.computeIfAbsent(key, k -> new ArrayList<>()).add(a);
		}
		List<JSONObject> infos = new ArrayList<>();
		for (List<JSONObject> msgs : byKey.values()) {
			JSONArray arr = new JSONArray();
			for (JSONObject a : msgs) {
				arr.put(message(a));
			}
			infos.add(new JSONObject().put("infoid", msgs.get(0).getString("id"))
					.put("addtime", msgs.get(0).getString("addtime")).put("msgcount", String.valueOf(msgs.size()))
					.put("provider", provider(first(providers, "providerid", msgs.get(0).getString("providerid")), null)).put("msglist", arr));
		}
		return new JSONArray(page(infos, direction, fromid, size, "infoid"));
	}

	// ------------------------------------------------------------------ comments
	private JSONObject myComments(Map<String, String> p) throws JSONException {
		JSONObject u = first(users, "userid", p.get("userid"));
		if (u == null) {
			return new JSONObject().put("result", "1002").put("comment", "请先登录");
		}
		Map<String, List<JSONObject>> byMessage = new LinkedHashMap<>();
		for (JSONObject c : sorted(filter(comments, "userid", u.getString("userid")), "commentid")) {
			byMessage.computeIfAbsent(c.getString("messageid"), k -> new ArrayList<>()).add(c);
		}
		List<JSONObject> groups = new ArrayList<>();
		for (List<JSONObject> cs : byMessage.values()) {
			JSONArray list = new JSONArray();
			for (JSONObject c : cs) {
				list.put(comment(c));
			}
			groups.add(new JSONObject().put("gid", cs.get(0).getString("commentid"))
					.put("messageresult", message(first(articles, "id", cs.get(0).getString("messageid")))).put("commentlist", list));
		}
		return old().put("commentresult", new JSONArray(page(groups, p.get("direction"), p.get("fromgid"), 5, "gid")));
	}

	private JSONObject commentPraise(Map<String, String> p) throws JSONException {
		JSONObject c = first(comments, "commentid", p.get("commentid"));
		if (c == null) {
			return new JSONObject().put("result", "1003").put("description", "评论不存在");
		}
		if (!praises.add(p.get("commentid") + ";" + p.get("userid"))) {
			return new JSONObject().put("result", "1002").put("description", "已点赞");
		}
		c.put("praisecount", c.getInt("praisecount") + 1);
		return old().put("description", c.getString("praisecount"));
	}

	private JSONObject commentCounts(Map<String, String> p) throws JSONException {
		JSONArray counts = new JSONArray();
		for (String id : p.getOrDefault("messageids", "").split(",")) {
			if (!id.isEmpty()) {
				counts.put(new JSONObject().put("messageid", id).put("count", String.valueOf(filter(comments, "messageid", id).size())));
			}
		}
		return old().put("commentcount", counts);
	}

	private JSONObject comment(JSONObject c) throws JSONException {
		JSONObject u = first(users, "userid", c.getString("userid"));
		return new JSONObject(c.toString()).put("extext", "").put("imgurl", "")
				.put("user", new JSONObject().put("userid", u.getString("userid")).put("nickname", u.getString("nickname"))
						.put("headurl", u.getString("headurl")).put("region", u.getString("region")));
	}

	// ------------------------------------------------------------------ earnings
	private double[] amounts(String userid) throws JSONException {
		double total = 0, settled = 0;
		for (JSONObject d : filter(deliveries, "userid", userid)) {
			total += d.getDouble("amount");
		}
		for (JSONObject w : filter(withdrawals, "userid", userid)) {
			settled += w.getString("status").matches("[012]") ? w.getDouble("amount") : 0;
		}
		return new double[] { total, settled, total - settled };
	}

	private JSONObject withdrawSummary(Map<String, String> p) throws JSONException {
		JSONObject u = session(p);
		if (u == null) {
			return data("0");
		}
		double[] a = amounts(u.getString("userid"));
		List<JSONObject> ws = page(filter(withdrawals, "userid", u.getString("userid")), "1", "0", 1);
		JSONObject account = new JSONObject().put("account", ws.isEmpty() ? "" : ws.get(0).getString("account")).put("name", ws.isEmpty() ? "" : ws.get(0).getString("name"));
		return data("1", "account", account, "deliverinfo", new JSONObject()
				.put("total_amount", money(a[0])).put("settlement_amount", money(a[1])).put("left_amount", money(a[2])));
	}

	private JSONObject incomeList(Map<String, String> p) throws JSONException {
		JSONObject u = session(p);
		if (u == null) {
			return data("0");
		}
		JSONArray list = new JSONArray();
		for (JSONObject d : earningsPage(filter(deliveries, "userid", u.getString("userid")), p)) {
			JSONObject a = first(articles, "id", d.getString("adsubmitid"));
			list.put(new JSONObject(d.toString()).put("title", enc(a.getString("title"))).put("coverurl", cover(a.getString("id")))
					.put("total_amount", d.getString("amount")));
		}
		return data("1", "query_count", String.valueOf(list.length()), "deliverlist", list);
	}

	private JSONObject withdrawList(Map<String, String> p) throws JSONException {
		JSONObject u = session(p);
		if (u == null) {
			return data("0");
		}
		JSONArray list = new JSONArray();
		for (JSONObject w : earningsPage(filter(withdrawals, "userid", u.getString("userid")), p)) {
			list.put(new JSONObject().put("id", w.getString("id")).put("amount", w.getString("amount")).put("status", w.getString("status"))
					.put("statustime", w.getString("statustime")));
		}
		return data("1", "query_count", String.valueOf(list.length()), "withdrawlist", list);
	}

	/** The earnings screen replaces its list on direction "0": anything newer than fromid answers the newest page. */
	private static List<JSONObject> earningsPage(List<JSONObject> list, Map<String, String> p) {
		int count = parse(p.get("count"), 8);
		List<JSONObject> rows = page(list, p.get("direction"), p.get("fromid"), count);
		return "0".equals(p.get("direction")) && !rows.isEmpty() ? page(list, "0", "0", count) : rows;
	}

	private JSONObject doWithdraw(Map<String, String> p) throws JSONException {
		JSONObject u = session(p);
		String msg = null;
		double amount = 0;
		try {
			amount = Double.parseDouble(p.getOrDefault("amount", "0"));
		} catch (NumberFormatException e) {
		}
		if (u == null) {
			msg = "请重新登录";
		} else if (!codeMatches(p, "3")) {
			msg = "短信验证码错误";
		} else if (!u.getString("password").equals(password(p.get("en_pwd")))) {
			msg = "登录密码错误";
		} else if (p.getOrDefault("account", "").isEmpty() || p.getOrDefault("aname", "").isEmpty()) {
			msg = "收款账号不能为空";
		} else if (amount <= 0 || amount > amounts(u.getString("userid"))[2] + 1e-9) {
			msg = "提现金额超出可提现余额";
		}
		if (msg != null) {
			return data("0", "msg", msg);
		}
		codes.remove(p.get("phone") + ";3");
		withdrawals.add(new JSONObject().put("id", newId()).put("userid", u.getString("userid")).put("amount", money(amount)).put("status", "0")
				.put("statustime", now()).put("account", p.get("account")).put("name", p.get("aname")));
		return data("1", "msg", "提现申请已提交，金额" + money(amount) + "元");
	}

	// ------------------------------------------------------------------ discover and media
	private JSONObject nearReaders(Map<String, String> p) throws JSONException {
		double lat = parseDouble(p.get("latitude")), lon = parseDouble(p.get("longtitude"));
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject n : nearby) {
			if (!n.getString("userid").equals(p.get("userid"))) {
				list.add(new JSONObject(n.toString()).put("distance", String.valueOf(Math.round(distance(lat, lon, n.getDouble("latitude"), n.getDouble("longtitude"))))));
			}
		}
		list.sort((a, b) -> Long.compare(a.optLong("distance"), b.optLong("distance")));
		JSONArray out = new JSONArray();
		int begin = parse(p.get("begin"), 0);
		for (int i = begin; i < Math.min(list.size(), begin + 10); i++) {
			JSONObject n = list.get(i), u = first(users, "userid", n.getString("userid"));
			JSONObject c = first(comments, "commentid", n.optString("commentid"));
			n.put("latitude", n.getString("latitude")).put("longtitude", n.getString("longtitude"))
					.put("userinfo", new JSONObject(u.toString()))
					.put("message", message(first(articles, "id", n.getString("messageid"))))
					.put("bcomment", c == null ? "0" : "1").put("commentinfo", c == null ? new JSONObject() : comment(c)).put("gid", n.getString("mid"));
			n.getJSONObject("userinfo").remove("accesstoken");
			n.getJSONObject("userinfo").remove("password");
			out.put(n);
		}
		return old().put("nearbyresult", out);
	}

	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double r = Math.PI / 180, dLat = (lat2 - lat1) * r, dLon = (lon2 - lon1) * r;
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private JSONObject search(Map<String, String> p) throws JSONException {
		String word = p.getOrDefault("word", "");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject a : sorted(articles, "id")) {
			String text = "2".equals(p.get("ctx")) ? first(providers, "providerid", a.getString("providerid")).getString("nickname")
					: a.getString("title") + " " + a.getString("sum");
			if (text.contains(word)) {
				found.add(a);
			}
		}
		return messageList(found, parse(p.get("pageoffset"), 0), parse(p.get("pagesize"), 10));
	}

	/** The 12 most liked articles; while none is liked, the old API's notice under "recommend". */
	private JSONObject recommend() throws JSONException {
		List<JSONObject> liked = new ArrayList<>();
		for (JSONObject a : sorted(articles, "good")) {
			if (a.getInt("good") > 0) {
				liked.add(a);
			}
		}
		return liked.isEmpty() ? new JSONObject().put("result", "1002").put("recommend", "暂无推荐") : messageList(liked, 0, 12);
	}

	private JSONObject messageList(List<JSONObject> list, int offset, int size) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = offset; i < Math.min(list.size(), offset + size); i++) {
			out.put(message(list.get(i)));
		}
		return old().put("list", out);
	}

	private JSONObject mediaList(Map<String, String> p) throws JSONException {
		JSONArray out = new JSONArray();
		List<JSONObject> list = filter(providers, "channelid", p.get("channelid"));
		int cur = parse(p.get("cur"), 0);
		for (int i = cur; i < Math.min(list.size(), cur + 20); i++) {
			out.put(provider(list.get(i), p.get("userid")));
		}
		return old().put("provider", out);
	}

	private JSONObject follow(Map<String, String> p) throws JSONException {
		JSONObject u = first(users, "userid", p.get("userid"));
		if (u == null || first(providers, "providerid", p.get("providerid")) == null) {
			return new JSONObject().put("result", "1002").put("description", "关注失败");
		}
		String key = u.getString("userid") + ";" + p.get("providerid");
		if ("1".equals(p.get("iscancel"))) {
			follows.remove(key);
		} else {
			follows.add(key);
		}
		return old().put("description", String.valueOf(followers(p.get("providerid"))));
	}

	private int followers(String providerid) {
		int n = 0;
		for (String f : follows) {
			n += f.endsWith(";" + providerid) ? 1 : 0;
		}
		return n;
	}

	// ------------------------------------------------------------------ pages and images
	private String page(Map<String, String> p) throws JSONException {
		JSONObject a = first(articles, "id", p.getOrDefault("adsubmitid", p.get("cx")));
		if (a == null) {
			return html("文章不存在", "<p>文章不存在</p>");
		}
		if ("page/page".equals(p.get("r"))) {
			a.put("readcount", a.getInt("readcount") + 1);
		}
		JSONObject provider = first(providers, "providerid", a.getString("providerid"));
		return html(a.getString("title"), "<h2>" + a.getString("title") + "</h2><p>" + provider.getString("nickname") + "</p><img src=\""
				+ cover(a.getString("id")) + "\" width=\"100%\"/><p>" + a.getString("sum") + "</p>");
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	/** A small PNG whose colour is derived from the id. */
	private static byte[] image(String id) {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = id.hashCode() & 0xFFFFFF;
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				img.setRGB(x, y, y < 40 ? rgb : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	// ------------------------------------------------------------------ JSON shapes
	/** New API: {"result":"true","data":{"result":...}} */
	private static JSONObject data(String result, Object... kv) throws JSONException {
		JSONObject d = new JSONObject().put("result", result);
		for (int i = 0; i < kv.length; i += 2) {
			d.put((String) kv[i], kv[i + 1]);
		}
		return new JSONObject().put("result", "true").put("data", d);
	}

	/** Old API: {"result":"1001"} */
	private static JSONObject old() throws JSONException {
		return new JSONObject().put("result", "1001");
	}

	private String cover(String id) {
		return base + "?r=img/cover&id=" + id;
	}

	private JSONObject message(JSONObject a) throws JSONException {
		JSONObject m = new JSONObject().put("messageid", a.getString("id")).put("title", a.getString("title")).put("sum", a.getString("sum"))
				.put("imgurl", cover(a.getString("id"))).put("orgimgurl", cover(a.getString("id")))
				.put("ctnurl", base + "?r=page/browser&adsubmitid=" + a.getString("id")).put("isdiscuss", "1")
				.put("discusscount", String.valueOf(filter(comments, "messageid", a.getString("id")).size()))
				.put("sortid", a.getString("channelid")).put("addtime", a.getString("addtime")).put("keywords", a.getString("keywords"))
				.put("readcount", a.getString("readcount")).put("good", a.getString("good")).put("bad", a.getString("bad"));
		return m.put("provider", provider(first(providers, "providerid", a.getString("providerid")), null));
	}

	private JSONObject provider(JSONObject pr, String userid) throws JSONException {
		String id = pr.getString("providerid");
		return new JSONObject(pr.toString()).put("headurl", cover("p" + id)).put("pcount", String.valueOf(followers(id)))
				.put("payattention", follows.contains(userid + ";" + id) ? "1" : "0");
	}

	// ------------------------------------------------------------------ helpers
	private static JSONObject first(List<JSONObject> list, String key, String value) {
		for (JSONObject o : list) {
			if (value != null && value.equals(o.optString(key, null))) {
				return o;
			}
		}
		return null;
	}

	private static List<JSONObject> filter(List<JSONObject> list, String key, String value) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : list) {
			if (value != null && value.equals(o.optString(key, null))) {
				out.add(o);
			}
		}
		return out;
	}

	private static List<JSONObject> sorted(List<JSONObject> list, String key) {
		List<JSONObject> out = new ArrayList<>(list);
		out.sort((a, b) -> Long.compare(b.optLong(key), a.optLong(key)));
		return out;
	}

	private static List<JSONObject> page(List<JSONObject> list, String direction, String fromid, int size) {
		return page(list, direction, fromid, size, "id");
	}

	/**
	 * Newest first by numeric id. From "0" (or none): the newest page; direction "0": ids above fromid (the
	 * newest of them); direction "1": ids below fromid.
	 */
	private static List<JSONObject> page(List<JSONObject> list, String direction, String fromid, int size, String idKey) {
		long from = parse(fromid, 0);
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : sorted(list, idKey)) {
			long id = o.optLong(idKey);
			if (out.size() < size && (from <= 0 || ("0".equals(direction) ? id > from : id < from))) {
				out.add(o);
			}
		}
		return out;
	}

	private static int parse(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static double parseDouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static String money(double d) {
		return String.format(java.util.Locale.ROOT, "%.2f", d);
	}

	private String newId() {
		return String.valueOf(++nextId);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
