/*
 * Checks UI calls of a page, each sent through PageBridge and checked on the view, web view,
 * activity or event bus it changes. For calls that answer the page, the test follows with a press
 * or tap and an idle main looper before it compares the callback. Most tests use a web activity
 * opened before each test. The title image and action bar caption tests need SlitteActivity and
 * build it as main, which closeMain tears down along with the navigation singleton.
 */
package com.Renrivo.android.slitte.web.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.events.OnSaveWebButtonMethodEvent;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.widgets.BaseSwipeToRefresh;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** UI calls of a page (ChaynsUIFactory) through the app's JavaScript bridge. */
@RunWith(RobolectricTestRunner.class)
public class ChaynsUIFactoryTest {
	private PageBridge page;
	/** the web tapp shown in the main activity, for the calls that act only there */
	private PageBridge main;

	@Before
	public void open() {
		page = PageBridge.webActivity("https://page.example/ui");
	}

	@After
	public void closeMain() {
		// the app's event bus outlives the test; the closed activity leaves it. The navigation keeps
		// its tapp fragments (and their web views) for the process: the next test starts as a new one
		if (main != null) {
			main.controller.pause().stop().destroy();
			BaseNavigationManager.getINSTANCE().clearINSTANCE();
		}
	}

	@Test
	public void pullToRefreshIsSwitchedOffAndOn() {
		// Walks up from the web view to its nearest BaseSwipeToRefresh ancestor, so the web view
		// must sit inside one.
		View refresh = (View) page.webView.getParent();
		while (!(refresh instanceof BaseSwipeToRefresh)) {
			refresh = (View) refresh.getParent();
		}
		page.call("{\"action\":0,\"value\":{\"enabled\":false}}");
		assertFalse(refresh.isEnabled());
		page.call("{\"action\":0,\"value\":{\"enabled\":true}}");
		assertTrue(refresh.isEnabled());
	}

	@Test
	public void waitCursorIsShownAndHidden() {
		View cursor = page.activity.findViewById(R.id.pbSlitteActivity);
		// Enabling shows the wait cursor, and disabling sets it to GONE rather than INVISIBLE.
		page.call("{\"action\":1,\"value\":{\"enabled\":true}}");
		assertEquals(View.VISIBLE, cursor.getVisibility());
		page.call("{\"action\":1,\"value\":{\"enabled\":false}}");
		assertEquals(View.GONE, cursor.getVisibility());
	}

	/**
	 * Keeps the latest web button event posted on the event bus.
	 */
	public static class ButtonEvents {
		OnSaveWebButtonMethodEvent last;

		@Subscribe
		public void on(OnSaveWebButtonMethodEvent e) {
			last = e;
		}
	}

	@Test
	public void captionButtonIsOfferedAndItsPressAnswersThePage() {
		ButtonEvents events = new ButtonEvents();
		// Registered only for this test and unregistered in the finally block, so a failing
		// assertion does not leave it on the shared bus.
		EventBus.getInstance().register(events);
		try {
			page.call("{\"action\":5,\"value\":{\"enabled\":true,\"name\":\"Save\",\"callback\":\"onCaption\"}}");
			assertTrue(events.last.isShow());
			assertEquals("Save", events.last.getWebButtonDataHolder().strButtonText);
			// Calling the button's callback directly acts as the press, and the page is answered
			// with an empty object.
			events.last.getWebButtonDataHolder().callback.callback(null);
			ShadowLooper.idleMainLooper();
			assertEquals("javascript:onCaption({})", page.js());
			// The same call with enabled false posts an event that hides the button.
			page.call("{\"action\":5,\"value\":{\"enabled\":false,\"name\":\"Save\",\"callback\":\"onCaption\"}}");
			assertFalse(events.last.isShow());
		} finally {
			EventBus.getInstance().unregister(events);
		}
	}

