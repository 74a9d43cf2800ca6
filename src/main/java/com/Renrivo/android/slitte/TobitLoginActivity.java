/*
 * Login screen that loads the configured login dialog URL in a NewURLFragment and closes once a
 * login is done. A login type parameter chosen from the intent extras is appended to the URL. If
 * SettingsManager has no login dialog URL, the activity finishes at once. Permissions from the
 * intent are handed to the fragment's web view on each resume. The activity stays registered on
 * the event bus from onCreate to onDestroy. A login-done event or any activity result finishes it,
 * and pressing back posts a failed OnLoggedInEvent 100 ms later.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.sdk.login.events.OnLoginDoneEvent;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Activity for handling the login to chayns and facebook.
 */
public class TobitLoginActivity extends BaseFragmentWebActivity
{
	/**
	 * Login with facebook.
	 */
	public static final String INTENT_EXTRA_LOGIN_TYPE_FACEBOOK = "INTENT_EXTRA_LOGIN_TYPE_FACEBOOK";
	/**
	 * Login with chayns.
	 */
	public static final String INTENT_EXTRA_LOGIN_TYPE_TOBIT = "INTENT_EXTRA_LOGIN_TYPE_TOBIT";
	/**
	 * Permissions for facebook login.
	 */
	public static final String INTENT_EXTRA_PERMISSIONS = "INTENT_EXTRA_PERMISSIONS";

	/**
	 * Filled only for the facebook login type when the permissions extra is present; otherwise it
	 * stays null, and null is handed to the web view.
	 */
	private ArrayList<String> m_Permissions;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registered before the URL check, so an instance that finishes early also stays
		// registered until onDestroy.
		EventBus.getInstance().register(this);
		// Check the url.
		if(SettingsManager.getINSTANCE().getLoginDialogUrl() == null)
		{
			finish();
		}
		else
		{
			setContentView(R.layout.base_activity);

			// Create bundle for login url.
			Bundle bundle = new Bundle();
			Tab tab = new Tab();
			// Add facebook or chayns to the url.
			String loginType = "";
			if(getIntent() != null)
			{
				// Only the presence of the extra counts, not its value; if both type extras are
				// set, this first branch wins, and with neither the URL is used unchanged.
				if(getIntent().hasExtra(INTENT_EXTRA_LOGIN_TYPE_TOBIT))
				{
					loginType = "&LoginType=chayns";
				}
				else if(getIntent().hasExtra(INTENT_EXTRA_LOGIN_TYPE_FACEBOOK))
				{
					loginType = "&LoginType=facebook";

					if(getIntent().hasExtra(INTENT_EXTRA_PERMISSIONS))
					{
						m_Permissions = getIntent().getStringArrayListExtra(INTENT_EXTRA_PERMISSIONS);
					}
				}
			}

			// Create url.
			tab.setUrl(SettingsManager.getINSTANCE().getLoginDialogUrl() + loginType);

			// The URL loads when the fragment is first shown.
			tab.setLoadOnFirstShow(true);
			bundle.putParcelable("TAB_ARGS_PARCEL", tab);
			// Create fragment with given bundle.
			m_urlFragment = (NewURLFragment) NewURLFragment.instantiate(SlitteApp.getAppContext(), NewURLFragment.class.getName(), bundle);
			// Add the fragment to the activity.
			getSupportFragmentManager().beginTransaction().add(R.id.llFragmentContainer, m_urlFragment).commit();

			// Show loading circle.
			m_waitCursor = (ProgressBar) findViewById(R.id.pbSlitteActivity);
			m_waitCursor.getIndeterminateDrawable().setColorFilter(ColorManager.getINSTANCE().getWaitcursor(), PorterDuff.Mode.SRC_ATOP);

			// Start the login session.
			LoginManager.getInstance().getSession(this, savedInstanceState);
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if(m_urlFragment != null)
		{
			// On a resume before the fragment has created its web view, the permissions are not
			// passed.
			if(m_urlFragment.getWebView() != null)
			{
				m_urlFragment.getWebView().setFBPermissions(m_Permissions);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any result finishes the activity, whatever its request or result code.
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		EventBus.getInstance().unregister(this);
	}

	public void closeActivity()
	{
		finish();
	}

	/**
	 * Reacts on events after the login request is done.
	 *
	 * @param _event The event.
	 */
	@Subscribe
	public void onLoginDone(OnLoginDoneEvent _event)
	{
		// The event may arrive on another thread, so finish runs on the UI thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				finish();
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

		// Report the cancelled login after 100 ms.
		Handler handler = new Handler();
		// Subscribers receive a failed login 100 ms after the activity has started closing.
		handler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				EventBus.getInstance().post(new OnLoggedInEvent(false));
			}
		}, 100);
	}
}
