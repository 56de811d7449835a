/*
 * Parses one article JSON object into string fields. Every key is read with getString, so a
 * missing key aborts parsing with JSONException and leaves the fields after it unset. Title and
 * WeChat name arrive URL-encoded and are decoded as UTF-8. The creation time arrives in epoch
 * seconds and is reformatted by BaseObject.msTodate.
 */
package com.melvivik.mpzhy.net.entity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告内容对象实体
 */
public class ArticleInfoObject extends BaseObject {

	public String strAdsubmitid;// 广告投稿id
	
	public String strCoverUrl;// 封面链接

	public String strTitle;// 标题

	public String strCreateTime;// 投稿时间

	public String strWxName;// 微信名称

	public String strWxId;// 微信ID

	public String strQRCode;// 微信二维码图片

	public String strHeadImage;// 头像

	public String strReadCount;// 阅读次数

	public String strPraiseCount;// 点赞次数

	public String strTotalAmount;// 总赏金

	public String strLeftAmount;// 剩余赏金
	
	public void fromJson(JSONObject jsonObject) throws JSONException {
		this.strAdsubmitid = jsonObject.getString("id");
		
		// If UTF-8 decoding is unsupported, the title falls back to a fixed placeholder instead of
		// failing the parse.
		try {
			this.strTitle = URLDecoder.decode(jsonObject.getString("title"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			strTitle = "标题";
		}
		this.strCoverUrl = jsonObject.getString("coverurl");
		// createtime must be numeric seconds, because msTodate throws NumberFormatException
		// otherwise; e.g. "60" is formatted as 60000 ms.
		this.strCreateTime = msTodate(jsonObject.getString("createtime"));
		// The WeChat name gets the same UTF-8 decoding and the same kind of placeholder fallback
		// as the title.
		try {
			this.strWxName = URLDecoder.decode(jsonObject.getString("wxname"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			strWxName = "媒体";
		}
		
		this.strWxId = jsonObject.getString("wxid");
		this.strQRCode = jsonObject.getString("qrcode");
		this.strHeadImage = jsonObject.getString("headimage");
		this.strReadCount = jsonObject.getString("readcount");
		this.strPraiseCount = jsonObject.getString("praisecount");
		this.strTotalAmount = jsonObject.getString("total_amount");
		this.strLeftAmount = jsonObject.getString("left_amount");
	}

}
