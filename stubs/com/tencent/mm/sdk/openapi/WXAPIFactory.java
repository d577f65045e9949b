// Stand-in for the WeChat SDK: only what WXEntryActivity calls.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.Serializable;

public class WXAPIFactory {
	private static final String WX_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			// This stub's sendReq always returns true; the WeChat SDK's returns false when the
			// request fails its argument check.
			@Override
			public boolean sendReq(BaseReq req) {
				Intent intent = new Intent().setPackage(WX_PACKAGE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent.putExtra(EXTRA_APP_ID, appId).putExtra(EXTRA_REQ, req));
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Serializable resp = intent.getSerializableExtra(EXTRA_RESP);
				if (resp instanceof BaseResp) {
					handler.onResp((BaseResp) resp);
					return true;
				}
				return false;
			}
		};
	}
}
