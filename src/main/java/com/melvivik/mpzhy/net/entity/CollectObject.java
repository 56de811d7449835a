/*
 * Parses one bookmarked-message entry: the bookmark id and add time as raw strings, plus the
 * nested message handed to MessageObject.fromJson. All three keys are required, and a missing one
 * throws JSONException.
 */
package com.melvivik.mpzhy.net.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏列表实体
 */
public class CollectObject extends BaseObject {

	public String bmid;//收藏文章ID
	public String addtime;
	public MessageObject message;//收藏的消息
	
	public void fromJson(JSONObject jsonObject) throws JSONException {
		this.bmid = jsonObject.getString("bmid");
		this.addtime = jsonObject.getString("addtime");
		this.message = new MessageObject();
		this.message.fromJson(jsonObject.getJSONObject("message"));
	}
}
