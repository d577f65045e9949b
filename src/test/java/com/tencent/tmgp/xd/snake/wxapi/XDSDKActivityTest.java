/*
 * Tests XDSDKActivity's own Unity calls and keys through UnityHost: launch URI, toast, clipboard,
 * the back key, and the APK update that runs Download against a local HTTP server. update serves
 * /a.apk alone, presses the dialog's button, and waits in real time for the download thread to
 * finish before collecting the intents sent out.
 */
package com.tencent.tmgp.xd.snake.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XDSDKActivityTest {

	@Test
	public void launchUriComesBackAsSchemeData() throws Exception {
		UnityHost host = new UnityHost(new Intent(Intent.ACTION_VIEW, Uri.parse("xdsnake://room?id=7")));
		host.call("GetSchemeData");
		// Built after the URI host, so its empty result shows that a plain launch overwrites the
		// static value the first host left.
		UnityHost launched = new UnityHost();
		launched.call("GetSchemeData");
		assertEquals(List.of("GetSchemeData,xdsnake://room?id=7,,,,"), host.callbacks);
		assertEquals(List.of("GetSchemeData,,,,,"), launched.callbacks);
	}

	@Test
	public void showToastShowsAShortToast() throws Exception {
		new UnityHost().call("ShowToast", "你好");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void clipboardTextComesBackToTheCallbackThatOtherObjectsDoNotReplace() throws Exception {
		UnityHost host = new UnityHost();
		// An object that is no IExternalCallBack must leave the earlier callback in place, so both
		// clipboard reads are still recorded, the first empty.
		host.call("SetCallBack", "not a callback");
		host.call("GetClipboardText");
		host.call("CopyToClipboard", "邀请码 42");
		host.call("GetClipboardText");
		assertEquals(List.of("GetClipboardText,,,,,", "GetClipboardText,邀请码 42,,,,"), host.callbacks);
	}

	@Test
	public void backShowsTheExitToastUntilAnUpdateDialogIsMade() throws Exception {
		UnityHost host = new UnityHost();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次退出"));
		assertFalse(host.activity.isFinishing());

		// Only makes the update dialog; the button is never pressed, so nothing is fetched.
		host.call("DownAPK", "http://localhost/a.apk", "更新", "有新版本");
		// Clears the first press's toast so the count shows the second press alone.
		ShadowToast.reset();
		assertTrue(host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/** DownAPK from a local server that serves /a.apk alone; presses 立即更新, waits for the end. */
	private List<Intent> update(UnityHost host, String path) throws Exception {
		// Port 0 lets the system pick a free port, read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Other paths get the server's 404, which the download treats as failure.
		server.createContext("/a.apk", exchange -> {
			// Content length 3 matches the body, so the progress bar's maximum is 3.
			exchange.sendResponseHeaders(200, 3);
			exchange.getResponseBody().write("APK".getBytes());
			exchange.close();
		});
		server.start();
		try {
			host.call("DownAPK", "http://127.0.0.1:" + server.getAddress().getPort() + path, "新版本", "请更新");
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("新版本 请更新", shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The worker is a real thread whose UI callback waits in the main looper until it is
			// idled, so poll until the progress dialog closes.
			while (ShadowDialog.getLatestDialog().isShowing()) {
				Thread.sleep(20);
				ShadowLooper.idleMainLooper();
			}
			// The installer intent names no component, so run returns it.
			return host.run();
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void updateDownloadsTheApkAndStartsTheInstaller() throws Exception {
		UnityHost host = new UnityHost();
		List<Intent> sent = update(host, "/a.apk");
		File apk = new File(host.app.getExternalFilesDir(null), "a.apk");
		assertEquals("APK", Files.readString(apk.toPath()));
		assertEquals(1, sent.size());
		assertEquals(Intent.ACTION_VIEW, sent.get(0).getAction());
		assertEquals(Uri.fromFile(apk), sent.get(0).getData());
		assertEquals("application/vnd.android.package-archive", sent.get(0).getType());
	}

	@Test
	public void failedDownloadShowsAToastAndInstallsNothing() throws Exception {
		assertEquals(List.of(), update(new UnityHost(), "/b.apk"));
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
	}
}
