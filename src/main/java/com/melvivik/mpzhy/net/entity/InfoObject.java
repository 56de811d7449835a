/*
 * Parses a subscription entry: optional id, add time and message count; an optional provider
 * object parsed by MediaObject; and an optional msglist array whose entries are each parsed by
 * MessageObject in order. Absent keys are skipped.
 */
package com.melvivik.mpzhy.net.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我订阅的媒体列表
 */
public class InfoObject extends BaseObject {

	public String infoid;
	public String addtime;
	public String msgcount;
	public MediaObject mediaObject;
	public ArrayList<MessageObject> msglist;

	public void fromJson(JSONObject jsonObject) throws JSONException {

		if (jsonObject.has("infoid")) {
			this.infoid = jsonObject.getString("infoid");
		}

		if (jsonObject.has("addtime")) {
			// Converted from epoch seconds to yyyy年MM月dd日 HH时 text.
			this.addtime = msTodate(jsonObject.getString("addtime"));
		}

		if (jsonObject.has("msgcount")) {
			this.msgcount = jsonObject.getString("msgcount");
		}

		if (jsonObject.has("provider")) {
			JSONObject providerObj = jsonObject.getJSONObject("provider");
			MediaObject media = new MediaObject();
			media.fromJson(providerObj);
			this.mediaObject = media;
		}

		if (jsonObject.has("msglist")) {
			// msglist stays null when the key is absent and becomes an empty list when the array
			// is empty. One malformed message throws and abandons the rest.
			msglist = new ArrayList<MessageObject>();
			JSONArray msgArray = jsonObject.getJSONArray("msglist");
			for (int j = 0; j < msgArray.length(); j++) {
				JSONObject msgObj = msgArray.getJSONObject(j);
				MessageObject message = new MessageObject();
				message.fromJson(msgObj);
				msglist.add(message);
			}
		}
	}
}
