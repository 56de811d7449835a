/*
 * Parses a nearby reader's profile: ids, classes, contact details, avatar and region. Each field
 * is copied as a string only when its key exists.
 */
package com.melvivik.mpzhy.net.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论用户相关信息
 */
public class NearReaderInfo extends BaseObject {

	private static final long serialVersionUID = -5007366295833337102L;
	public String userid;
	public String userclass;
	public String regclass;
	public String userdata;
	public String nickname;
	public String phone;
	public String email;
	public String headurl;
	public String region;
	public String regionid;
	
	public void fromJson(JSONObject jsonObject) throws JSONException {
		// A null argument is a no-op rather than a NullPointerException.
		if (null != jsonObject) {
			if (jsonObject.has("userid")) {
				this.userid = jsonObject.getString("userid");
			}
			if (jsonObject.has("userclass")) {
				this.userclass = jsonObject.getString("userclass");
			}
			if (jsonObject.has("regclass")) {
				this.regclass = jsonObject.getString("regclass");
			}
			if (jsonObject.has("userdata")) {
				this.userdata = jsonObject.getString("userdata");
			}
			if (jsonObject.has("nickname")) {
				this.nickname = jsonObject.getString("nickname");
			}
			if (jsonObject.has("phone")) {
				this.phone = jsonObject.getString("phone");
			}
			if (jsonObject.has("email")) {
				this.email = jsonObject.getString("email");
			}
			if (jsonObject.has("headurl")) {
				this.headurl = jsonObject.getString("headurl");
			}
			if (jsonObject.has("region")) {
				this.region = jsonObject.getString("region");
			}
			if (jsonObject.has("regionid")) {
				this.regionid = jsonObject.getString("regionid");
			}
		}
	}
}
