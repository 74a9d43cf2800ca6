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

/**
 * A site page shown in the app's WebActivity: calls chaynsApp.jsonCall from a thread of its own, as
 * the web view's JavaScript bridge does, and reads the JavaScript the web view is given back.
 */
class PageCalls {
	final ActivityController<WebActivity> controller;
	final WebActivity activity;
	final ChaynsWebView webView;

	PageCalls(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
		intent.putExtra(WebActivity.INTENT_EXTRA_URL_EXTERN, url);
		controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
		ShadowLooper.idleMainLooper();
		activity = controller.get();
		webView = find(activity.getWindow().getDecorView());
	}

	/** chaynsApp.jsonCall(json) on the bridge's thread; returns the JavaScript then given to the page. */
	String call(final String json) {
		final GeneralCallsInterface bridge = (GeneralCallsInterface) shadowOf(webView).getJavascriptInterface("chaynsApp");
		final RuntimeException[] failed = new RuntimeException[1];
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					bridge.jsonCall(json);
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
		return js();
	}

	String js() {
		return shadowOf(webView).getLastLoadedUrl();
	}

	/** Registers the page's error listener (action 75) under the given callback name. */
	void listenForErrors(String callback) {
		call("{\"action\":75,\"value\":{\"callback\":\"" + callback + "\"}}");
	}

	static ChaynsWebView find(View view) {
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
