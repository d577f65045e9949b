/*
 * Stands in for Unity and for the system in tests: the constructor resolves a launch intent
 * through the manifest, builds that activity with Robolectric and registers a callback that
 * records each result as one comma-joined line. call forwards up to six arguments to UnityCall,
 * and run then drains the activities started meanwhile, launching those of this app and returning
 * the rest, such as requests to WeChat or the installer. reply starts WXEntryActivity with a
 * response the way WeChat would.
 */
package com.tencent.tmgp.xd.snake.wxapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.xd.utils.IExternalCallBack;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unity's part and the Android host's, as a new game process: launches the activity that the
 * manifest gives an intent, hands in a callback, and starts the app's activities that calls ask for.
 */
class UnityHost {
	final Application app = RuntimeEnvironment.getApplication();
	final List<String> callbacks = new ArrayList<>();
	final XDSDKActivity activity;

	UnityHost() throws Exception {
		this(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	UnityHost(Intent launch) throws Exception {
		// Clears WXEntryActivity's static api, which would otherwise carry over from an earlier
		// host in the same JVM.
		Field api = WXEntryActivity.class.getDeclaredField("api");
		api.setAccessible(true);
		api.set(null, null);
		activity = (XDSDKActivity) start(launch);
		IExternalCallBack callBack = (name, p1, p2, p3, p4, p5) -> callbacks.add(String.join(",", name, p1, p2, p3, p4, p5));
		activity.UnityCall("SetCallBack", callBack, null, null, null, null);
	}

	private Activity start(Intent intent) throws Exception {
		String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
	}

	List<Intent> call(Object... args) throws Exception {
		// Pads with nulls to six, e.g. call("GetWXCode") passes GetWXCode and five nulls; extra
		// arguments are dropped.
		Object[] p = Arrays.copyOf(args, 6);
		activity.UnityCall(p[0], p[1], p[2], p[3], p[4], p[5]);
		return run();
	}

	/** Starts the activities of this app that were asked for; returns the intents handed outside. */
	List<Intent> run() throws Exception {
		List<Intent> outside = new ArrayList<>();
		ShadowLooper.idleMainLooper();
		// Idles after each start so that activity's own posted work and starts are seen before the
		// next check.
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ShadowLooper.idleMainLooper()) {
			if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
				start(intent);
			} else {
				outside.add(intent);
			}
		}
		return outside;
	}

	/** WeChat's reply: it starts WXEntryActivity by its name, with the response. */
	void reply(BaseResp resp) throws Exception {
		start(new Intent().setClassName(app, WXEntryActivity.class.getName()).putExtra(IWXAPI.EXTRA_RESP, resp));
		run();
	}
}
