/*
 * Holds a payout account and holder name; both start empty and fromJson overwrites them from a
 * JSON object.
 */
package com.melvivik.mpzhy.withdraw;

import com.melvivik.mpzhy.net.entity.BaseObject;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayAccountInfoObject extends BaseObject {
    
    public String account = "";  //账号
    public String name = "";     //姓名
    
    /**
     * getString throws JSONException on a missing key, so a missing name leaves account already
     * set.
     */
    public void fromJson(JSONObject json) throws JSONException
    {
        this.account = json.getString("account");
        this.name = json.getString("name");
    }

}
