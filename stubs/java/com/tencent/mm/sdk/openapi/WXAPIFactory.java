// Stand-in for the old WeChat SDK's WXAPIFactory: the API it makes sends nothing; it keeps the
// last request in WXApiStandIn.lastRequest (for tests) and reports success.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApiStandIn();
	}
}
