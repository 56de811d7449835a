// Stand-in for the old WeChat SDK's IWXAPI implementation: no WeChat behind it. sendReq keeps the
// request in lastRequest (read it back in tests) and returns true.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXApiStandIn implements IWXAPI {

	/** The last request any instance was asked to send, or null. */
	public static volatile SendMessageToWX.Req lastRequest;

	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public boolean sendReq(SendMessageToWX.Req req) {
		lastRequest = req;
		return true;
	}
}
