// Stand-in for the old WeChat SDK's IWXAPI implementation: no WeChat behind it. sendReq keeps the
// request in lastRequest (read it back in tests) and returns true.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXApiStandIn implements IWXAPI {

	/** The last request any instance was asked to send, or null. */
	public static volatile BaseReq lastRequest;

	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		lastRequest = req;
		return true;
	}
}
