/*
 * Checks UI action calls, mostly from a page in a web activity and, where a call acts only in the
 * main activity, from a web tapp in SlitteActivity. Calls that pick a tapp or album are seen as
 * events on the app's event bus through the Selections subscriber, which is registered for each
 * test. Calls that open something are seen as the next intent the activity started. The sub-tapp,
 * shortcut and drawer tests read the shared SubTappManager, the launcher broadcast and the
 * drawer's adapter, and close tears down the main activity and clears the navigation singleton.
 */
package com.Renrivo.android.slitte.web.call;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.Renrivo.android.slidernine.Image;
import com.Renrivo.android.slidernine.SliderNineActivity;
import com.Renrivo.android.slitte.FullScreenVideoActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.Waits;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** UI action calls of a page (ChaynsUIActionFactory) through the app's JavaScript bridge. */
@RunWith(RobolectricTestRunner.class)
public class ChaynsUIActionFactoryTest {
	private PageBridge page;
	/** the web tapp shown in the main activity, for the calls that act only there */
	private PageBridge main;
	/**
	 * Registered on the event bus for the length of each test.
	 */
	private final Selections selections = new Selections();

	/**
	 * Keeps the latest tapp and album selection events posted on the event bus, so a test can
	 * inspect them after a call.
	 */
	public static class Selections {
		OnSelectTapEvent tapp;
		OnSelectAlbumEvent album;

		@Subscribe
		public void on(OnSelectTapEvent e) {
			tapp = e;
		}

		@Subscribe
		public void on(OnSelectAlbumEvent e) {
			album = e;
		}
	}

	@Before
	public void open() {
		page = PageBridge.webActivity("https://page.example/actions");
		EventBus.getInstance().register(selections);
	}

	@After
	public void close() {
		// Unregistered after every test, so the shared bus stops feeding this test's instance.
		EventBus.getInstance().unregister(selections);
		// the closed activity leaves the event bus; the navigation keeps its tapp fragments (and their
		// web views) for the process: the next test starts as a new one
		if (main != null) {
			main.controller.pause().stop().destroy();
			BaseNavigationManager.getINSTANCE().clearINSTANCE();
		}
	}

	@Test
	public void selectTappAsksForTheTappWithItsParams() {
		// By id, the params are joined with '&', giving a=1&b=2; by showName, the event carries
		// the text instead of an id.
		page.call("{\"action\":2,\"value\":{\"id\":42,\"params\":[\"a=1\",\"b=2\"]}}");
		assertEquals(OnSelectTapEvent.TapEventType.TAPPID, selections.tapp.getType());
		assertEquals(42, selections.tapp.getTappID());
		assertEquals("a=1&b=2", selections.tapp.getParams());
		page.call("{\"action\":2,\"value\":{\"showName\":\"News\"}}");
		assertEquals(OnSelectTapEvent.TapEventType.TEXT, selections.tapp.getType());
		assertEquals("News", selections.tapp.getText());
	}

	@Test
	public void selectAlbumAsksForTheAlbum() {
		// An id is passed on as its string form, so 7 becomes "7"; a name is passed as it is.
		page.call("{\"action\":3,\"value\":{\"id\":7}}");
		assertEquals("7", selections.album.getSelectedAlbum());
		page.call("{\"action\":3,\"value\":{\"name\":\"Summer\"}}");
		assertEquals("Summer", selections.album.getSelectedAlbum());
	}

	@Test
	public void imageViewerOpensAtTheStartImage() {
		// startIndex 1 points at the second URL, which the viewer gets as its start position along
		// with all the images.
		page.call("{\"action\":4,\"value\":{\"startIndex\":1,\"urls\":[\"https://page.example/1.jpg\",\"https://page.example/2.jpg\"]}}");
		Intent viewer = shadowOf(page.activity).getNextStartedActivity();
		assertEquals(SliderNineActivity.class.getName(), viewer.getComponent().getClassName());
		ArrayList<Image> images = viewer.getParcelableArrayListExtra("INTENT_IMAGE_DATA");
		assertEquals("https://page.example/2.jpg", images.get(1).getUrl());
		assertEquals(1, viewer.getIntExtra("INTENT_START_POSITION", -1));
	}

	@Test
	public void vibrateStartsAtOnce() {
		// The pattern is prefixed with a 0 ms delay, so 200,100,300 becomes 0,200,100,300 and the
		// vibration starts at once.
		page.call("{\"action\":19,\"value\":{\"pattern\":[200,100,300]}}");
		Vibrator v = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		assertArrayEquals(new long[] {0, 200, 100, 300}, shadowOf(v).getPattern());
	}

