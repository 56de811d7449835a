/*
 * Holds one withdrawal record parsed from a server JSON object, with its time already formatted
 * for display.
 */
package com.melvivik.mpzhy.withdraw;

import com.melvivik.mpzhy.net.entity.BaseObject;
import com.melvivik.mpzhy.unit.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawInfoObject extends BaseObject {

	public String id;
	public String amount;	
	public String status;	//0,申请中;1,提现中;2,提现成功;3,提现失败,余额不足;4,提现失败,帐号错误;其他,提现失败,系统错误
	public String statustime;

	public void fromJson(JSONObject object) throws JSONException {
		this.id = object.getString("id");
		this.amount = object.getString("amount");
		this.status = object.getString("status");
		// statustime arrives as a numeric string and is parsed to int before
		// CommonUtils.formatDateTime turns it into display text.
		Integer istatustime = Integer.parseInt(object.getString("statustime"));
		this.statustime = CommonUtils.formatDateTime(istatustime);
	}
}
