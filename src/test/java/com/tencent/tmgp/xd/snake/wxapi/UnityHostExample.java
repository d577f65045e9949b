/*
 * Drives the game as a script would: the host launches through the launcher or, when the system
 * property uri is set, with a VIEW intent for it. Each ';'-separated entry of the property calls
 * (default GetSchemeData) is split on '|' into UnityCall's arguments. After each call it prints
 * the intents that left the app, then only the callbacks, toasts and dialogs that appeared since
 * the previous call, tracked by the three counters.
 */
package com.tencent.tmgp.xd.snake.wxapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Does what Unity's scripts do, and prints what each call did (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void run() throws Exception {
		String uri = System.getProperty("uri");
		UnityHost host = uri == null ? new UnityHost() : new UnityHost(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		System.out.println("launched: " + host.activity.getIntent());
		int callbacks = 0, toasts = 0, dialogs = 0;
		for (String call : System.getProperty("calls", "GetSchemeData").split(";")) {
			System.out.println("UnityCall: " + call);
			// Limit -1 keeps empty fields, so "ShowToast|" passes an empty string rather than
			// null.
			for (Intent intent : host.call(call.split("\\|", -1))) {
				System.out.println("  intent: " + intent + " " + intent.getExtras());
			}
			for (; callbacks < host.callbacks.size(); callbacks++) {
				System.out.println("  callback: " + host.callbacks.get(callbacks));
			}
			for (; toasts < ShadowToast.shownToastCount(); toasts = ShadowToast.shownToastCount()) {
				System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			}
			for (; dialogs < ShadowDialog.getShownDialogs().size(); dialogs++) {
				AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(dialogs);
				System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
			}
		}
	}
}