	@Test
	public void internalUrlAnswersWhatTheInnerPageClosedWith() {
		// The call opens a WebActivity for a result; the test then builds that inner activity
		// itself from the started intent and hands its result back by hand.
		page.call("{\"action\":31,\"value\":{\"url\":\"https://page.example/inner\",\"title\":\"Inner\",\"callback\":\"onClosed\"}}");
		ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
		assertEquals(WebActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("https://page.example/inner", started.intent.getStringExtra(WebActivity.INTENT_EXTRA_URL_EXTERN));

		PageBridge inner = PageBridge.webActivity(started.intent.getStringExtra(WebActivity.INTENT_EXTRA_URL_EXTERN));
		// closeParam makes the inner activity finish with RESULT_OK and a result the outer page is
		// then answered with.
		inner.call("{\"action\":62,\"value\":{\"closeParam\":\"done\"}}");
		assertTrue(inner.activity.isFinishing());
		shadowOf(page.activity).receiveResult(started.intent, shadowOf(inner.activity).getResultCode(), shadowOf(inner.activity).getResultIntent());
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals(Activity.RESULT_OK, shadowOf(inner.activity).getResultCode());
		assertEquals("javascript:onClosed({\"retVal\":{\"closeParam\":\"done\"}})", page.js());
	}

	@Test
	public void externalLinkOpensOutsideWithAScheme() {
		page.call("{\"action\":9,\"value\":{\"url\":\"page.example/out\"}}");
		Intent view = shadowOf(page.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://page.example/out", view.getDataString());
	}

	@Test
	public void videoPlaysFullScreen() {
		// The space in the file name is dropped from the URL the full-screen player gets.
		page.call("{\"action\":15,\"value\":{\"url\":\"https://page.example/my clip.mp4\"}}");
		Intent video = shadowOf(page.activity).getNextStartedActivity();
		assertEquals(FullScreenVideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("https://page.example/myclip.mp4", video.getStringExtra(FullScreenVideoActivity.INTENT_EXTRA_URL));
	}

	@Test
	public void closingTheSubTappClosesItsView() {
		// Closing with the page's own tapp id finishes its activity.
		page.call("{\"action\":70,\"value\":{\"tappID\":" + page.webView.getTab().getTappID() + ",\"close\":true}}");
		assertTrue(page.activity.isFinishing());
	}

	@Test
	public void removingASubTappDropsItButLeavesAnotherTappsView() {
		// A sub-tapp with id 900 is put in the shared manager; removing it drops it from the
		// manager while the page's activity stays open.
		SubTapp sub = new SubTapp("Sub", "https://page.example/sub", null);
		sub.setTappID(900);
		SubTappManager.getINSTANCE().addSubTapp(sub);
		page.call("{\"action\":70,\"value\":{\"tappID\":900,\"remove\":true}}");
		assertNull(SubTappManager.getINSTANCE().getSubTapp(900));
		assertFalse(page.activity.isFinishing());
	}

	@Test
	public void missingPatternAnswersTheErrorListener() {
		page.listenForErrors("onErr");
		page.call("{\"action\":19,\"value\":{}}");
		assertEquals("javascript:onErr({\"retVal\":{\"action\":19,\"errorCode\":\"MISSING_VARIABLE\",\"message\":\"Field(s) pattern missing\"}})", page.js());
	}

	@Test
	public void shortcutCallSendsTheLauncherAShortcutToTheTappUnderThePagesName() throws Exception {
		// This call acts only in the main activity, so the test builds SlitteActivity and reads
		// its tapp id before the call.
		main = PageBridge.of(Robolectric.buildActivity(SlitteActivity.class));
		final int tappID = main.webView.getTab().getTappID();
		main.call("{\"action\":59,\"value\":{\"name\":\"My page\"}}");
		// A one-element array, since the lambda below can only capture effectively final locals.
		final Intent[] shortcut = new Intent[1];
		// the icon is drawn in the background
		Waits.until("the shortcut broadcast", () -> {
			// Scans every broadcast sent so far and keeps the last shortcut install intent; the
			// check returns true once one has been sent.
			for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
					shortcut[0] = i;
				}
			}
			return shortcut[0] != null;
		});
		assertEquals("My page", shortcut[0].getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = shortcut[0].getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// The target is the splash screen, given the tapp id that the main page had before the
		// call.
		assertEquals(SlitteSplashScreenActivity.class.getName(), target.getComponent().getClassName());
		assertEquals(tappID, target.getIntExtra("PREF_LAST_SELECTED_TAPP", 0));
	}

	@Test
	public void subTappIsAddedToTheDrawerAndRemovedAgain() throws Exception {
		main = PageBridge.of(Robolectric.buildActivity(SlitteActivity.class));
		// Two sub-tapps are added with different ids and names; the drawer fills in later, so the
		// test waits for both rows.
		main.call("{\"action\":69,\"value\":{\"tapp\":{\"tappID\":901,\"iconText\":\"Angebote\",\"url\":\"https://site.example/sub\"}}}");
		main.call("{\"action\":69,\"value\":{\"tapp\":{\"tappID\":902,\"iconText\":\"Termine\",\"url\":\"https://site.example/sub2\"}}}");
		Waits.until("the sub-tapps in the drawer", () -> drawerRows().keySet().containsAll(Arrays.asList(901, 902)));
		// The sub-tapp is tied to the main page's tapp, the one that added it.
		assertTrue(SubTappManager.getINSTANCE().getSubTapp(901).isMySubTapp(main.webView.getTab().getTappID()));
		Map<Integer, String> rows = drawerRows();
		assertEquals("Angebote", rows.get(901));
		assertEquals("Termine", rows.get(902));
		// Removing 901 takes its row out of the drawer once the drawer updates.
		main.call("{\"action\":70,\"value\":{\"tappID\":901,\"remove\":true}}");
		Waits.until("the sub-tapp gone from the drawer", () -> !drawerRows().containsKey(901));
	}

	/** the drawer's tapp rows: each tapp id with the name its row shows */
	private Map<Integer, String> drawerRows() {
		ExpandableListView drawer = (ExpandableListView) main.controller.get().findViewById(R.id.left_drawer);
		ExpandableListAdapter adapter = drawer.getExpandableListAdapter();
		Map<Integer, String> rows = new LinkedHashMap<>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				// Each row view is built through the adapter with no view to reuse, and its
				// tvTappName gives the shown name; the LinkedHashMap keeps drawer order, and a
				// repeated tapp id keeps the later row's name.
				View row = adapter.getChildView(g, c, false, null, drawer);
				rows.put(((Tab) adapter.getChild(g, c)).getTappID(), ((TextView) row.findViewById(R.id.tvTappName)).getText().toString());
			}
		}
		return rows;
	}
}