	@Test
	public void backInterceptAnswersTheBackPressUntilReleased() {
		page.call("{\"action\":10,\"value\":{\"enabled\":true,\"callback\":\"onBack\"}}");
		// With the intercept on, the web view reports that it can go back, so a back press goes to
		// the page as onBack; once released, it reports that it cannot go back.
		assertTrue(page.webView.canGoBack());
		page.webView.goBack();
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:onBack({})", page.js());
		page.call("{\"action\":10,\"value\":{\"enabled\":false,\"callback\":\"onBack\"}}");
		assertFalse(page.webView.canGoBack());
	}

	@Test
	public void navigateBackLeavesThePage() {
		page.call("{\"action\":20,\"value\":{}}");
		// Action 20 finishes the page's activity.
		assertTrue(page.activity.isFinishing());
	}

	@Test
	public void floatingButtonShowsAndItsTapAnswersThePage() {
		View fab = page.activity.findViewById(R.id.fabWebView);
		// Enabling shows the floating button, and tapping it answers the page with an empty
		// object.
		page.call("{\"action\":72,\"value\":{\"enabled\":true,\"icon\":\"fa-plus\",\"callback\":\"onFab\"}}");
		assertEquals(View.VISIBLE, fab.getVisibility());
		fab.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:onFab({})", page.js());
	}

	@Test
	public void keepScreenOnFollowsThePage() {
		page.call("{\"action\":94,\"value\":{\"enabled\":true}}");
		// The flag is set on the web view itself.
		assertTrue(page.webView.getKeepScreenOn());
		page.call("{\"action\":94,\"value\":{\"enabled\":false}}");
		assertFalse(page.webView.getKeepScreenOn());
	}

	@Test
	public void orientationIsLockedAndThenRestored() {
		// The orientation requested before any call is saved, because orientation 0 must bring
		// back exactly this value, while 2 locks landscape.
		int before = page.activity.getRequestedOrientation();
		page.call("{\"action\":96,\"value\":{\"orientation\":2}}");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.activity.getRequestedOrientation());
		page.call("{\"action\":96,\"value\":{\"orientation\":0}}");
		assertEquals(before, page.activity.getRequestedOrientation());
	}

	@Test
	public void missingFlagAnswersTheErrorListener() {
		page.listenForErrors("onErr");
		// Action 94 without enabled goes to the error listener set before it, and the message
		// names the missing field.
		page.call("{\"action\":94,\"value\":{}}");
		assertEquals("javascript:onErr({\"retVal\":{\"action\":94,\"errorCode\":\"MISSING_VARIABLE\",\"message\":\"Field(s) enabled missing\"}})", page.js());
	}

	@Test
	public void titleImageIsHiddenAndShownAgainInTheMainActivity() {
		// Only the main activity shows the title image; hiding it also marks the page's tab as
		// hiding it.
		main = PageBridge.of(Robolectric.buildActivity(SlitteActivity.class));
		View titleImage = main.controller.get().findViewById(R.id.ivMainImageView);
		main.call("{\"action\":89,\"value\":{\"show\":false}}");
		assertEquals(View.GONE, titleImage.getVisibility());
		assertTrue(main.webView.getTab().isHideTitleImage());
		main.call("{\"action\":89,\"value\":{\"show\":true}}");
		assertEquals(View.VISIBLE, titleImage.getVisibility());
	}

	@Test
	public void captionButtonShowsInTheMainActivitysActionBarAndItsPressAnswersThePage() {
		main = PageBridge.of(Robolectric.buildActivity(SlitteActivity.class));
		// The web button is a menu item whose action view shows the caption in tvTitle; pressing
		// that view answers the page, and the disabling call hides the item again.
		MenuItem button = shadowOf(main.controller.get()).getOptionsMenu().findItem(R.id.menu_item_web_button);
		main.call("{\"action\":5,\"value\":{\"enabled\":true,\"name\":\"Save\",\"callback\":\"onCaption\"}}");
		// the action bar shows it a moment later
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertTrue(button.isVisible());
		assertEquals("Save", ((TextView) button.getActionView().findViewById(R.id.tvTitle)).getText().toString());
		button.getActionView().performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:onCaption({})", main.js());
		main.call("{\"action\":5,\"value\":{\"enabled\":false,\"name\":\"Save\",\"callback\":\"onCaption\"}}");
		assertFalse(button.isVisible());
	}
}
