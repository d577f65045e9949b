// Stand-in for the WeChat SDK: only what WXEntryActivity calls.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	// The extras of the intents between the game and WeChat
	String EXTRA_APP_ID = "wx_app_id";
	String EXTRA_REQ = "wx_req";
	String EXTRA_RESP = "wx_resp";

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
