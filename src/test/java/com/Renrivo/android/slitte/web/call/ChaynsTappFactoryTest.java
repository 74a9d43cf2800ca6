/*
 * Checks tapp-level calls of a page by driving the web view's clients and the activity directly.
 * The tests cover a finished page load, a console error, web view options written and then read
 * back, and a kiosk watchdog in KioskTappActivity. Listeners registered by a call are answered
 * later, so those tests read the answer with awaitJs. The kiosk test uses awaitJs the same way to
 * see the fallback URL get loaded.
 */
package com.Renrivo.android.slitte.web.call;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.ConsoleMessage;

import com.Renrivo.android.slitte.KioskTappActivity;
import com.Renrivo.android.slitte.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tapp-level calls of a site page, answered by ChaynsTappFactory. */
@RunWith(RobolectricTestRunner.class)
public class ChaynsTappFactoryTest {
	@Test
	public void finishedPageLoadIsReportedAsRefresh() {
		PageBridge page = PageBridge.webActivity("https://site.example/page");
		page.call("{\"action\":60,\"value\":{\"callback\":\"onVisible\"}}");
		// Calls the registered WebViewClient's onPageFinished as the web view would; the listener
		// is answered with tappEvent 2.
		shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, "https://site.example/page");
		assertEquals("javascript:onVisible({\"retVal\":{\"tappEvent\":2}})", page.awaitJs("javascript:onVisible"));
	}

	@Test
	public void consoleErrorsMatchingTheFilterReachTheListener() {
		PageBridge page = PageBridge.webActivity("https://site.example/page");
		page.call("{\"action\":68,\"value\":{\"callback\":\"onJsError\",\"filter\":\"TypeError\"}}");
		// The message contains the filter text TypeError; the ConsoleMessage carries a line but no
		// column, so colno comes back 0.
		shadowOf(page.webView).getWebChromeClient().onConsoleMessage(new ConsoleMessage("Uncaught TypeError: x is undefined", "https://site.example/app.js", 12, ConsoleMessage.MessageLevel.ERROR));
		assertEquals("javascript:onJsError({\"retVal\":{\"colno\":0,\"lineno\":12,\"filename\":\"https://site.example/app.js\",\"message\":\"Uncaught TypeError: x is undefined\"}})",
				page.awaitJs("javascript:onJsError"));
	}

	@Test
	public void webViewOptionsAreSetAndReadBack() {
		PageBridge page = PageBridge.webActivity("https://site.example/page");
		page.call("{\"action\":99,\"value\":{\"bounces\":false,\"backgroundColor\":\"#12AB34\"}}");
		// bounces false turns over-scrolling off, and the second call answers both options as they
		// were set.
		assertEquals(View.OVER_SCROLL_NEVER, page.webView.getOverScrollMode());
		String js = page.call("{\"action\":100,\"value\":{\"callback\":\"gotOptions\"}}");
		assertEquals("javascript:gotOptions({\"retVal\":{\"backgroundColor\":\"#12AB34\",\"bounces\":false}})", js);
	}

	@Test
	public void kioskWatchdogReloadsTheFallbackPage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), KioskTappActivity.class);
		intent.putExtra(WebActivity.INTENT_EXTRA_URL_EXTERN, "https://site.example/kiosk");
		PageBridge page = PageBridge.of(Robolectric.buildActivity(KioskTappActivity.class, intent));
		// With the watchdog enabled, the activity loads the fallback URL, and awaitJs waits for
		// that load.
		page.call("{\"action\":106,\"value\":{\"enabled\":true,\"interval\":100,\"fallbackUrl\":\"https://site.example/start\"}}");
		assertEquals("https://site.example/start", page.awaitJs("https://site.example/start"));
	}
}
