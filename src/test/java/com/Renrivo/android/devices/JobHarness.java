package com.Renrivo.android.devices;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.Renrivo.android.chayns.calls.GeneralCallsInterface;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.web.ChaynsWebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app's web view in a shown activity, its page's JS bridge and what the page was given. */
final class JobHarness {
	private JobHarness() {
	}

	/** A tapp page shown in the app's WebActivity; its fragment's web view. */
	static ChaynsWebView shownWebView() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra(WebActivity.INTENT_EXTRA_URL_EXTERN, "https://site.example/tapp");
		WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return ((NewURLFragment) activity.getSupportFragmentManager().findFragmentById(R.id.llFragmentContainer)).getWebView();
	}

	static GeneralCallsInterface page(ChaynsWebView webView) {
		return (GeneralCallsInterface) shadowOf(webView).getJavascriptInterface("chaynsApp");
	}

	/** The last javascript: URL the page was given once it starts with prefix (or the last one after 5 s). */
	static String waitForPage(ChaynsWebView webView, String prefix) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			String url = shadowOf(webView).getLastLoadedUrl();
			if (url != null && url.startsWith(prefix))
				return url;
			Thread.sleep(50);
		}
		return shadowOf(webView).getLastLoadedUrl();
	}
}
