package com.melvivik.mpzhy.account;

import com.melvivik.mpzhy.net.entity.BaseObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏的文章，favoritelist中的一项
 */
public class FavoriteInfoObject extends BaseObject {

	public String id;// 收藏id，也是翻页的起点
	public String adsubmitid;// 广告投稿id
	public String title;// 标题
	public String coverurl;// 封面链接
	public String readcount;// 阅读
	public String praisecount;// 点赞

	/**
	 * Every key is required: a missing one throws JSONException and leaves the earlier fields
	 * already assigned.
	 */
	public void fromJson(JSONObject jsonObject) throws JSONException {
		this.id = jsonObject.getString("id");
		this.adsubmitid = jsonObject.getString("adsubmitid");
		this.title = jsonObject.getString("title");
		this.coverurl = jsonObject.getString("coverurl");
		this.readcount = jsonObject.getString("readcount");
		this.praisecount = jsonObject.getString("praisecount");
	}
}
