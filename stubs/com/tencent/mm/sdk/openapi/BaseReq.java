// Stand-in for the WeChat SDK: only what WXEntryActivity calls.
package com.tencent.mm.sdk.openapi;

import java.io.Serializable;

public abstract class BaseReq implements Serializable {
	public String transaction;
}
