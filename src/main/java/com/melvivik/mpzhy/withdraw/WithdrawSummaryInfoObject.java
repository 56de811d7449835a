/*
 * Holds the earnings summary amounts read from the server's deliverinfo object.
 */
package com.melvivik.mpzhy.withdraw;

import com.melvivik.mpzhy.net.entity.BaseObject;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawSummaryInfoObject extends BaseObject {
	/**
	 * Each amount defaults to "0", so the summary renders as zero before any reply is parsed.
	 */
	public String total_amount="0";//总收益
	public String settlement_amount="0";//已结算
	public String left_amount="0";//待提现

	public void fromJson(JSONObject object) throws JSONException {
		this.total_amount = object.getString("total_amount");
		this.settlement_amount = object.getString("settlement_amount");
		this.left_amount = object.getString("left_amount");
	}
}
