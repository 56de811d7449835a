package com.melvivik.mpzhy.net.entity;

/**
 * 广告内容实体
 */
public class AdContextObject extends BaseObject {

	public String adsubmitid;// 广告投稿id

	public String title;// 标题

	public String coverurl;// 封面链接

	public String readcount;// 阅读

	public String praisecount;// 点赞

}
