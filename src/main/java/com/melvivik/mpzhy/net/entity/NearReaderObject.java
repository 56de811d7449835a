/*
 * Parses a nearby-reader entry: location and distance strings, an add time reformatted from epoch
 * seconds, and an optional nested reader profile, message and comment. Nested objects are created
 * only when their key passes its check, so each may stay null.
 */
package com.melvivik.mpzhy.net.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增关注信息
 */
public class NearReaderObject extends BaseObject {

	private static final long serialVersionUID = 2093185405044404883L;
	
	public String mid;
	public String addtime;
	public String distance;
	public String location;
	public String latitude;
	public String longtitude;
	public NearReaderInfo readerInfo;
	public MessageObject message;
	public String bcomment;
	public CommentObject commentObject;
	
	public void fromJson(JSONObject jsonObject) throws JSONException {
		
		if (null != jsonObject) {
			
			if (jsonObject.has("mid")) {
				this.mid = jsonObject.getString("mid");
			}
			if (jsonObject.has("addtime")) {
				this.addtime = msTodate(jsonObject.getString("addtime"));
			}
			if (jsonObject.has("distance")) {
				this.distance = jsonObject.getString("distance");
			}
			if (jsonObject.has("location")) {
				this.location = jsonObject.getString("location");
			}
			if (jsonObject.has("latitude")) {
				this.latitude = jsonObject.getString("latitude");
			}
			if (jsonObject.has("longtitude")) {
				this.longtitude = jsonObject.getString("longtitude");
			}
			// The length check skips near-empty values: "{}" and "[]" have length 2 and are
			// ignored. A non-object value longer than two characters makes getJSONObject throw.
			if (jsonObject.has("userinfo") && jsonObject.getString("userinfo").length() > 2) {
				this.readerInfo = new NearReaderInfo();
				this.readerInfo.fromJson(jsonObject.getJSONObject("userinfo"));
			}
			// The nested message goes through MessageObject.fromJson, whose required keys throw if
			// the message is partial.
			if (jsonObject.has("message")) {
				this.message = new MessageObject();
				this.message.fromJson(jsonObject.getJSONObject("message"));
			}
			if (jsonObject.has("bcomment")) {
				this.bcomment = jsonObject.getString("bcomment");
			}
			if (jsonObject.has("commentinfo") && jsonObject.getString("commentinfo").length() > 2) {
				this.commentObject = new CommentObject();
				// The comment gets position 0 and this entry's top-level gid, which is required
				// here: a missing gid throws JSONException, though a gid inside commentinfo still
				// overrides it.
				this.commentObject.fromJson(jsonObject.getJSONObject("commentinfo"),0,jsonObject.getString("gid"));
			}
		}
	}
}
