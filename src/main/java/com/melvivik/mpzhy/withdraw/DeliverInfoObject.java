/*
 * Holds one delivered article's figures parsed from a JSON object: identifiers, a URL-decoded
 * title, cover link, a formatted creation time, earnings, and read, like, share and comment counts
 * split by friends and moments. Every value is kept as a string. fromJson fills the fields in the
 * order written, and a JSONException from a missing key stops it partway, leaving the later fields
 * null.
 */
package com.melvivik.mpzhy.withdraw;

import com.melvivik.mpzhy.net.entity.BaseObject;
import com.melvivik.mpzhy.unit.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliverInfoObject extends BaseObject {

    public String id;         //投放文章id
    public String adsubmitid;   //提交文章id
    public String title;    //文章标题
    public String coverurl;  //封面链接
    public String createtime;   //生成时间
    public String total_amount;  //盈利金额
    public String readcount;    //阅读量
    public String praisecount;   //点赞量
    public String friend_sharecount; //好友分享量
    public String friend_readcount; //好友阅读量
    public String friend_praisecount;  //好友点赞量
    public String friend_discusscount; //好友评论量
    public String moments_sharecount; //朋友圈分享量
    public String moments_readcount; //朋友圈阅读量
    public String moments_praisecount;  //朋友圈点赞量
    public String moments_discusscount; //朋友圈评论量
    
    public void fromJson(JSONObject json) throws JSONException
    {
        this.id = json.getString("id");
        this.adsubmitid = json.getString("adsubmitid");
        
        // The title arrives percent-encoded; URLDecoder also turns '+' into a space. Java always
        // supports UTF-8, so the placeholder title is only a fallback for that checked exception.
        try {
            this.title = URLDecoder.decode(json.getString("title"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            this.title = "标题";
        }
        this.coverurl = json.getString("coverurl");
        
        // createtime must be an integer string. It is parsed and passed to
        // CommonUtils.formatDateTime, and the formatted text replaces the raw value.
        Integer icreatetime = Integer.parseInt(json.getString("createtime"));
        this.createtime = CommonUtils.formatDateTime(icreatetime);
        // Earnings and all counts are copied as raw strings with no parsing, so any formatting is
        // left to the display code.
        this.total_amount = json.getString("total_amount");
        this.readcount = json.getString("readcount");
        this.praisecount = json.getString("praisecount");
        
        this.friend_sharecount = json.getString("friend_sharecount");
        this.friend_readcount = json.getString("friend_readcount");
        this.friend_praisecount = json.getString("friend_praisecount");
        this.friend_discusscount = json.getString("friend_discusscount");
        
        this.moments_sharecount = json.getString("moments_sharecount");
        this.moments_readcount = json.getString("moments_readcount");
        this.moments_praisecount = json.getString("moments_praisecount");
        this.moments_discusscount = json.getString("moments_discusscount");
    }
}
