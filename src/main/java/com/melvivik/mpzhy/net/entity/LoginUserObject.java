/*
 * Parses the logged-in user's profile, copying userid, accesstoken, nickname, headurl and phone
 * when each key is present. Missing keys leave the field untouched, so repeated parses onto one
 * instance keep older values.
 */
package com.melvivik.mpzhy.net.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆用户信息接口
 */
public class LoginUserObject extends BaseObject {

	private static final long serialVersionUID = 2L;
	
	public String userid;
	public String nickname;
	public String accesstoken;
	public String headurl;
	public String phone;
	
	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject.has("userid")) {
			this.userid = jsonObject.getString("userid");
		}
		
		if (jsonObject.has("accesstoken")) {
			this.accesstoken = jsonObject.getString("accesstoken");
		}
		
		if (jsonObject.has("nickname")) {
			this.nickname = jsonObject.getString("nickname");
		}
		
		if (jsonObject.has("headurl")) {
			this.headurl = jsonObject.getString("headurl");
		}
		
		if (jsonObject.has("phone")) {
			this.phone = jsonObject.getString("phone");
		}
	}
}
