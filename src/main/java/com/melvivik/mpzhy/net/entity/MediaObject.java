/*
 * Parses a self-media provider profile from JSON into strings. Every key is optional: fromJson
 * copies each key that is present and skips the rest, so it accepts partial provider objects, such
 * as the ones nested in MessageObject and InfoObject.
 */
package com.melvivik.mpzhy.net.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自媒体信息接口
 */
public class MediaObject extends BaseObject {

	private static final long serialVersionUID = -3346843549546636895L;
	
	public String providerid;
	public String channelid;
	public String wxno;
	public String wxid;
	public String nickname;
	public String rcode;
	public String headurl;
	public String pdesc;
	public String pcount;
	public String userdata;
	public String payattention;
	public String messageid;
	
	/**
	 * On Android, getString converts numbers and booleans to text, so count fields such as pcount
	 * stay strings whatever their JSON type.
	 */
	public void fromJson(JSONObject jsonObject) throws JSONException {
		//如果解析不到就忽略
		if (jsonObject.has("providerid")) {
			this.providerid = jsonObject.getString("providerid");
		}
		
		if (jsonObject.has("channelid")) {
			this.channelid = jsonObject.getString("channelid");
		}
		
		if (jsonObject.has("wxno")) {
			this.wxno = jsonObject.getString("wxno");
		}
		
		if (jsonObject.has("wxid")) {
			this.wxid = jsonObject.getString("wxid");
		}
		
		if (jsonObject.has("nickname")) {
			this.nickname = jsonObject.getString("nickname");
		}
		
		if (jsonObject.has("rcode")) {
			this.rcode = jsonObject.getString("rcode");
		}
		
		if (jsonObject.has("headurl")) {
			this.headurl = jsonObject.getString("headurl");
		}
		
		if (jsonObject.has("pdesc")) {
			this.pdesc = jsonObject.getString("pdesc");
		}
		
		if (jsonObject.has("pcount")) {
			this.pcount = jsonObject.getString("pcount");
		}
		
		if (jsonObject.has("userdata")) {
			this.userdata = jsonObject.getString("userdata");
		}
		
		if (jsonObject.has("payattention")) {
			this.payattention = jsonObject.getString("payattention");
		}
	}
}
