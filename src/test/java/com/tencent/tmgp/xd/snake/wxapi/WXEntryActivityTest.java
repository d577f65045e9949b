/*
 * Tests the WeChat flows through UnityHost and the stub SDK. A request is read back from the one
 * intent that sendReq sends to WeChat's package, and a reply goes in through UnityHost.reply, its
 * effect seen in the recorded callbacks and the latest toast. WeChat counts as installed once its
 * package is added to the shadow package manager, which the stub's install check queries.
 */
package com.tencent.tmgp.xd.snake.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	private UnityHost withWeChat() throws Exception {
		UnityHost host = new UnityHost();
		shadowOf(host.app.getPackageManager()).addPackage("com.tencent.mm");
		// Robolectric otherwise decodes any bytes into a placeholder bitmap; false makes
		// undecodable input give null, as on a device, so bad paths fail.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		return host;
	}

	@SuppressWarnings("unchecked")
	private <T> T request(List<Intent> sent) {
		assertEquals(1, sent.size());
		assertEquals("com.tencent.mm", sent.get(0).getPackage());
		return (T) sent.get(0).getSerializableExtra(IWXAPI.EXTRA_REQ);
	}

	private void assertReply(UnityHost host, int errCode, String toast) throws Exception {
		BaseResp resp = new BaseResp();
		resp.errCode = errCode;
		host.reply(resp);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private int width(byte[] png) {
		return BitmapFactory.decodeByteArray(png, 0, png.length).getWidth();
	}

	/**
	 * A 300×200 PNG in the cache folder, given to the share calls by path.
	 */
	private String png(UnityHost host) throws Exception {
		File file = new File(host.app.getCacheDir(), "share.png");
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
		return file.getPath();
	}

	@Test
	public void wxInstalledIsReported() throws Exception {
		UnityHost host = new UnityHost();
		// Asked before and after WeChat's package appears, so the answer must be looked up at each
		// call: 0, then 1.
		host.call("GetWXInstalled");
		shadowOf(host.app.getPackageManager()).addPackage("com.tencent.mm");
		host.call("GetWXInstalled");
		assertEquals(List.of("GetWXInstalled,0,,,,", "GetWXInstalled,1,,,,"), host.callbacks);
	}

	@Test
	public void withoutWeChatACallShowsAToastAndSendsNothing() throws Exception {
		assertEquals(List.of(), new UnityHost().call("GetWXCode"));
		assertEquals("没有安装微信,请先安装微信!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void authRequestReachesWeChatAndItsRepliesAreShown() throws Exception {
		UnityHost host = withWeChat();
		// The id set here is expected on the request intent.
		host.call("SetAppid", "wx1");
		List<Intent> sent = host.call("GetWXCode");
		SendAuth.Req req = request(sent);
		assertEquals("wx1", sent.get(0).getStringExtra(IWXAPI.EXTRA_APP_ID));
		assertEquals("snsapi_userinfo xdsdk", req.scope + " " + req.state);

		SendAuth.Resp ok = new SendAuth.Resp();
		ok.token = "code-1";
		// The token comes back as p1 of the GetWXCode callback.
		host.reply(ok);
		assertEquals(List.of("GetWXCode,code-1,,,,"), host.callbacks);
		assertEquals("授权完成！", ShadowToast.getTextOfLatestToast());
		assertReply(host, BaseResp.ErrCode.ERR_USER_CANCEL, "取消授权！");
		assertReply(host, BaseResp.ErrCode.ERR_AUTH_DENIED, "用户拒绝！");
	}

	@Test
	public void textReachesWeChatInItsSceneAndItsRepliesAreShown() throws Exception {
		UnityHost host = withWeChat();
		SendMessageToWX.Req req = request(host.call("SendTextToWX", "hello", "1"));
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("hello", ((WXTextObject) req.message.mediaObject).text);
		assertReply(host, BaseResp.ErrCode.ERR_OK, "分享完成！");
		assertReply(host, BaseResp.ErrCode.ERR_USER_CANCEL, "取消分享！");

		// Scene "1" is the timeline; "2" is rejected with a toast and nothing is sent.
		assertEquals(List.of(), host.call("SendTextToWX", "hello", "2"));
		assertEquals("分享scene参数错误!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void imageFromAFileOrAResourceReachesWeChatWithAThumbnail() throws Exception {
		UnityHost host = withWeChat();
		// The image goes in as a file path or as a resource id; both must give image bytes and a
		// thumbnail 150 pixels wide, though the PNG is 300 wide.
		for (Object image : new Object[] {png(host), android.R.drawable.ic_dialog_info}) {
			SendMessageToWX.Req req = request(host.call("SendImgToWX", image, "0"));
			assertNotNull(((WXImageObject) req.message.mediaObject).imageData);
			assertEquals(150, width(req.message.thumbData));
		}
		assertEquals(List.of(), host.call("SendImgToWX", "/no/such.png", "0"));
		assertEquals("图片读取失败!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void webPageReachesWeChatWithAThumbnailOnlyFromAnImage() throws Exception {
		UnityHost host = withWeChat();
		SendMessageToWX.Req req = request(host.call("SendWebPageToWX", "http://example.com/", "标题", "描述", png(host), "0"));
		assertEquals("http://example.com/", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// Unlike images, the web page keeps the picture's full 300-pixel width as its thumbnail.
		assertEquals(300, width(req.message.thumbData));

		// A folder path decodes to nothing, yet the page is still sent, only without a thumbnail.
		req = request(host.call("SendWebPageToWX", "http://example.com/", "标题", "描述", host.app.getCacheDir().getPath(), "0"));
		assertNull(req.message.thumbData);
	}
}
