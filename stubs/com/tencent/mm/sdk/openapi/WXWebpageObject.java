// Stand-in for the WeChat SDK: only what WXEntryActivity calls.
package com.tencent.mm.sdk.openapi;

import java.io.Serializable;

public class WXWebpageObject implements Serializable {
	public String webpageUrl;
}
