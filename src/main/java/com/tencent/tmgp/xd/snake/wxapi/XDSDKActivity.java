/*
 * Unity host activity that records the launch URI and exposes UnityCall, a string-dispatched entry
 * point for game script. Commands register the result callback, show toasts, set the WeChat app
 * id, use the clipboard, open an APK download dialog, or queue a WeChat action through
 * WXEntryActivity.setBehavior and start that activity. Results reach the game only through
 * Constants.externalCallBack, so SetCallBack must precede commands that report back, and SetAppid
 * must precede the first WeChat command. The back key needs a double press to quit.
 */
package com.tencent.tmgp.xd.snake.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.unity3d.player.UnityPlayerActivity;
import com.xd.utils.Constants;
import com.xd.utils.Download;
import com.xd.utils.IExternalCallBack;

public class XDSDKActivity extends UnityPlayerActivity {

	/**
	 * Time in milliseconds of the last back press; zero so the first press only shows the hint.
	 */
	private long prevBackTime = 0;
	private static String TAG = "XDSDKActivity";
	/**
	 * Set by DownAPK; once non-null, back presses are swallowed for the rest of this activity's
	 * life.
	 */
	private Download download;
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The launch URI, or an empty string when none, is kept for GetSchemeData.
		Uri uri=getIntent().getData();
		String urlStr="";
		if(uri!=null){
			urlStr=uri.toString();
		}
		Constants.SchemeData=urlStr;
		Log.e(TAG,"onCreate Constants.SchemeData:"+Constants.SchemeData);
	}

	/**
	 * p1 names the command; numeric arguments arrive as Strings and go through Integer.parseInt,
	 * so non-numeric text throws NumberFormatException.
	 */
	public void UnityCall(Object p1,Object p2,Object p3,Object p4,Object p5,Object p6){
		if(p1 instanceof String){
			String name = (String)p1;
			switch(name){
				case "SetCallBack":
					if(p2 instanceof IExternalCallBack){
						Constants.externalCallBack = (IExternalCallBack) p2;
					}else{
						Log.w(TAG, "UnityCall: SetCallBack p2 type must IExternalCallBack");
					}
					break;
				case "ShowToast":
					ShowToast((String) p2);
					break;
				case "SetAppid":
					WXEntryActivity.APP_ID = (String)p2;
					break;
				case "GetWXInstalled":
					WXEntryActivity.setBehavior(WXEntryActivity.GET_WX_INSTALLED);
					startActivity(new Intent(this,WXEntryActivity.class));
					break;
				case "GetWXCode":
					WXEntryActivity.setBehavior(WXEntryActivity.GET_WX_CODE);
					startActivity(new Intent(this,WXEntryActivity.class));
					break;
				case "SendTextToWX":
					WXEntryActivity.setBehavior(WXEntryActivity.SEND_TEXT_TO_WX,(String)p2, Integer.parseInt((String) p3));
					startActivity(new Intent(this,WXEntryActivity.class));
					break;
				case "SendImgToWX":
					// p2 is passed untyped so it can be an Integer resource id or a String path.
					WXEntryActivity.setBehavior(WXEntryActivity.SEND_IMG_TO_WX,p2, Integer.parseInt((String) p3));
					startActivity(new Intent(this,WXEntryActivity.class));
					break;
				case "SendWebPageToWX":
					WXEntryActivity.setBehavior(WXEntryActivity.SEND_WEB_PAGE_TO_WX, (String)p2, (String)p3,(String)p4,(String)p5,Integer.parseInt((String)p6));
					startActivity(new Intent(this,WXEntryActivity.class));
				    break;
				case "CopyToClipboard":
					ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					// 将文本内容放到系统剪贴板里。
					clipboardManager.setText((String) p2);
					break;
				case "GetClipboardText":
					String res_str = "";
					ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					// GetClipboardText reports an empty string when the clipboard holds no text.
					if(cm.hasText()){
						res_str = cm.getText().toString();
					}
					if(Constants.externalCallBack != null){
						Constants.externalCallBack.Call("GetClipboardText", res_str, "", "", "", "");
					}
					break;
				case "GetSchemeData":
					if(Constants.externalCallBack != null){
						Constants.externalCallBack.Call("GetSchemeData", Constants.SchemeData, "", "", "", "");
					}
					break;
				case "DownAPK":
					download = new Download(this);
					download.showUpdateDialog((String)p2,(String) p3,(String) p4);
				    break;
				default:
					Log.w(TAG, "UnityCall: p1 Not Handled");
					break;
			}
		}else{
			Log.w(TAG, "UnityCall: p1 Handled name must String");
		}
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
				Toast.makeText(getApplicationContext(), mStr2Show, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (download != null) {
				return true;
			}
			long currentTime = System.currentTimeMillis();
			// Example: a press at 0 ms shows the hint, one at 1500 ms exits, but one at 2500 ms
			// shows the hint again.
			if (currentTime - prevBackTime > 2000) {
				ShowToast("再按一次退出蛇蛇贪吃蛇");
			} else {
				this.finish();
				// finish alone would leave the process running; System.exit ends it.
				System.exit(0);
			}
			prevBackTime = currentTime;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
