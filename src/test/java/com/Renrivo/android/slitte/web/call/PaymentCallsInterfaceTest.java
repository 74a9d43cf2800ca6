/*
 * Opens a page, takes the chaynsPayment interface its web view exposes and sends a payment call
 * with action 1 from a separate thread, as the page's script would. The app answers by running the
 * given callback, paid, with status -2 and PAYLEVEN_NOT_AVAILABLE.
 */
package com.Renrivo.android.slitte.web.call;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.Renrivo.android.chayns.calls.PaymentCallsInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Payment through chaynsPayment: the app has no payment provider and says so. */
@RunWith(RobolectricTestRunner.class)
public class PaymentCallsInterfaceTest {
	@Test
	public void paymentAnswersNotAvailable() {
		PageBridge page = PageBridge.webActivity("https://site.example/page");
		final PaymentCallsInterface payment = (PaymentCallsInterface) shadowOf(page.webView).getJavascriptInterface("chaynsPayment");
		// onBridgeThread rethrows the call's failure and idles the main looper, so the posted
		// answer is loaded before js() reads it.
		PageBridge.onBridgeThread(new Runnable() {
			@Override
			public void run() {
				payment.call("{\"action\":1,\"value\":{\"apiKey\":\"key\",\"orderId\":\"order-1\",\"amount\":250,\"currency\":\"EUR\",\"callback\":\"paid\"}}");
			}
		});
		assertEquals("javascript:paid({\"retVal\":{\"status\":-2,\"name\":\"PAYLEVEN_NOT_AVAILABLE\"}})", page.js());
	}
}
