/*
 * Parses a comment author's id, nickname, avatar URL and region, copying each only if its key is
 * present. CommentObject builds one of these from each comment's nested user object.
 */
package com.melvivik.mpzhy.net.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论用户信息接口
 */
public class UserObject extends BaseObject {

	private static final long serialVersionUID = 1L;
	
	public String userid;
	public String nickname;
	public String headurl;
	public String region;
	
	public void fromJson(JSONObject jsonObject) throws JSONException {
			if (jsonObject.has("userid")) {
				this.userid = jsonObject.getString("userid");
			}
			
			if (jsonObject.has("nickname")) {
				this.nickname = jsonObject.getString("nickname");
			}
			
			if (jsonObject.has("headurl")) {
				this.headurl = jsonObject.getString("headurl");
			}
			
			if (jsonObject.has("region")) {
				this.region = jsonObject.getString("region");
			}
	}
}
