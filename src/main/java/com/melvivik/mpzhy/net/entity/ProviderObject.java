/*
 * Parses a media provider record from JSON. Unlike MediaObject, every key is required: getString
 * throws JSONException on the first missing key, which leaves the earlier fields set and the later
 * ones null.
 */
package com.melvivik.mpzhy.net.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 媒体资源接口
 */
public class ProviderObject extends BaseObject {

	public String providerid;
	public String wxid;
	public String nickname;
	public String headurl;
	public String wxno;
	public String rcode;
	public String pdesc;
	public String pcount;
	public String userdata;
	
	public void fromJson(JSONObject jsonObject) throws JSONException {
		this.providerid = jsonObject.getString("providerid");
		this.wxid = jsonObject.getString("wxid");
		this.nickname = jsonObject.getString("nickname");
		this.headurl = jsonObject.getString("headurl");
		this.wxno = jsonObject.getString("wxno");
		this.rcode = jsonObject.getString("rcode");
		this.pdesc = jsonObject.getString("pdesc");
		this.pcount = jsonObject.getString("pcount");
		this.userdata = jsonObject.getString("userdata");
	}
}
