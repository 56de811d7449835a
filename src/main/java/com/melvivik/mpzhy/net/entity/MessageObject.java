/*
 * Parses one article message from JSON. Most keys are read with getString and are required, so a
 * missing one throws JSONException and aborts the whole parse, including any list a caller is
 * building. keywords and provider are optional, and the add time is converted from epoch seconds
 * and trimmed of its year.
 */
package com.melvivik.mpzhy.net.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息信息接口
 */
public class MessageObject extends BaseObject {

	private static final long serialVersionUID = 6248369688849565396L;
	public String messageid;
	public String title;
	public String sum;
	public String imgurl;
	public String orgimgurl;
	public String ctnurl;
	public String isdiscuss;
	public String discusscount;
	public String sortid;
	public String addtime;
	public String keywords;
	public String readcount;
	public String good;
	public String bad;
	public MediaObject mediaObject;

	public void fromJson(JSONObject jsonObject) throws JSONException {
		
		this.messageid = jsonObject.getString("messageid");
		this.title = jsonObject.getString("title");
		this.sum = jsonObject.getString("sum");
		this.imgurl = jsonObject.getString("imgurl");
		this.orgimgurl = jsonObject.getString("orgimgurl");
		this.ctnurl = jsonObject.getString("ctnurl");
		this.isdiscuss = jsonObject.getString("isdiscuss");
		this.discusscount = jsonObject.getString("discusscount");
		this.sortid = jsonObject.getString("sortid");
		this.addtime = msTodate(jsonObject.getString("addtime"));
		// msTodate returns the pattern yyyy年MM月dd日 HH时; dropping the first five characters removes
		// the "yyyy年" prefix and keeps "MM月dd日 HH时". The length guard protects substring from
		// shorter text.
		if (this.addtime != null && this.addtime.length() > 4) {
			this.addtime = this.addtime.substring(5);
		}
		
		// keywords is copied only when it is present and non-empty; otherwise the field keeps its
		// prior value.
		if (jsonObject.has("keywords") && jsonObject.getString("keywords") != null &&
				!jsonObject.getString("keywords").equals("")) {
			this.keywords = jsonObject.getString("keywords");
		}
		this.readcount = jsonObject.getString("readcount");
		this.good = jsonObject.getString("good");
		this.bad = jsonObject.getString("bad");
		
		// The provider is optional and is parsed by MediaObject, whose keys are all optional as
		// well.
		if (jsonObject.has("provider")) {
			this.mediaObject = new MediaObject();
			this.mediaObject.fromJson(jsonObject.getJSONObject("provider"));
		}
	}
}
