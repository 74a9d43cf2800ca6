package com.Renrivo.android.slitte.web.call;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.Renrivo.android.sdk.login.tobit.models.UACGroup;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.Waits;
import com.Renrivo.android.slitte.events.OnShowPlayPauseButton;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.standin.LoginStandIn;
import com.Renrivo.android.standin.StandInServer;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Calls that only the older URL route carries: the page navigates to chayns://chaynsCall(...),
 * ChaynsWebViewClient hands it to NewChaynsRequestHandler.
 */
@RunWith(RobolectricTestRunner.class)
public class NewChaynsRequestHandlerTest {
	private PageBridge page;
	private StandInServer server;

	@Before
	public void openPage() {
		// A fresh page per test, so the last loaded URL read by navigate never comes from an
		// earlier test.
		page = PageBridge.webActivity("https://site.example/page");
	}

	@After
	public void logOut() {
		// Null in tests that log no one in, which then have nothing to clear.
		if (server != null) {
			LoginManager.getInstance().clearTobitSession();
			server.stop();
		}
	}

	@Test
	public void uacMembershipOfAGroupTheLoggedInSessionHoldsIsAnsweredTrue() throws Exception {
		LoginStandIn login = new LoginStandIn();
		LoginStandIn.Account anna = login.addAccount(new LoginStandIn.Account("anna", "Secret1", "Anna", "Berg", "P-1", 4711, false));
		server = new StandInServer().register(LoginStandIn.HOST, login);
		server.start();
		// The session is issued for the app's own location id. The login finishes later than this
		// call returns, hence the wait below.
		LoginManager.getInstance().openTobitSession(login.issue(anna, SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid)), "anna", "Secret1");
		// the login ends with the person's name saved
		Waits.until("the login", () -> "Anna Berg".equals(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SAVED_USER_NAME", null)));
		// Group 5 here is the '5' passed below: chaynsCall(17,'isMember()','5') asks about group 5
		// and is answered through the isMember callback.
		LoginManager.getInstance().getTobitSession().setUACGroups(new ArrayList<>(Arrays.asList(new UACGroup(5, "sales", true))));
		assertEquals("javascript:isMember('true')", navigate("chayns://chaynsCall(17,'isMember()','5')"));
	}

	@Test
	public void uacMembershipOfAUserNotLoggedInIsAnsweredFalse() {
		// groups are kept only for a logged-in session
		LoginManager.getInstance().getTobitSession().setUACGroups(new ArrayList<>(Arrays.asList(new UACGroup(5, "sales", true))));
		assertEquals("javascript:isMember('false')", navigate("chayns://chaynsCall(17,'isMember()','5')"));
	}

	@Test
	public void playIconIsShownAndHidden() {
		// Filled in posting order, so the two calls below must give [true, false].
		final ArrayList<Boolean> shown = new ArrayList<>();
		Object listener = new Object() {
			@Subscribe
			public void onShowPlayPauseButton(OnShowPlayPauseButton event) {
				shown.add(event.isShowing());
			}
		};
		EventBus.getInstance().register(listener);
		// The finally unregisters even on failure, so the listener cannot collect events in later
		// tests.
		try {
			// '1' asks to show the icon, '0' to hide it.
			navigate("slitte://chaynsCall(23,'1')");
			navigate("slitte://chaynsCall(23,'0')");
		} finally {
			EventBus.getInstance().unregister(listener);
		}
		assertEquals(Arrays.asList(true, false), shown);
	}

	private String navigate(String url) {
		// The handler's answer is posted to the main thread, so the looper is idled before
		// reading. js() returns whatever the web view last loaded, which predates this call if the
		// call loaded nothing.
		shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, url);
		ShadowLooper.idleMainLooper();
		return page.js();
	}
}
