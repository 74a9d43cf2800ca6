/*
 * Manages login and logout for the app through a lazily created singleton that registers itself on
 * the event bus when it is built. It coordinates two sources of state: the session returned by
 * Session.getActiveSession, which reports status changes back through onLogin, and the Facebook
 * manager singleton. Login requests start TobitLoginActivity with extras that select the login
 * type. A successful Facebook login, or a permission grant for a user not yet logged in through
 * Facebook, opens the session with the Facebook access token. onLogin then starts data-service
 * requests and posts bus events, and the profile getters choose their source by the session's
 * login type. Most actions do nothing when the app mode settings deactivate login or logout.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.Renrivo.android.helpers.BadgeUtils;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.log.sdk.Builders;
import com.Renrivo.android.log.sdk.LogLevel;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.events.OnLoginDoneEvent;
import com.Renrivo.android.sdk.login.events.OnLogoutDoneEvent;
import com.Renrivo.android.sdk.login.facebook.NewFacebookManager;
import com.Renrivo.android.sdk.login.tobit.interfaces.LoginInterface;
import com.Renrivo.android.sdk.login.tobit.models.Session;
import com.Renrivo.android.sdk.login.tobit.models.SessionStatus;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.TobitLoginActivity;
import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.events.OnAccountDataLoaded;
import com.Renrivo.android.slitte.events.OnCheckedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.events.OnRequestPermissionsChangedEvent;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.service.QRCodeUpdateService;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.analytics.AnalyticsHelper;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.facebook.CallbackManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Implements LoginInterface so that the session obtained with this instance as listener calls
 * onLogin here when its status changes.
 */
public class LoginManager implements LoginInterface {

	private static LoginManager INSTANCE = null;

	private LoginManager() {
		// Registering on the event bus here is what lets the two @Subscribe handlers below receive
		// OnLoginDoneEvent and OnLogoutDoneEvent, including the logout event this class posts
		// itself.
		EventBus.getInstance().register(this);
	}

