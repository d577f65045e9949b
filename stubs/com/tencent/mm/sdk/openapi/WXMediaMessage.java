// Stand-in for the WeChat SDK: only what WXEntryActivity calls.
package com.tencent.mm.sdk.openapi;

import java.io.Serializable;

public class WXMediaMessage implements Serializable {
	public Serializable mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage() {
	}

	public WXMediaMessage(Serializable mediaObject) {
		this.mediaObject = mediaObject;
	}
}
