/*
 * Tests LoginManager and its Session against a local login server and account server. Session
 * renews tokens on AsyncTasks, so setUp routes every task to a single background thread and counts
 * the unfinished ones in pending. settle() polls that count, and each test calls it after any step
 * that starts a task. The test registers on the EventBus so that onLogoutDone counts logout
 * events. Each test begins from a cleared session.
 */
package com.Renrivo.android.slitte.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.Renrivo.android.chayns.calls.ChaynsCalls;
import com.Renrivo.android.chayns.calls.GeneralCallsInterface;
import com.Renrivo.android.chayns.calls.commands.General;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.events.OnLoginDoneEvent;
import com.Renrivo.android.sdk.login.events.OnLogoutDoneEvent;
import com.Renrivo.android.sdk.login.tobit.models.Session;
import com.Renrivo.android.sdk.login.tobit.models.UACGroup;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.TobitLoginActivity;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.call.ChaynsLoginFactory;
import com.Renrivo.android.standin.AccountStandIn;
import com.Renrivo.android.standin.LoginStandIn;
import com.Renrivo.android.standin.StandInServer;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Login, token renewal, the person's account and logout through LoginManager and Session against the login and account stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
	private final LoginStandIn standIn = new LoginStandIn();
	private final AccountStandIn accounts = new AccountStandIn();
	private final StandInServer server = new StandInServer().register(LoginStandIn.HOST, standIn).register("sub31.backend.example", accounts);
	/**
	 * The test account, with the password Secret1 and person id P-1, which the login tests log in
	 * with.
	 */
	private LoginStandIn.Account anna;
	/**
	 * Counts OnLogoutDoneEvent posts; the tests expect exactly one after a failed login or a
	 * logout.
	 */
	private int logouts;
	// Session renews on an AsyncTask; its tasks run on this thread, and settle() waits for them
	private final ExecutorService background = Executors.newSingleThreadExecutor();
	/**
	 * Tasks queued but not yet finished; settle() waits for it to reach zero.
	 */
	private final AtomicInteger pending = new AtomicInteger();

	@Before
	public void setUp() throws Exception {
		// Registration is needed for the @Subscribe method to receive events; tearDown unregisters
		// it.
		EventBus.getInstance().register(this);
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			// The count rises before the task is queued, so settle() cannot see zero between
			// submission and start.
			pending.incrementAndGet();
			background.execute(() -> {
				try {
					task.run();
				} finally {
					// The count falls in a finally block, so a failing task cannot leave settle()
					// waiting until its limit.
					pending.decrementAndGet();
				}
			});
		});
		anna = standIn.addAccount(new LoginStandIn.Account("anna", "Secret1", "Anna", "Berg", "P-1", 4711, false));
		// The account record for person P-1, which the login loads as the private account (checked
		// in the logout test).
		accounts.putAccount(null, "P-1", "{\"PersonID\":\"P-1\"}");
		server.start();
		// LoginManager is reached through getInstance, so its session is cleared before each test,
		// and any task the clearing starts is waited for.
		LoginManager.getInstance().clearTobitSession();
		settle();
	}

	@After
	public void tearDown() {
		server.stop();
		background.shutdownNow();
		ShadowPausedAsyncTask.reset();
		EventBus.getInstance().unregister(this);
	}

	/**
	 * Gives up after at most 1000 polls of 10 ms, about 10 seconds, without failing; the
	 * assertions after it then decide the test.
	 */
	private void settle() throws Exception {
		for (int i = 0; i < 1000 && pending.get() > 0; i++)
			Thread.sleep(10);
	}

	@Subscribe
	public void onLogoutDone(OnLogoutDoneEvent _event) {
		logouts++;
	}

	private Session loginAnna(String password) throws Exception {
		// The token comes from the login server for the account and id 77890. It is handed in with
		// the alias and the password under test.
		LoginManager.getInstance().openTobitSession(standIn.issue(anna, 77890), "anna", password);
		settle();
		return LoginManager.getInstance().getTobitSession();
	}

	@Test
	public void loginPageWebTokenCallLogsInWithTheSiteAccount() throws Exception {
		// the login page's answer through the web bridge, as TobitLoginActivity's web view gets it
		TobitLoginActivity activity = Robolectric.buildActivity(TobitLoginActivity.class).create().get();
		ChaynsWebView webView = new ChaynsWebView(activity);
		JSONObject value = new JSONObject().put("alias", "anna").put("password", "Secret1").put("tobitAccessToken", standIn.issue(anna, 77890));
		// Builds the web bridge chain that the login activity's web view uses, with the login
		// factory as its only handler.
		new GeneralCallsInterface(new ChaynsCalls(new ArrayList<Object>(Arrays.asList(new ChaynsLoginFactory(webView)))), webView)
				.call(new JSONObject().put("action", General.TOBIT_WEBTOKEN_LOGIN.ordinal()).put("value", value).toString());
		settle();
		Session session = LoginManager.getInstance().getTobitSession();
		assertTrue(LoginManager.getInstance().isLoggedIn());
		assertEquals(LoginTypes.TOBIT, session.getLoginType());
		assertNotNull(session.getWebToken());
		assertEquals("Anna Berg", LoginManager.getInstance().getName());
		assertEquals(4711, LoginManager.getInstance().getTobitUserID());
		ArrayList<UACGroup> groups = new ArrayList<>(Arrays.asList(new UACGroup(22847, "Developers", true)));
		session.setUACGroups(groups);
		// Only groups marked enabled are listed; here the single group 22847.
		assertEquals(Arrays.asList(22847), session.getEnabledUACGroupIDs());
	}

	@Test
	public void wrongPasswordEndsLoggedOut() throws Exception {
		// A wrong password leaves no token and counts as one logout.
		Session session = loginAnna("wrong");
		assertFalse(LoginManager.getInstance().isLoggedIn());
		assertNull(session.getWebToken());
		assertEquals(1, logouts);
	}

	@Test
	public void renewGivesAFreshToken() throws Exception {
		Session session = loginAnna("Secret1");
		String first = session.getWebToken();
		Preferences.setPreference(SlitteApp.getAppContext(), "first_start", false);
		LoginManager.getInstance().renewWebToken();
		settle();
		// The renewal must replace the token held by the same Session object.
		assertNotEquals(first, session.getWebToken());
		assertEquals("Anna", LoginManager.getInstance().getFirstName());
	}

	@Test
	public void logoutClearsSessionAndPostsEvent() throws Exception {
		Session session = loginAnna("Secret1");
		// the login loaded the person's own account and saved the name
		assertEquals("P-1", AccountManager.getInstance().getAccount(AccountManager.ACCOUNT_TYPE.PRIVATE).getPersonId());
		assertEquals("Anna Berg", Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SAVED_USER_NAME", null));
		// Logging out must clear the account, the saved name and the session, and post one logout
		// event.
		LoginManager.getInstance().logout(false);
		assertNull(AccountManager.getInstance().getAccount(AccountManager.ACCOUNT_TYPE.PRIVATE));
		assertNull(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SAVED_USER_NAME", null));
		assertEquals(LoginTypes.NONE, session.getLoginType());
		assertNull(session.getWebToken());
		assertNull(session.getAlias());
		assertEquals(1, logouts);
	}

	@Test
	public void facebookLoginOpensSessionWithTheAccessToken() throws Exception {
		// The account on the server now accepts this Facebook user and token.
		anna.facebookUserID = "fb-42";
		anna.facebookToken = "fb-token-42";
		AccessToken.setCurrentAccessToken(new AccessToken("fb-token-42", FacebookSdk.getApplicationId(), "fb-42",
				Arrays.asList("public_profile"), null, null, null, null));
		// The login-done event with true is what makes LoginManager open a session from the
		// current Facebook token.
		EventBus.getInstance().post(new OnLoginDoneEvent(true));
		settle();
		assertTrue(LoginManager.getInstance().isFBLoggedIn());
		assertEquals("fb-token-42", LoginManager.getInstance().getFBAccessToken());
		assertEquals("fb-42", LoginManager.getInstance().getFBID());
		assertNotNull(LoginManager.getInstance().getWebToken());
		assertEquals("Anna Berg", LoginManager.getInstance().getName());
		LoginManager.getInstance().logout(false);
		settle();
		// Logout also clears the Facebook SDK's current token.
		assertNull(AccessToken.getCurrentAccessToken());
		assertEquals(1, logouts);
	}
}
