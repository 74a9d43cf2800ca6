/*
 * Drives screens that the main screen opens, reusing AppStart's setup. Each test starts the site
 * servers before it and stops them after it. Stopping also closes the activities and services
 * started through AppStart and drops the app's singletons, so the next test starts afresh. The
 * helpers follow a started activity onto the host, find a preference by title across nested
 * groups, find a drawer row by its text, and find the first EditText in a view tree. The tests
 * open an internal URL and return its close result, open settings screens from the settings, and
 * unlock the app mode screen with a password.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory;
import com.Renrivo.android.slitte.widgets.dialogs.ChaynsAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The screens the main screen opens: an internal URL and its close result, the settings and what they open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenJobsTest
{
	/**
	 * Each test needs the servers the app loads its site from.
	 */
	@Before
	public void setUp() throws Exception
	{
		AppStart.startServers();
	}

	/**
	 * Also clears the activities started through AppStart.start, and the singletons, before the
	 * next test.
	 */
	@After
	public void tearDown()
	{
		AppStart.stopServers();
	}

	/** The activity that the given one started last, started on the host. */
	static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception
	{
		// A one-element array lets the lambda hand the intent out.
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent from the queue, so each started activity can
		// be followed only once.
		assertTrue(type.getSimpleName() + " starts", AppStart.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 5000));
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		// Starting through AppStart.start records the controller, so tearDown closes it.
		T a = AppStart.start(type, next[0]);
		// Gives the new screen 500 ms of looper time to settle before it is used.
		AppStart.idleUntil(() -> false, 500);
		return a;
	}

	static Preference preference(Activity a, int titleRes)
	{
		// The settings fragment is expected to sit in android.R.id.content.
		PreferenceFragment f = (PreferenceFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
		return find(f.getPreferenceScreen(), a.getString(titleRes));
	}

	/**
	 * Depth-first search in preference order. The first preference whose title equals the text
	 * wins, including matches inside nested groups, and null means none was found. A null title
	 * compares as the string "null".
	 */
	private static Preference find(PreferenceGroup group, String title)
	{
		for(int i = 0; i < group.getPreferenceCount(); i++)
		{
			Preference p = group.getPreference(i);
			if(title.contentEquals(String.valueOf(p.getTitle())))
			{
				return p;
			}
			if(p instanceof PreferenceGroup && find((PreferenceGroup) p, title) != null)
			{
				return find((PreferenceGroup) p, title);
			}
		}
		return null;
	}

	/** the drawer row whose text is the given one */
	static View settingsRow(View v, String text)
	{
		// A row matches only if it is a drawer item container whose tvTappName child is a TextView
		// with exactly this text.
		if(v.getId() == R.id.rlLeftMenuItemContainer && v.findViewById(R.id.tvTappName) instanceof android.widget.TextView
				&& text.contentEquals(((android.widget.TextView) v.findViewById(R.id.tvTappName)).getText()))
		{
			return v;
		}
		if(v instanceof ViewGroup)
		{
			for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				View row = settingsRow(((ViewGroup) v).getChildAt(i), text);
				if(row != null)
				{
					return row;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first EditText in depth-first child order, or null if the tree has none.
	 */
	static EditText editText(View v)
	{
		if(v instanceof EditText)
		{
			return (EditText) v;
		}
		if(v instanceof ViewGroup)
		{
			for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				EditText e = editText(((ViewGroup) v).getChildAt(i));
				if(e != null)
				{
					return e;
				}
			}
		}
		return null;
	}

	@Test
	public void anInternalUrlOpensInWebActivityAndItsCloseResultReachesTheOpener() throws Exception
	{
		// Passing null for the reached list means startApp takes no screenshots.
		final SlitteActivity main = AppStart.startApp(AppStart.launcherIntent(), null);
		assertTrue(AppStart.idleUntil(() -> TappJobsTest.current() instanceof NewURLFragment && ((NewURLFragment) TappJobsTest.current()).getWebView() != null, 10000));
		final String[] closed = new String[1];
		// The close callback stores whatever value the opened view returns in closed[0].
		new ChaynsUIActionFactory(((NewURLFragment) TappJobsTest.current()).getWebView()).openInternalURL("https://site.example/form", "Form", false, value -> closed[0] = value);

		// peek leaves the intent queued. Its request code must be INTERNAL_URL_CLOSE_RESULT for
		// the result to be routed back to this call.
		ShadowActivity.IntentForResult opened = shadowOf(main).peekNextStartedActivityForResult();
		assertNotNull(opened);
		assertEquals(WebActivity.class.getName(), opened.intent.getComponent().getClassName());
		assertEquals(ChaynsUIActionFactory.INTERNAL_URL_CLOSE_RESULT, opened.requestCode);
		final WebActivity web = AppStart.start(WebActivity.class, opened.intent);
		assertTrue(AppStart.idleUntil(() -> web.getSupportFragmentManager().findFragmentById(R.id.llFragmentContainer) instanceof NewURLFragment
				&& ((NewURLFragment) web.getSupportFragmentManager().findFragmentById(R.id.llFragmentContainer)).getWebView() != null, 5000));
		AppStart.shoot(web, "web-internal-url");

		// the page closes its view with data, as a chayns call does
		NewURLFragment page = (NewURLFragment) web.getSupportFragmentManager().findFragmentById(R.id.llFragmentContainer);
		new ChaynsUIActionFactory(page.getWebView()).closeCurrentView(new CloseInternalURLCall.CloseInternalURLCallData(Collections.singletonMap("answer", "yes")));
		assertTrue(web.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
		// Hands the web activity's result to the main activity, as the device would on its return.
		shadowOf(main).receiveResult(opened.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		// The map passed on close arrives as JSON wrapped under a "data" key.
		assertEquals("{\"data\":{\"answer\":\"yes\"}}", closed[0]);
	}

	@Test
	public void theSettingsOpenThePushSettingsAndTheOpenSourceInfo() throws Exception
	{
		SlitteActivity main = AppStart.startApp(AppStart.launcherIntent(), null);
		// The settings entry is found by its visible label in the drawer.
		settingsRow(main.findViewById(R.id.left_drawer), main.getString(R.string.settings)).performClick();
		SlittePreferenceActivity settings = follow(main, SlittePreferenceActivity.class);
		AppStart.shoot(settings, "settings");

		Preference push = preference(settings, R.string.c2dm_name);
		// Calls the click listener directly, as a tap on the preference row would.
		push.getOnPreferenceClickListener().onPreferenceClick(push);
		AppStart.shoot(follow(settings, NewPushPreferenceActivity.class), "settings-push");

		Preference licences = preference(settings, R.string.title_opensourcelicence);
		licences.getOnPreferenceClickListener().onPreferenceClick(licences);
		AppStart.shoot(follow(settings, OpenSourceInfoActivity.class), "settings-open-source");
	}

	@Test
	public void theAppModeScreenOpensAfterFiveTapsAndItsPassword() throws Exception
	{
		// App mode is set to ask for the password 4711 after 5 taps.
		Preferences.setPreference(RuntimeEnvironment.getApplication(), "PREF_SETTINGS_APP_MODE", "{\"password\":\"4711\",\"tapCount\":5}");
		SlittePreferenceActivity settings = AppStart.start(SlittePreferenceActivity.class, new Intent(RuntimeEnvironment.getApplication(), SlittePreferenceActivity.class));
		// Five taps on the menu item meet the tapCount of 5, which brings up the password dialog.
		for(int i = 0; i < 5; i++)
		{
			shadowOf(settings).clickMenuItem(R.id.menu_item_settings_app_mode);
		}
		ChaynsAlertDialog dialog = (ChaynsAlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull("the password is asked", dialog);
		EditText input = editText(dialog.getWindow().getDecorView());
		// A wrong password; the check below requires that it starts no activity.
		input.setText("0000");
		dialog.getPositiveButton().performClick();
		AppStart.idleUntil(() -> false, 300);
		assertNull("a wrong password opens nothing", shadowOf(settings).peekNextStartedActivity());

		// Five more taps bring the dialog up again, this time for the right password.
		for(int i = 0; i < 5; i++)
		{
			shadowOf(settings).clickMenuItem(R.id.menu_item_settings_app_mode);
		}
		dialog = (ChaynsAlertDialog) ShadowDialog.getLatestDialog();
		editText(dialog.getWindow().getDecorView()).setText("4711");
		dialog.getPositiveButton().performClick();
		AppStart.shoot(follow(settings, AppModePreferenceActivity.class), "settings-app-mode");
	}
}
