// Stand-in for the WeChat SDK: only what WXEntryActivity calls.
package com.tencent.mm.sdk.openapi;

import java.io.Serializable;

public class BaseResp implements Serializable {
	public int errCode;

	public static class ErrCode {
		public static final int ERR_OK = 0;
		public static final int ERR_USER_CANCEL = -2;
		public static final int ERR_AUTH_DENIED = -4;
	}
}