	public static LoginManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new LoginManager();
		}
		return INSTANCE;
	}


    /**
     * Initializes the Facebook AccessToken
     */
    public void initFBAccessToken(){
        NewFacebookManager.getINSTANCE().initAccessToken(SlitteApp.getAppContext(), R.string.facebook_app_id);
    }


    /**
     * Registers Facebook tracker
     */
    public void registerTracker(){
        // Whenever the Facebook manager's tracker invokes this callback, the web token is renewed,
        // still subject to the first_start check in renewWebToken.
        NewFacebookManager.getINSTANCE().startTracking(new ICallback() {
            @Override
            public void callback() {
                renewWebToken();
            }
        });
    }


    /**
     * Stops Facebook tracking
     */
    public void stopTracking(){
        NewFacebookManager.getINSTANCE().stopTracking();
    }


	@SuppressWarnings("UnusedParameters")
	public void getSession(Activity _activity, Bundle _bundle) {}

	/**
	 * Creates or gets session
	 * 
	 * @return - Session Object.
	 */
	public Session getTobitSession() {
		// Asked for afresh by almost every method here rather than kept in a field, always passing
		// this manager as the LoginInterface listener.
		return Session.getActiveSession(SlitteApp.getAppContext(), this);
	}

	/**
	 * Opens the Tobit session
	 * 
	 * @param _webToken
	 *            - Auth token of Tobit.Connect
	 * @param _userName
	 *            - username of Tobit user.
	 * @param _password
	 *            - password of Tobit user.
	 */
	public void openTobitSession(String _webToken, String _userName, String _password) {
		// The login is logged before the session is asked to open with the given token and
		// credentials.
		LoggingManager.getINSTANCE().log(new Builders.SocialBuilder("TOBIT", "LOGIN", LogLevel.INFORMATION));
		getTobitSession().openSession(_webToken, _userName, _password);
	}

	/**
	 * Renews web token for current user.
	 */
	public void renewWebToken() {
		// The preference defaults to true when unset, so renewal only happens once "first_start"
		// has been stored as false; before that the call does nothing.
		if (!Preferences.getPreference(SlitteApp.getAppContext(), "first_start", true)) {
			getTobitSession().forceRenewToken();
		}
	}

	public void login(Activity _activity, boolean _forceFacebook, LoginTypes _loginType) {
		// Passes null permissions, so the started activity never receives a permissions extra from
		// this overload.
		this.login(_activity, _forceFacebook, _loginType, null);
	}

	/**
	 * opens tobit login activity.
	 * 
	 * @param _activity
	 *            - calling activity.
	 * @param _forceFacebook
	 *            - if true, facebook login is requested unless the login type is tobit.
	 * @param _loginType
	 *            - type of the login. (e.g. tobit/facebook)
     * @param _permissions
     *            - permissions for facebook
	 */
	public void login(Activity _activity, boolean _forceFacebook, LoginTypes _loginType, ArrayList<String> _permissions) {

		AppModeSettings appModeSettings = SlitteApp.getAppModeSettings();
		// With login deactivated in the app mode settings, no activity is started and the call has
		// no effect.
		if (!appModeSettings.isDeactivateLogin()) {

			Intent loginActivitiyIntent = new Intent(_activity, TobitLoginActivity.class);

			// TOBIT wins over _forceFacebook: (TOBIT, true) sets only the TOBIT extra, (NONE,
			// true) sets the FACEBOOK extra, and (NONE, false) starts the activity with no
			// login-type extra.
			if (_loginType == LoginTypes.TOBIT) {
				loginActivitiyIntent.putExtra("INTENT_EXTRA_LOGIN_TYPE_TOBIT", "TOBIT");
			} else if (_loginType == LoginTypes.FACEBOOK || _forceFacebook) {
				loginActivitiyIntent.putExtra("INTENT_EXTRA_LOGIN_TYPE_FACEBOOK", "FACEBOOK");

                //permissions
                if(_permissions != null){
                    // Permissions are only attached on the Facebook branch; a TOBIT login ignores
                    // them.
                    loginActivitiyIntent.putExtra("INTENT_EXTRA_PERMISSIONS", _permissions);
                }
			}
			_activity.startActivity(loginActivitiyIntent);
		}
	}

	public void login(Activity _activity, boolean _forceFacebook) {
		// Uses the NONE type, so _forceFacebook alone decides whether the Facebook extra is set.
		this.login(_activity, _forceFacebook, LoginTypes.NONE);
	}


    /**
     * starts silent facebook Connect
     *
     *
     * @param _activity
     *            - calling activity.
     * @param _callbackManager
     * @param _permissions
     *            - permissions for facebook
     */
    public void silentFacebookConnect(final Activity _activity, final CallbackManager _callbackManager, final ArrayList<String> _permissions) {

        final AppModeSettings appModeSettings = SlitteApp.getAppModeSettings();
        // Runs only when login is enabled and the caller is a TobitLoginActivity; any other
        // activity is ignored without feedback.
        if (!appModeSettings.isDeactivateLogin() && _activity instanceof TobitLoginActivity) {

            NewFacebookManager.getINSTANCE().login(_activity, _callbackManager, new IValueCallback<Boolean>() {
                @Override
                public void callback(Boolean Value) {

                    // The log entry and analytics hit are sent each time the callback fires,
                    // whether Value reports success or not.
                    LoggingManager.getINSTANCE().log(new Builders.SocialBuilder("FACEBOOK", "LOGIN", LogLevel.INFORMATION));
                    AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendSocial("Facebook", "Logon", "https://facebook.com");

                    // Permissions are requested in a second step, only after a successful login
                    // and only when a list was supplied.
                    if (Value && _permissions != null) {
                        requestPermissions(_activity, _callbackManager, _permissions);
                    }
                }
            });

        }
    }


	/**
	 * Clears the Active Tobit Session
	 */
	public void clearTobitSession() {
		getTobitSession().clearSession();
	}


    /**
     * Log out from tobit activ session
     *
     * @param _onlyFB
     *            - if true only logout from Facebook
     */
	public void logout(boolean _onlyFB) {

        final AppModeSettings appModeSettings = SlitteApp.getAppModeSettings();
        // With logout deactivated, neither the session nor Facebook is logged out.
        if (!appModeSettings.isDeactivateLogout()) {

            if(!_onlyFB) {
                // A full logout ends the session and then requests a push registration from the
                // data service.
                getTobitSession().logout();

                SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.PushRegistration));
            }

            // OnLogoutDoneEvent is posted only for a full logout with no Facebook access token,
            // which runs onLogoutDoneEvent below; the Facebook logout that follows happens in both
            // the full and the Facebook-only case.
            if(!_onlyFB && NewFacebookManager.getINSTANCE().getAccessToken() == null) EventBus.getInstance().post(new OnLogoutDoneEvent());
            NewFacebookManager.getINSTANCE().logout();
        }
	}


    /**
     * request facebook user permissions
     *
     * @param _activity
     *            - calling activity
     * @param _callbackManager
     * @param _permissions
     *            - permissions
     */
    public void requestPermissions(final Activity _activity, final CallbackManager _callbackManager, ArrayList<String> _permissions){

        final AppModeSettings appModeSettings = SlitteApp.getAppModeSettings();
        if (!appModeSettings.isDeactivateLogin()) {

            // Captured before the request so the callback compares against the login type as it
            // was when the permission flow started.
            final boolean wasLoggedIn = isFBLoggedIn();

            NewFacebookManager.getINSTANCE().requestPermissions(_activity, _callbackManager, _permissions, new IValueCallback<Boolean>() {
                @Override
                public void callback(Boolean Value) {

                    // Open the session if the user was not logged in with facebook before
                    if (!wasLoggedIn && Value) {
                        // Example: a TOBIT-type user who grants permissions gets the session
                        // reopened with the Facebook token; a user already of FACEBOOK type does
                        // not.
                        getTobitSession().openSession(null, NewFacebookManager.getINSTANCE().getAccessToken());
                    }

                    //Set permission value
                    EventBus.getInstance().post(new OnRequestPermissionsChangedEvent(Value));
                }
            });
        }
    }


    /**
     * facebook Chek in
     *
     * @param _activity
     *            - calling activity.
     * @param _callbackManager
     */
    public void checkin(final Activity _activity, final CallbackManager _callbackManager) {

        final AppModeSettings appModeSettings = SlitteApp.getAppModeSettings();
        if (!appModeSettings.isDeactivateLogin()) {

            // The Facebook ID comes from SettingsManager; OnCheckedInEvent is posted once the
            // Facebook manager invokes the callback.
            NewFacebookManager.getINSTANCE().checkIn(_activity, _callbackManager, SettingsManager.getINSTANCE().getFacebookID(), new ICallback() {
                @Override
                public void callback() {

                    //send event
                    EventBus.getInstance().post(new OnCheckedInEvent());
                }
            });
        }
    }


    /**
     * request facebook friendlist
     *
     * @param _activity
     *            - calling activity
     * @param _callbackManager
     * @param _callback
     *            - returns the json array if sucessfull
     * @param _withMe
     *            - if true, your information is also requested
     */
    public void loadFBFriends(Activity _activity, CallbackManager _callbackManager, IValueCallback<JSONArray> _callback, boolean _withMe){

        final AppModeSettings appModeSettings = SlitteApp.getAppModeSettings();
        if (!appModeSettings.isDeactivateLogin()) {
            // The caller's callback is handed straight through; with login deactivated it is never
            // invoked.
            NewFacebookManager.getINSTANCE().requestFriends(_activity, _callbackManager, _withMe, _callback);
        }
    }


    /**
     * Gets firstname based on LoginType
     * 
     * @return - firstname
     */
	public String getFirstName() {
		// Returns null when the login type is null or NONE; TOBIT reads the web token data, while
		// FACEBOOK prefers the Facebook manager's value and falls back to the web token data when
		// that is null.
		String retval = null;
		if (getTobitSession().getLoginType() != null) {
			switch (getTobitSession().getLoginType()) {
			case TOBIT:
				if (getTobitSession().getWebTokenData() != null) {
					retval = getTobitSession().getWebTokenData().getFirstName();
				}
				break;
			case FACEBOOK:
				retval = NewFacebookManager.getINSTANCE().getFirstName();
				if (retval == null) {
					if (getTobitSession().getWebTokenData() != null) {
						retval = getTobitSession().getWebTokenData().getFirstName();
					}
				}
				break;
			case NONE:
				break;
			default:
				break;
			}
		}
		return retval;
	}

	/**
	 * Gets lastname based on LoginType
	 * 
	 * @return - lastname
	 */
	public String getLastName() {
		// Follows the same source rules as getFirstName, for the last name.
		String retval = null;
		if (getTobitSession().getLoginType() != null) {
			switch (getTobitSession().getLoginType()) {
			case TOBIT:
				if (getTobitSession().getWebTokenData() != null) {
					retval = getTobitSession().getWebTokenData().getLastName();
				}
				break;
			case FACEBOOK:
				retval = NewFacebookManager.getINSTANCE().getLastName();
				if (retval == null) {
					if (getTobitSession().getWebTokenData() != null) {
						retval = getTobitSession().getWebTokenData().getLastName();
					}
				}
				break;
			case NONE:
				break;
			default:
				break;
			}
		}
		return retval;
	}

	/**
	 * Follows the same source rules as getFirstName, for the full name; onLogin stores this value
	 * as the saved user name.
	 */
	public String getName() {
		String retval = null;
		if (getTobitSession().getLoginType() != null) {
			switch (getTobitSession().getLoginType()) {
			case TOBIT:
				if (getTobitSession().getWebTokenData() != null) {
					retval = getTobitSession().getWebTokenData().getName();
				}
				break;
			case FACEBOOK:
				retval = NewFacebookManager.getINSTANCE().getName();
				if (retval == null) {
					if (getTobitSession().getWebTokenData() != null) {
						retval = getTobitSession().getWebTokenData().getName();
					}
				}
				break;
			case NONE:
				break;
			default:
				break;
			}
		}
		return retval;
	}

	/**
	 * TOBIT and FACEBOOK both read the same session web token; a null or NONE type yields null.
	 */
	public String getWebToken() {
		String retval = null;
		if (getTobitSession().getLoginType() != null) {
			switch (getTobitSession().getLoginType()) {
			case TOBIT:
				retval = getTobitSession().getWebToken();
				break;
			case FACEBOOK:
				retval = getTobitSession().getWebToken();
				break;
			case NONE:
				break;
			default:
				break;
			}
		}
		return retval;
	}

	/**
	 * Only a FACEBOOK-type login returns the Facebook token; a TOBIT-type login returns null even
	 * if the Facebook manager holds a token.
	 */
	public String getFBAccessToken() {
		String retval = null;
		if (getTobitSession().getLoginType() != null) {
			switch (getTobitSession().getLoginType()) {
			case TOBIT:
				break;
			case FACEBOOK:
				retval = NewFacebookManager.getINSTANCE().getAccessToken();
				break;
			case NONE:
				break;
			default:
				break;
			}
		}
		return retval;
	}

	/**
	 * For FACEBOOK, the Facebook manager's ID is used first, then the Facebook user ID held in the
	 * web token data; other types yield null.
	 */
	public String getFBID() {
		String retval = null;
		if (getTobitSession().getLoginType() != null) {
			switch (getTobitSession().getLoginType()) {
			case TOBIT:
				break;
			case FACEBOOK:
				retval = NewFacebookManager.getINSTANCE().getID();
				if (retval == null) {
					if (getTobitSession().getWebTokenData() != null) {
						retval = getTobitSession().getWebTokenData().getFacebookUserID();
					}
				}
				break;
			case NONE:
				break;
			default:
				break;
			}
		}
		return retval;
	}

	/**
	 * Returns 0 when the type is null or NONE or when the web token data is missing; both login
	 * types read the same web token data.
	 */
	public int getTobitUserID() {
		int retval = 0;
		if (getTobitSession().getLoginType() != null) {
			switch (getTobitSession().getLoginType()) {
			case TOBIT:
				if (getTobitSession().getWebTokenData() != null) {
					retval = getTobitSession().getWebTokenData().getTobitUserID();
				}
				break;
			case FACEBOOK:
				if (getTobitSession().getWebTokenData() != null) {
					retval = getTobitSession().getWebTokenData().getTobitUserID();
				}
				break;
			case NONE:
				break;
			default:
				break;
			}
		}
		return retval;
	}

	/**
	 * Both login types read the person ID from the web token data; null when that data or the type
	 * is missing.
	 */
	public String getPersonID() {
		String retval = null;
		if (getTobitSession().getLoginType() != null) {
			switch (getTobitSession().getLoginType()) {
			case TOBIT:
				if (getTobitSession().getWebTokenData() != null) {
					retval = getTobitSession().getWebTokenData().getPersonID();
				}
				break;
			case FACEBOOK:
				if (getTobitSession().getWebTokenData() != null) {
					retval = getTobitSession().getWebTokenData().getPersonID();
				}
				break;
			case NONE:
				break;
			default:
				break;
			}
		}
		return retval;
	}

	/**
	 * checks wheather user is logged in (Tobit or Facebook)
	 * 
	 * @return status of login.
	 */
	public boolean isLoggedIn() {

		// Any login type other than NONE, including a null one, counts as logged in.
		return getTobitSession().getLoginType() != LoginTypes.NONE;
	}

	public boolean isFBLoggedIn() {

		return getTobitSession().getLoginType() == LoginTypes.FACEBOOK;
	}

	@Subscribe
	public void onLoginDoneEvent(OnLoginDoneEvent _event) {
		// A successful login event opens the session with a null first argument and the Facebook
		// access token; a failed event is ignored.
		if (_event.isSuccess()) {
			this.getTobitSession().openSession(null, NewFacebookManager.getINSTANCE().getAccessToken());
		}
	}

	@Subscribe
	public void onLogoutDoneEvent(OnLogoutDoneEvent _event) {
		// Accounts and the badge are cleared before the events are posted, so subscribers to
		// OnAccountDataLoaded and OnLoggedOutEvent see the emptied state.
		AccountManager.getInstance().clearAccounts();
		BadgeUtils.clearBadge(SlitteApp.getAppContext());
		EventBus.getInstance().post(new OnAccountDataLoaded());
		EventBus.getInstance().post(new OnLoggedOutEvent());
		EventBus.getInstance().post(new OnTabsChangedEvent(false, false));
		
		//Set saved username null
		Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SAVED_USER_NAME", null);

		//Refresh QR Code
		Intent qrWidgetIntent = new Intent(SlitteApp.getAppContext(), QRCodeUpdateService.class);
		SlitteApp.getAppContext().startService(qrWidgetIntent);
	}

	@Override
	public void onLogin(SessionStatus _newStatus, SessionStatus _oldStatus) {
		// Called by the session with the new and previous status; the push-registration request
		// below is sent for every status, before any branching.
		Logger.enter();

		//Send Pushid to server
		SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.PushRegistration));
		
		// FORCE_LOGOUT runs a full logout and skips all data loading and the OnLoggedInEvent.
		if (_newStatus == SessionStatus.FORCE_LOGOUT) {
			this.logout(false);
		} else {
			if (_newStatus == SessionStatus.LOGGED_IN) {
				// User data and account data are requested, and the name is stored, only for
				// LOGGED_IN; getName depends on the session's current login type.
				SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.User));
				AccountManager.getInstance().loadAccountData();
				
				//Save user name
				Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SAVED_USER_NAME", this.getName());
			}

			// Tabs are reported changed when the status changed, except for FORCE_LOGOUT to
			// NOT_LOGGED_IN; e.g. NOT_LOGGED_IN to LOGGED_IN posts the event, while LOGGED_IN to
			// LOGGED_IN requests Settings and Tabs instead.
			if (_newStatus != _oldStatus && (_newStatus != SessionStatus.NOT_LOGGED_IN || _oldStatus != SessionStatus.FORCE_LOGOUT)) {
				EventBus.getInstance().post(new OnTabsChangedEvent(false, false));
			} else {
				SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Settings));
				SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Tabs));
			}
			// The flag is set before the full data request and the service start that follow.
			SlitteApp.setIsSplashscreenGetSlitteData(true);
			SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.All));
			SlitteApp.getAppContext().startService(new Intent(SlitteApp.getAppContext(), SlitteDataService.class));
			
			//If logged in QR Code service should be started
			if (_newStatus == SessionStatus.LOGGED_IN) {
				// The QR code service is only started for LOGGED_IN.
				Intent qrWidgetIntent = new Intent(SlitteApp.getAppContext(), QRCodeUpdateService.class);
	        	SlitteApp.getAppContext().startService(qrWidgetIntent);
			}
			
			// Posted for every status except FORCE_LOGOUT, carrying true only for LOGGED_IN.
			EventBus.getInstance().post(new OnLoggedInEvent((_newStatus == SessionStatus.LOGGED_IN) ? true : false));
		}
	}

}
