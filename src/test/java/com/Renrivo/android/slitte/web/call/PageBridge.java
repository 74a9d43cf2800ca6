package com.Renrivo.android.slitte.web.call;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.Renrivo.android.chayns.calls.GeneralCallsInterface;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.web.ChaynsWebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Opens a site page in the app's WebActivity and talks to its web view as the page's script would. */
public class PageBridge {
	public final ActivityController<? extends android.app.Activity> controller;
	final android.app.Activity activity;
	final ChaynsWebView webView;

	private PageBridge(ActivityController<? extends android.app.Activity> controller) {
		this.controller = controller;
		this.activity = controller.get();
		ChaynsWebView found = find(controller.get().getWindow().getDecorView());
		// the main activity shows its first tapp's page after its fragments have come in
		for (int i = 0; found == null && i < 50; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			found = find(controller.get().getWindow().getDecorView());
		}
		this.webView = found;
	}

	static PageBridge webActivity(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
		intent.putExtra(WebActivity.INTENT_EXTRA_URL_EXTERN, url);
		return of(Robolectric.buildActivity(WebActivity.class, intent));
	}

	public static PageBridge of(ActivityController<? extends android.app.Activity> controller) {
		controller.setup();
		ShadowLooper.idleMainLooper();
		return new PageBridge(controller);
	}

	/** What chaynsApp.jsonCall(json) does in the page; returns the JavaScript the web view is then given. */
	public String call(final String json) {
		final GeneralCallsInterface bridge = (GeneralCallsInterface) shadowOf(webView).getJavascriptInterface("chaynsApp");
		onBridgeThread(new Runnable() {
			@Override
			public void run() {
				bridge.jsonCall(json);
			}
		});
		return js();
	}

	/** Runs what the page calls on a thread of its own, as the web view's JavaScript bridge does. */
	static void onBridgeThread(final Runnable call) {
		final RuntimeException[] failed = new RuntimeException[1];
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					call.run();
				} catch (RuntimeException e) {
					failed[0] = e;
				}
			}
		}, "JavaBridge");
		t.start();
		try {
			t.join(10000);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		if (failed[0] != null) {
			throw failed[0];
		}
		ShadowLooper.idleMainLooper();
	}

	/** Idles the main looper until the web view is given JavaScript that starts with the prefix. */
	public String awaitJs(String prefix) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			String js = js();
			if (js != null && js.startsWith(prefix)) {
				return js;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return js();
	}

	String js() {
		return shadowOf(webView).getLastLoadedUrl();
	}

	/** Registers the page's error listener under the given callback name. */
	void listenForErrors(String callback) {
		call("{\"action\":75,\"value\":{\"callback\":\"" + callback + "\"}}");
	}

	private static ChaynsWebView find(View view) {
		if (view instanceof ChaynsWebView) {
			return (ChaynsWebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ChaynsWebView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
