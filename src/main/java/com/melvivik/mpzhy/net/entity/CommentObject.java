/*
 * Parses one comment from JSON and reads each key only if it is present, so absent keys leave
 * fields at their earlier values. The caller supplies the comment's list position and group id,
 * and a gid key in the JSON overrides that group id. The add time is reformatted from epoch
 * seconds to yyyy-MM-dd HH:mm, and a nested user object is parsed by UserObject.
 */
package com.melvivik.mpzhy.net.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论信息接口
 */
public class CommentObject extends BaseObject {

	private static final long serialVersionUID = 1L;
	
	public int position;
	public String groupid;
	public String commentid;
	public String messageid;
	public String commentctx;
	public String extext; 
	public String imgurl;
	public String addtime;
	public String locationName;
	public String latitude;
	public String longtitude;
	public String status;
	public UserObject userObject;
	public String praisecount;
	
	//======非返回数据
	public boolean appendPraise;
	
	public void fromJson(JSONObject jsonObject, int position, String groupid) throws JSONException {
		
		// Client-side flag that is not read from JSON; it is reset on every parse so a reused
		// instance does not carry it over.
		appendPraise = false;
		
		this.position = position;
		this.groupid = groupid;
		
		// A gid in the response takes precedence over the argument: argument "5" with gid "7"
		// leaves groupid "7".
		if (jsonObject.has("gid")) {
			this.groupid = jsonObject.getString("gid");
		}
		
		if (jsonObject.has("commentid")) {
			this.commentid = jsonObject.getString("commentid");
		}
		if (jsonObject.has("messageid")) {
			this.messageid = jsonObject.getString("messageid");
		}
		if (jsonObject.has("commentctx")) {
			this.commentctx = jsonObject.getString("commentctx");
		}
		if (jsonObject.has("extext")) {
			this.extext = jsonObject.getString("extext");
		}
		if (jsonObject.has("imgurl")) {
			this.imgurl = jsonObject.getString("imgurl");
		}
		
		if (jsonObject.has("addtime")) {
			// addtime must be numeric epoch seconds, because seTodate throws NumberFormatException
			// otherwise.
			this.addtime = seTodate(jsonObject.getString("addtime"));
		}
		if (jsonObject.has("locationName")) {
			this.locationName = jsonObject.getString("locationName");
		}
		if (jsonObject.has("latitude")) {
			this.latitude = jsonObject.getString("latitude");
		}
		// The key is spelled longtitude in both the JSON and the field.
		if (jsonObject.has("longtitude")) {
			this.longtitude = jsonObject.getString("longtitude");
		}
		if (jsonObject.has("status")) {
			this.status = jsonObject.getString("status");
		}
		if (jsonObject.has("praisecount")) {
			this.praisecount = jsonObject.getString("praisecount");
		}
		
		// Unlike the scalar keys, user must be a JSON object; getJSONObject throws if it holds any
		// other type.
		if (jsonObject.has("user")) {
			JSONObject userObj = jsonObject.getJSONObject("user");
			UserObject user = new UserObject();
			user.fromJson(userObj);
			this.userObject = user;
		}
		
	}
}
