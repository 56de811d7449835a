/*
 * Parses one of the user's comment threads: an optional group id, the commented message and the
 * comment list. gid is read first because each CommentObject receives it together with its index
 * in the array.
 */
package com.melvivik.mpzhy.net.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户评论
 */
public class MyCommentObject extends BaseObject {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Default group id used when the response has no gid; it is passed to each comment, which can
	 * still override it with its own gid.
	 */
	public String gid = "0";
	public MessageObject messageObject;
	public ArrayList<CommentObject> commentList;
	
	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject.has("gid")) {
			this.gid = jsonObject.getString("gid");
		}
		
		if (jsonObject.has("messageresult")) {
			JSONObject messageObj = jsonObject.getJSONObject("messageresult");
			MessageObject message = new MessageObject();
			message.fromJson(messageObj);
			this.messageObject = message;
		}
		
		if (jsonObject.has("commentlist")) {
			commentList = new ArrayList<CommentObject>();
			JSONArray commentArray = jsonObject.getJSONArray("commentlist");
			for (int c = 0; c < commentArray.length(); c++) {
				JSONObject commentObj = commentArray.getJSONObject(c);
				CommentObject commentObject = new CommentObject();
				// Index c becomes the comment's position; the third array entry gets position 2.
				commentObject.fromJson(commentObj,c,gid);
				commentList.add(commentObject);
			}
		}
	}
}
