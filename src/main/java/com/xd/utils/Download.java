/*
 * Runs an in-app update: the dialog's button calls downloadAPK, which shows a horizontal progress
 * dialog and starts a thread that streams the URL's body into a file under the app's external
 * files folder, adding each chunk's length to the bar. The thread then posts back to the UI
 * thread, which closes the progress dialog and either toasts 下载失败 or hands the file to the package
 * installer. The progressDialog field is set on the UI thread before the worker starts, and both
 * threads use it.
 */
package com.xd.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows the update dialog, downloads the APK and hands it to the package installer.
 */
public class Download {

	private static String TAG = "Download";
	private Activity activity;
	private ProgressDialog progressDialog;

	public Download(Activity activity){
		this.activity = activity;
	}

	/**
	 * The update cannot be skipped: the dialog is not cancelable and its one button starts the
	 * download.
	 */
	public void showUpdateDialog(final String apkUrl, String title, String message){
		new AlertDialog.Builder(activity)
			.setTitle(title)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downloadAPK(apkUrl);
				}
			})
			.show();
	}

	/**
	 * Called on the UI thread from the dialog's button; the network work goes to a new thread
	 * because Android forbids it on the main thread.
	 */
	private void downloadAPK(final String apkUrl){
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在下载...");
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					// Any status but 200, such as 404, leaves file null, so the callback shows the
					// failure toast.
					if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
						// 以URL的最后一段为文件名
						file = new File(activity.getExternalFilesDir(null), Uri.parse(apkUrl).getLastPathSegment());
						progressDialog.setMax(conn.getContentLength());
						InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(file);
						byte[] buffer = new byte[4096];
						int len;
						while((len = in.read(buffer)) != -1){
							out.write(buffer, 0, len);
							progressDialog.incrementProgressBy(len);
						}
						out.close();
						in.close();
					}
					conn.disconnect();
				} catch (IOException e) {
					Log.e(TAG, "downloadAPK: " + e);
					// A partly written file is not passed on; the toast shows instead.
					file = null;
				}
				// A final copy, since the inner class cannot capture file, which is assigned more
				// than once.
				final File apk = file;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						if(apk == null){
							Toast.makeText(activity.getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
							return;
						}
						// 交给系统安装器
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					}
				});
			}
		}).start();
	}
}
