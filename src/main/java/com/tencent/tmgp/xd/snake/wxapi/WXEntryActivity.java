/*
 * Runs one WeChat SDK action on behalf of the Unity activity, then closes itself. The caller
 * stores an opcode and its arguments with setBehavior and starts this activity. onCreate creates
 * the shared IWXAPI on first use, dispatches on the opcode, clears the stored arguments and
 * remembers the opcode in doFlag. When WeChat starts the activity again with its answer,
 * handleIntent routes it to onResp, which uses doFlag to pick the toast and, for login, passes the
 * code to Constants.externalCallBack. APP_ID must be set before the first launch, because the API
 * object is created only once.
 */
package com.tencent.tmgp.xd.snake.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.xd.utils.Constants;

import java.io.File;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
	private static final String TAG = "WXEntryActivity";
	/**
	 * Opcodes stored in params[0]; the later params entries depend on which opcode is used, as
	 * unpacked in onCreate.
	 */
	public static int GET_WX_CODE			= 1;
	public static int SEND_TEXT_TO_WX		= 2;
	public static int SEND_IMG_TO_WX		= 3;
	public static int SEND_WEB_PAGE_TO_WX	= 4;
	public static int GET_WX_INSTALLED		= 5;

	/**
	 * Read only when api is first created, so changing it afterwards has no effect in the same
	 * process.
	 */
	public static String APP_ID = "YOUR_WX_APP_ID";
	/**
	 * Layout is [opcode, args...]; static, so it carries the request from the caller into the new
	 * activity instance.
	 */
	private static Object[] params;
	/**
	 * Opcode of the last dispatched request; static so it survives until WeChat reopens the
	 * activity with a response.
	 */
	private static int doFlag;

	private static IWXAPI api;

	public static void setBehavior(Object... params){
		WXEntryActivity.params = params;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(api == null){
			api = WXAPIFactory.createWXAPI(this, APP_ID, false);
			api.registerApp(APP_ID);
		}
		if(params != null){
			// The cast unboxes an Integer; any other boxed type throws ClassCastException here.
			int opcode = (int)params[0];
			// The install query is answered even without WeChat, as "1" or "0" through the
			// callback.
			if(opcode == GET_WX_INSTALLED){
				if(Constants.externalCallBack != null){
					Constants.externalCallBack.Call("GetWXInstalled",(api.isWXAppInstalled()?"1":"0"),"","","","");
				}
			}else{
				if(!api.isWXAppInstalled()){
					ShowToast("没有安装微信,请先安装微信!");
					finish();
					return;
				}
				if(opcode == GET_WX_CODE){
					GetWXCode();
				}else if(opcode == SEND_TEXT_TO_WX){
					SendTextToWX((String)params[1],(int)params[2]);
				}else if(opcode == SEND_IMG_TO_WX){
					// The image may come as an Integer resource id or as a String file path.
					if(params[1] instanceof Integer){
						SendImgToWX((int)params[1],(int)params[2]);
					}else if(params[1] instanceof String){
						SendImgToWX((String)params[1],(int)params[2]);
					}else{
						Log.w(TAG, "onCreate: SEND_IMG_TO_WX params[1] type unknow");
					}
				}else if(opcode == SEND_WEB_PAGE_TO_WX){
					SendWebPageToWX((String)params[1],(String)params[2],(String)params[3],(String)params[4],(int)params[5]);
				}
			}
			// Clearing params means the relaunch carrying WeChat's response skips dispatch and
			// only reaches handleIntent below.
			params = null;
			doFlag = opcode;
		}
		// On a launch from the game the intent holds no SDK data; on a relaunch from WeChat this
		// triggers onResp.
		api.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// Replaces the stored intent so later getIntent calls see the response, not the original
		// launch.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * 以Toast形式显示消息
	 * @param mStr2Show
	 * 			字符串消息
	 */
	private void ShowToast(final String mStr2Show){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), mStr2Show, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Starts the login request; the resulting code arrives later in onResp while doFlag is
	 * GET_WX_CODE.
	 */
	private void GetWXCode(){
		// send oauth request
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "xdsdk";
		api.sendReq(req);
		finish();
	}

	private void SendTextToWX(final String text, int scene){
		// Only chat (session) and moments (timeline) scenes are accepted; any other int shows a
		// toast and sends nothing.
		if(scene != SendMessageToWX.Req.WXSceneSession && scene != SendMessageToWX.Req.WXSceneTimeline){
			ShowToast("分享scene参数错误!");
			return;
		}
		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Prefix plus current milliseconds, e.g. "img" and 12345 give "img12345".
		req.transaction = buildTransaction("img"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = scene;//SendMessageToWX.Req.WXSceneSession或SendMessageToWX.Req.WXSceneTimeline;
		// 调用api接口发送数据到微信
		api.sendReq(req);
	    api.handleIntent(getIntent(), WXEntryActivity.this);
		finish();
	}

	private void SendImgToWX(int imgID, int scene){
		if(scene != SendMessageToWX.Req.WXSceneSession && scene != SendMessageToWX.Req.WXSceneTimeline){
			ShowToast("分享scene参数错误!");
			return;
		}
		// decodeResource returns null for an unusable id, which the Bitmap overload reports with a
		// toast.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), imgID);
		SendImgToWX(bmp,scene);
	}

	private void SendImgToWX(String path,int scene){
		if(scene != SendMessageToWX.Req.WXSceneSession && scene != SendMessageToWX.Req.WXSceneTimeline){
			ShowToast("分享scene参数错误!");
			return;
		}
		Log.d(TAG, "SendImgToWX："+path);
		Bitmap bmp = BitmapFactory.decodeFile(path);
		SendImgToWX(bmp,scene);
	}

	/**
	 * Shared tail of both image overloads; bmp may be null when decoding failed.
	 */
	private void SendImgToWX(Bitmap bmp, int scene){
		if(bmp == null){
			ShowToast("图片读取失败!");
			return;
		}
		WXImageObject imageObject = new WXImageObject(bmp);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imageObject;
		// The thumbnail must be built before bmp is recycled on the next line; it is forced to
		// 150×150, so non-square images are distorted.
		Bitmap thumbBitmap = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		bmp.recycle();
		msg.thumbData = Util.bmpToByteArray(thumbBitmap, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = scene;//SendMessageToWX.Req.WXSceneSession或SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
		api.handleIntent(getIntent(), WXEntryActivity.this);
		finish();
	}

	private void SendWebPageToWX(String url,String title,String description,String thumbNailPath, int scene){
		if(scene != SendMessageToWX.Req.WXSceneSession && scene != SendMessageToWX.Req.WXSceneTimeline){
			ShowToast("分享scene参数错误!");
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		// thumbNailPath must be non-null, since new File(null) throws NullPointerException.
		File file  = new File(thumbNailPath);
		// If the thumbnail file is missing or not an image, the page is shared without a preview.
		if(file.exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(thumbNailPath);
			// Unlike the image path, the thumbnail here is the full decoded bitmap, not scaled to
			// THUMB_SIZE.
			if(bmp != null) msg.thumbData = Util.bmpToByteArray(bmp, true);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = scene;//SendMessageToWX.Req.WXSceneSession或SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
		api.handleIntent(getIntent(), WXEntryActivity.this);
		finish();
	}

	private String buildTransaction(final String type) {
		// A null type yields just the milliseconds string.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Edge length in pixels of image-share thumbnails.
	 */
	private static final int THUMB_SIZE = 150;

	@Override
	public void onReq(BaseReq req)
	{
		// requests coming from WeChat are not handled
	}

	@Override
	public void onResp(BaseResp resp) {
		String mStr2Show = "";
		// Maps the SDK result code to a toast; doFlag tells login results from share results.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				if(doFlag == GET_WX_CODE){
					// The cast holds only for login responses, which is why it is guarded by
					// doFlag; the token field is forwarded as the code.
					String code = ((SendAuth.Resp) resp).token;
					Log.d(TAG, "code received");
					if(Constants.externalCallBack != null){
						Constants.externalCallBack.Call("GetWXCode", code, "", "", "", "");
					}
					mStr2Show = "授权完成！";
				}else{
					mStr2Show = "分享完成！";
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				if(doFlag == GET_WX_CODE){
					mStr2Show = "取消授权！";
				}else{
					mStr2Show = "取消分享！";
				}
				break;
			// Denial gets the same message whether it came from login or sharing.
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				mStr2Show = "用户拒绝！";
				break;
			default:
				mStr2Show = "未知错误！";
				break;
		}
		// The toast uses the application context, so it still shows after finish closes this
		// activity.
		ShowToast(mStr2Show);
		finish();
	}
}
