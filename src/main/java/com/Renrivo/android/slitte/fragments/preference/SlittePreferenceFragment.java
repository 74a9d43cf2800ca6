/*
 * Builds and runs the app's settings screen, built in code rather than from XML. onCreateView
 * inflates a layout holding a progress bar and then installs the hierarchy from
 * createPreferenceHierarchy, whose entries depend on app settings, device API level and bundled
 * resources. Click listeners start other activities, switch the login type, toggle beacon
 * scanning, or wipe all local data and restart the app through databaseAndConfigReset. The
 * fragment registers with both event buses only between onResume and onPause. A main-looper
 * Handler and ResetClickCount share a click counter, so the hidden diagnostics dialog needs three
 * quick taps on the build-version entry.
 */
package com.Renrivo.android.slitte.fragments.preference;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.database.SQLDatabaseNew;
import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.database.manager.DBBeaconHistoryManager;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.database.manager.DBGeneralManager;
import com.Renrivo.android.database.manager.DBNewsManager;
import com.Renrivo.android.database.manager.DBTapp2UacGroupsManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.log.sdk.Builders;
import com.Renrivo.android.log.sdk.LogLevel;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.facebook.NewFacebookManager;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.NewPushPreferenceActivity;
import com.Renrivo.android.slitte.OpenSourceInfoActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.events.OnWebViewDebuggingChanged;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.AppCacheManager;
import com.Renrivo.android.slitte.manager.BeaconHandler;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.LoggingManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.NotificationManager;
import com.Renrivo.android.slitte.manager.ResourceManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.widgets.dialogs.ChaynsAlertDialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.concurrent.atomic.AtomicInteger;

public class SlittePreferenceFragment extends PreferenceFragment {

	/**
	 * Created only when the login option is allowed; otherwise it stays null.
	 */
	@SuppressWarnings({ "unused", "null" })
	private Preference m_prefLogin = null;
	/**
	 * Assigned on every hierarchy build; its click opens the push settings activity.
	 */
	@SuppressWarnings({ "unused", "null" })
	private Preference m_prefPush = null;
	/**
	 * Set only when the app bundles an "appstart" raw resource, so it can stay null.
	 */
	private CheckBoxPreference m_cbpAppStartAudio = null;

	/**
	 * Taps on the build-version entry; reaching 3 opens the diagnostics dialog, and
	 * ResetClickCount sets it back to 0.
	 */
	private int m_iBuildVersionClickCount = 0;
	/**
	 * The pending reset task, kept so a new tap can cancel it before scheduling a new one.
	 */
	private ResetClickCount m_resetTask = null;
	/**
	 * Bound to the main looper in onCreate, so the reset task runs on the UI thread, the same
	 * thread that handles preference clicks.
	 */
	private Handler m_handler = null;
	private AtomicInteger m_aiCopyRightClickCount = null;
	/**
	 * Facebook SDK callback manager; activity results reach it through onActivityResult, and the
	 * host can get it from getCallbackManager.
	 */
	private CallbackManager m_callbackManager = null;
	/**
	 * Null until onCreateView inflates the layout; the show and hide methods skip their work while
	 * it is null.
	 */
	private ProgressBar m_progressBar = null;
	/**
	 * Captured in onCreateView and used for the clipboard service on newer API levels.
	 */
	private Activity m_activity = null;

	public enum Pref {
		UserLogout,
		DBReset,
		PlaceIdChanged
	}

	/**
	 * Runs before onCreateView, so the callback manager, counter and handler exist before any
	 * preference listener can use them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_callbackManager = CallbackManager.Factory.create();
		// Passes the saved state to the login manager so it can restore the session.
		LoginManager.getInstance().getSession(getActivity(), savedInstanceState);
		m_aiCopyRightClickCount = new AtomicInteger(1);

		m_handler = new Handler(getActivity().getMainLooper());
	}

	/**
	 * Gives the host activity the same callback manager that onActivityResult forwards to.
	 */
	public CallbackManager getCallbackManager() {
		return m_callbackManager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_preference_pg, container, false);

		m_progressBar = (ProgressBar) view.findViewById(R.id.pbSlitteActivity);
		// Tints the indeterminate spinner with the app's wait-cursor color.
		m_progressBar.getIndeterminateDrawable().setColorFilter(ColorManager.getINSTANCE().getWaitcursor(), PorterDuff.Mode.SRC_ATOP);

		m_activity = getActivity();

		// The hierarchy is built on every view creation, so each visible preference and its
		// listeners are created anew.
		setPreferenceScreen(createPreferenceHierarchy());

		return view;
	}

	/**
	 * Undoes the registrations made in onResume; a failure to unregister is only printed, and the
	 * foreground flag is still cleared afterwards.
	 */
	@Override
	public void onPause() {
		Logger.enter();

		super.onPause();
		try {
			EventBus.getInstance().unregister(this);
			EventBus.getNotificationInstance().unregister(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		SlitteApp.setIsActivityInForground(false);
	}

	/**
	 * Registers this fragment on both the main and the notification event bus and marks the app as
	 * in the foreground, paired with onPause.
	 */
	@Override
	public void onResume() {
		Logger.enter();

		super.onResume();

		EventBus.getInstance().register(this);
		EventBus.getNotificationInstance().register(this);

		SlitteApp.setIsActivityInForground(true);
	}

	@Override
	public void onStart() {
		Logger.enter();
		super.onStart();
	}

	@Override
	public void onDestroy() {
		Logger.enter();
		super.onDestroy();
	}

	/**
	 * Forwards every result to the Facebook callback manager so a login started from this screen
	 * can finish; the superclass method is not called.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.enter();
		m_callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Logger.enter();
		super.onSaveInstanceState(outState);
	}

	/**
	 * Posts the work to the progress bar's message queue, so it runs on the UI thread whichever
	 * thread calls it.
	 */
	public void showProgressBar() {
		if (m_progressBar != null)
			m_progressBar.post(new Runnable() {
				@Override
				public void run() {
					Animation anim = AnimationUtils.loadAnimation(SlitteApp.getAppContext(), android.R.anim.fade_in);

					// Made visible first and then given the fade-in animation.
					m_progressBar.setVisibility(View.VISIBLE);
					m_progressBar.setAnimation(anim);
				}
			});
	}

	/**
	 * Also posted to the view's queue; it does nothing before the layout is inflated.
	 */
	public void hideProgressBar() {
		if (m_progressBar != null)
			m_progressBar.post(new Runnable() {
				@Override
				public void run() {
					// Fades out only when the bar is currently visible, so hiding an already
					// hidden bar runs no animation.
					if (m_progressBar.getVisibility() == View.VISIBLE) {
						Animation anim = AnimationUtils.loadAnimation(SlitteApp.getAppContext(), android.R.anim.fade_out);

						m_progressBar.setAnimation(anim);
					}

					// Set to GONE in every case, so the bar also takes up no layout space.
					m_progressBar.setVisibility(View.GONE);
				}
			});
	}

	/** initilaise all PrefrenceView Elements for Settings */
    @SuppressWarnings("deprecation")
	private PreferenceScreen createPreferenceHierarchy() {
        // Adds up to three categories to the root: an audio-stream group, the general settings
        // group and an about group, with each optional entry added only when its condition holds
        // at build time.
        Logger.enter();

        PreferenceScreen root;

        root = getPreferenceManager().createPreferenceScreen(getActivity());

        // Category Audiostream
        if (!TextUtils.isEmpty(SettingsManager.getINSTANCE().getStreamURL())) {
            final PreferenceCategory prefCataudiostream = new PreferenceCategory(
                    getActivity());

            prefCataudiostream.setTitle(SlitteApp.getAppContext().getString(
                    R.string.title_ipradio));

            root.addPreference(prefCataudiostream);

            CheckBoxPreference checkAutoStart = new CheckBoxPreference(
                    getActivity());
            checkAutoStart.setTitle(SlitteApp.getAppContext().getString(
                    R.string.title_autostart));
            checkAutoStart.setSummary(SlitteApp.getAppContext().getString(
                    R.string.play_on_start));
            // Because each checkbox has a key, the preference framework stores its checked state
            // under that key without further code.
            checkAutoStart.setKey("PREF_AUDIO_PLAY_ON_START");
            prefCataudiostream.addPreference(checkAutoStart);

            CheckBoxPreference checkPlayBackground = new CheckBoxPreference(
                    getActivity());
            checkPlayBackground.setTitle(SlitteApp.getAppContext().getString(
                    R.string.title_play_on_background));
            checkPlayBackground.setSummary(SlitteApp.getAppContext().getString(
                    R.string.play_on_background));
            checkPlayBackground
                    .setKey("PREF_AUDIO_PLAY_IN_BACKGROUND");
            prefCataudiostream.addPreference(checkPlayBackground);

            CheckBoxPreference checkPlayOnlyOverWifi = new CheckBoxPreference(
                    getActivity());
            checkPlayOnlyOverWifi.setTitle(SlitteApp.getAppContext().getString(
                    R.string.title_only_on_wifi));
            checkPlayOnlyOverWifi.setSummary(SlitteApp.getAppContext().getString(
                    R.string.radiostream_only_on_wifi));
            checkPlayOnlyOverWifi.setKey("PREF_AUDIO_ONLY_ON_WIFI");
            prefCataudiostream.addPreference(checkPlayOnlyOverWifi);
        }

        // Category Settings
        final PreferenceCategory prefCat = new PreferenceCategory(getActivity());
        prefCat.setTitle(getString(R.string.settings));
        root.addPreference(prefCat);

        // Kept in a field, though its only behavior is to launch the push settings activity.
        m_prefPush = new Preference(getActivity());
        m_prefPush.setTitle(R.string.c2dm_name);
        m_prefPush.setSummary(R.string.push_summery);
        m_prefPush.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(),
                        NewPushPreferenceActivity.class);

                startActivity(intent);
                return true;
            }
        });
        prefCat.addPreference(m_prefPush);

        AppModeSettings appModeSettings = SlitteApp.getAppModeSettings();

        // The login entry shows only when Facebook connect is non-zero in the settings and the app
        // mode does not deactivate login.
        if (SettingsManager.getINSTANCE().getFacebookConnect() != 0 && !appModeSettings.isDeactivateLogin()) {
            m_prefLogin = new Preference(getActivity());
            m_prefLogin.setTitle(R.string.SettingsPrefTitle);
            m_prefLogin.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The dialog lists three choices whose positions 0, 1 and 2 match the cases in
                    // the switch below.
                    final CharSequence[] items = {getString(R.string.facebook_connect), getString(R.string.STR_Chayns_Login), getString(R.string.STR_SETTINGS_CONNECT_NO_LOGIN)};

                    // The preselected item reflects the current state: a Facebook login selects 0,
                    // any other login selects 1, and no login selects 2.
                    int selected = 2;
                    if (LoginManager.getInstance().isFBLoggedIn()) {
                        selected = 0;
                    } else if (LoginManager.getInstance().isLoggedIn()) {
                        selected = 1;
                    }

                    DialogManager.showRadioButtonDialog(getActivity(), items,
                            selected, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    switch (which) {
                                        case 0:
                                            //Check if not facebook user or if facebook connect isnt enabled for the app
                                            if (!LoginManager.getInstance().isLoggedIn()
                                                    || !LoginManager.getInstance().isFBLoggedIn()) {
                                                // Starts a Facebook login unless the user is already
                                                // both logged in and logged in through Facebook.
                                                LoginManager.getInstance().login(getActivity(), false, LoginTypes.FACEBOOK);
                                            }
                                            break;
                                        case 1:
                                            // Logs in with the other account type when the user is
                                            // logged out or is currently logged in through
                                            // Facebook; an existing non-Facebook login is left as
                                            // it is.
                                            if (!LoginManager.getInstance().isLoggedIn()
                                                    || LoginManager.getInstance().isFBLoggedIn()) {
                                                LoginManager.getInstance().login(getActivity(), false, LoginTypes.TOBIT);
                                            }

                                            break;
                                        case 2:
                                            // Choosing no login logs out only when a session
                                            // exists; being already logged out does nothing.
                                            if (LoginManager.getInstance().isLoggedIn()) {
                                                LoginManager.getInstance().logout(false);
                                            }
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            });

                    return true;
                }
            });

            prefCat.addPreference(m_prefLogin);
        }

        // Both the ticker animation and the WebView debugging options need at least API level 11.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            //To ensure that the pref TICKER_IMAGE_ANIMATION is configured
            if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_TICKER_IMAGE_ANIMATION_ENABLED", false)) {
                // Writes true only when the key is missing, so the checkbox first appears checked
                // while an earlier user choice is kept.
                if (!Preferences.exists(SlitteApp.getAppContext(), "PREF_TICKER_IMAGE_ANIMATION")) {
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_TICKER_IMAGE_ANIMATION", true);
                }

                CheckBoxPreference checkgTickerImageAnimation = new CheckBoxPreference(
                        getActivity());
                checkgTickerImageAnimation.setTitle(SlitteApp.getAppContext().getString(
                        R.string.ticker_image_animation));
                checkgTickerImageAnimation.setSummary(SlitteApp.getAppContext().getString(
                        R.string.ticker_image_animation_summary));
                checkgTickerImageAnimation
                        .setKey("PREF_TICKER_IMAGE_ANIMATION");

                prefCat.addPreference(checkgTickerImageAnimation);
            }

            // WebView debugging needs at least API level 19, and the app must also allow it.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && SlitteApp.canWebViewDebugging()) {
                CheckBoxPreference checkgWebVieDebugging = new CheckBoxPreference(
                        getActivity());
                checkgWebVieDebugging.setTitle(SlitteApp.getAppContext().getString(
                        R.string.webview_debugging));
                checkgWebVieDebugging
                        .setKey("PREF_WEBVIEW_DEBUGGING");

                prefCat.addPreference(checkgWebVieDebugging);

                // The platform toggles and stores the checkbox value before calling this listener,
                // so the posted event goes out after the new value is saved.
                checkgWebVieDebugging.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        EventBus.getInstance().post(new OnWebViewDebuggingChanged());
                        // Returning false lets the preference's remaining click handling run after
                        // the listener.
                        return false;
                    }
                });
            }
        }

        // getIdentifier returns 0 when no raw resource named "appstart" is bundled, so the
        // start-sound option appears only when there is a sound to play.
        if (SlitteApp.getAppContext().getResources().getIdentifier("appstart", "raw", SlitteApp.getAppContext().getPackageName()) != 0) {
            m_cbpAppStartAudio = new CheckBoxPreference(getActivity());
            m_cbpAppStartAudio.setTitle(SlitteApp.getAppContext().getString(
                    R.string.app_start_audio_enabled));
            m_cbpAppStartAudio
                    .setKey("PREF_APP_START_SOUND_ENABLED");
            m_cbpAppStartAudio.setDefaultValue(true);

            prefCat.addPreference(m_cbpAppStartAudio);
        }

        CheckBoxPreference enableBLEpref = new CheckBoxPreference(getActivity());
        enableBLEpref.setTitle(SlitteApp.getAppContext().getString(
                R.string.title_enable_bluetooth));
        enableBLEpref.setSummary(SlitteApp.getAppContext().getString(
                R.string.summery_enable_bluetooth));
        enableBLEpref.setKey("PREF_ENABLE_BLUETOOTH");
        // Counts as enabled until the user first changes it.
        enableBLEpref.setDefaultValue(true);
        enableBLEpref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {

                // Beacon handling needs API level 18, the first with Bluetooth Low Energy support;
                // on older devices the click does nothing.
                if (android.os.Build.VERSION.SDK_INT >= 18) {
                    // The choice depends on whether stored beacons exist, not on the new checkbox
                    // value: with beacons the handler starts, without them it stops.
                    if (DBBeaconManager.getInstance().hasBeacons()) {
                        BeaconHandler.getInstance().start(getActivity());
                    } else {
                        BeaconHandler.getInstance().stop();
                    }

                }
                return false;
            }
        });
        prefCat.addPreference(enableBLEpref);


        Preference pref;
        pref = new Preference(getActivity());
        pref.setTitle(R.string.db_reset);
        pref.setSummary(R.string.db_reset_summary);
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Nothing is deleted until the user confirms in this dialog.
                final ChaynsAlertDialog alertDialog = new ChaynsAlertDialog(getActivity());
                alertDialog.setColorManager(ColorManager.getINSTANCE());
                alertDialog.setMessage(SlitteApp.getAppContext().getString(R.string.sure_to_delete_all));
                // The negative button has an empty handler, so answering no leaves all data
                // unchanged.
                alertDialog.setNegativeButton(SlitteApp.getAppContext().getString(R.string.no), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                alertDialog.setPositiveButton(SlitteApp.getAppContext().getString(R.string.yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Antwort ja

                        databaseAndConfigReset();

                        // The splash screen starts in a new, cleared task, so none of the old
                        // activities stay on the back stack.
                        Intent intent = new Intent(getActivity(), SlitteSplashScreenActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        getActivity().finish();

                        // Ends the current process right after the restart is requested, so no
                        // in-memory state of this process carries over into the restarted app.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });

                alertDialog.show();
                return true;
            }
        });

        prefCat.addPreference(pref);

        PreferenceCategory prefCatAbout = new PreferenceCategory(getActivity());
        // The title joins two string resources with a single space.
        prefCatAbout.setTitle(getResources().getString(R.string.settings_about) + " " + getResources().getString(R.string.location_name));

        root.addPreference(prefCatAbout);

        pref = new Preference(getActivity());
        pref.setTitle(SlitteApp.getAppContext().getString(R.string.title_opensourcelicence));
        pref.setSummary(SlitteApp.getAppContext().getString(R.string.details_to_opensource_projects));
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(getActivity(), OpenSourceInfoActivity.class);
                startActivity(i);
                return true;
            }
        });
        prefCatAbout.addPreference(pref);

        pref = new Preference(getActivity());
        pref.setTitle(SlitteApp.getAppContext().getString(R.string.title_build_version));

        // The version string resource is a format pattern that receives the installed version
        // name.
        pref.setSummary(String.format(SlitteApp.getAppContext().getString(R.string.version), StaticMethods.getVersionName(getActivity())));
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Each tap counts up; the third tap within the reset window builds the dialog.
                m_iBuildVersionClickCount++;
                // Example: taps at 0 s, 2 s and 4 s each cancel the pending reset, so the count
                // reaches 3 and the dialog opens; taps at 0 s and 4 s let the reset at 3 s run, so
                // the second tap only counts 1.
                if (m_iBuildVersionClickCount >= 3) {
                    // The text uses <br> as its line separator, since it is shown as dialog text
                    // and copied to the clipboard.
                    String strDialogText = "";

                    strDialogText += "Android ID: " + DeviceIdentifier.getDeviceIdentifier(SlitteApp.getAppContext());
                    String strC2DMRegistrationId = StaticMethods
                            .getC2DMRegistrationIDFromPrefs(SlitteApp.getAppContext());
                    // The push registration line is left out when no ID is stored.
                    if (strC2DMRegistrationId != null) {
                        strDialogText += "<br>Push Registration ID: "
                                + strC2DMRegistrationId;
                    }
                    strDialogText += "<br>DB Version: 51";
                    strDialogText += "<br>FB SDK Version: "
                            + FacebookSdk.getSdkVersion();
                    strDialogText += "<br>SiteID: " + SlitteApp.getSiteID();
                    strDialogText += "<br>TobitUserID: "
                            + LoginManager.getInstance().getTobitUserID();
                    strDialogText += "<br>PersonID: "
                            + Preferences.getPreference(
                            SlitteApp.getAppContext(),
                            "PREF_ACCOUNT_PRIVATE_PERSONID",
                            "");
                    strDialogText += "<br>Systemversion: "
                            + android.os.Build.VERSION.RELEASE;
                    strDialogText += "<br>Build Version: "
                            + String.valueOf(StaticMethods
                            .getVersionCode(SlitteApp
                                    .getAppContext()));

                    // Any exception from the package manager is only printed, and the installer
                    // stays null.
                    String installerID = null;
                    try {
						installerID = getActivity().getPackageManager().getInstallerPackageName(SlitteApp.getAppContext().getPackageName());
					} catch (Exception e) {
						e.printStackTrace();
					}
                    // A missing installer is shown as the fixed German text instead of null.
                    strDialogText += "<br>Installer Source: " + (installerID == null ? "nicht gesetzt" : installerID);

                    DialogManager.showOkDialog(getActivity(), strDialogText,
                            null, true);

                    // Newer devices use the content ClipboardManager with a plain-text ClipData;
                    // older ones fall back to the deprecated text ClipboardManager.
                    if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) m_activity
                                .getSystemService(Activity.CLIPBOARD_SERVICE);
                        android.content.ClipData clip = android.content.ClipData
                                .newPlainText(null, strDialogText);

                        clipboard.setPrimaryClip(clip);
                    } else {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity()
                                .getSystemService(Activity.CLIPBOARD_SERVICE);
                        clipboard.setText(strDialogText);
                    }

                    // Cleared after the dialog, so showing it again needs three more taps.
                    m_iBuildVersionClickCount = 0;
                }

                // Cancels any reset that is still pending, so the 3 second window counts from the
                // latest tap.
                if (m_resetTask != null) {
                    m_handler.removeCallbacks(m_resetTask);
                    m_resetTask = null;
                }

                m_resetTask = new ResetClickCount();

                // If no further tap comes within 3000 ms, ResetClickCount sets the counter back to
                // 0.
                m_handler.postDelayed(m_resetTask, 3000);
                return true;
            }
        });
        prefCatAbout.addPreference(pref);
        pref = new Preference(getActivity());
        pref.setTitle("Copyright");

        Time tTempTime = new Time();
        tTempTime.setToNow();
        tTempTime.normalize(true);
        pref.setSummary(SlitteApp.getAppContext().getString(R.string.STR_PREF_COPYRIGHT_SUMMARY, tTempTime.year));
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The message shows when the value read before incrementing is a multiple of 100;
                // since counting starts at 1, that is the 100th tap, then the 200th, and so on.
                if (m_aiCopyRightClickCount.getAndIncrement() % 100 == 0) {
                    NotificationManager.getInstace().showCrouton(getActivity(), "(╯°□°）╯︵ ┻━┻", Style.ALERT);
                }
                return true;
            }
        });

        prefCatAbout.addPreference(pref);

        return root;
    }

	/**
	 * Wipes local state in an order the restart depends on: it stops data transfer, records the
	 * reset, deletes the database, files, accounts and stored settings, clears the cached
	 * managers, and finally asks the data service for fresh settings and tabs.
	 */
	private void databaseAndConfigReset() {
		Logger.enter();

		// Stops running data transfers through the event bus before the database and files they
		// could write to are deleted.
		EventBus.getInstance().post(new OnStopDataTransferEvent());

		// The reset is logged as a warning and saved before any data is removed.
		LoggingManager.getINSTANCE().log(
				new Builders.EventBuilder("DBRESET", "USER", LogLevel.WARNING));
		LoggingManager.getINSTANCE().save();

		// datenbank löschen
		DBGeneralManager.getInstance().deleteDatabase();

		// fileimages loeschen
		FileManager.deleteDirectory(FileManager.getAppPath(SlitteApp.getAppContext()));

		// Accounts are cleared after the app file directory is deleted.
		AccountManager.getInstance().clearAccounts();

		// Configreste
		Preferences.removePreference(SlitteApp.getAppContext(), "first_start");
		// Each key is removed one by one, so stored values not named in this list survive the
		// reset.
		Preferences.removePreference(SlitteApp.getAppContext(),
				"PREFERENCES_FIRST_TICKER_LOAD");
		Preferences.removePreference(SlitteApp.getAppContext(),
				"PREFERENCES_LAST_CHECKIN_TIMESTAMP");
		Preferences.removePreference(SlitteApp.getAppContext(),
				"PREF_APP_START_SOUND_ENABLED");
		Preferences.removePreference(SlitteApp.getAppContext(),
				"PREF_APP_START_COUNT");
		Preferences.removePreference(SlitteApp.getAppContext(),
				"PREFERENCES_LAST_CHECKIN_DIALOG_SHOW");
		Preferences.removePreference(SlitteApp.getAppContext(),
				"PREF_ACCOUNT_TAPP_WAS_VISIBLE");
		Preferences.removePreference(SlitteApp.getAppContext(), "PREF_SETTINGS");
		Preferences.removePreference(SlitteApp.getAppContext(),
				"PREF_BEACON_TIMESTAMP");
		Preferences.removePreference(SlitteApp.getAppContext(),
				SubTappManager.PREF_SUB_TAPPS);

		Preferences.removePreference(SlitteApp.getAppContext(), "PREF_APP_CACHE");
		Preferences.removePreference(SlitteApp.getAppContext(),
				"PREF_SETTINGS_DEVICE");
		Preferences.removePreference(SlitteApp.getAppContext(),
				"PREF_SETTINGS_LOCATION");
		Preferences.removePreference(SlitteApp.getAppContext(),
				"PREF_SETTINGS_PUSH");
		Preferences.removePreference(SlitteApp.getAppContext(),
				"PREF_SETTINGS_PUSH_SAVED");
		Preferences.removePreference(SlitteApp.getAppContext(), "PREF_WEBVIEW_RESOURCES");
		Preferences.removePreference(SlitteApp.getAppContext(),
				"PREF_SETTINGS_APP_MODE");
		Preferences.removePreference(SlitteApp.getAppContext(),
				"PREF_SAVED_TAPPS");
		Preferences.removePreference(SlitteApp.getAppContext(),
				"PREF_ALBUMS_TIMESTAMP");
		Preferences.removePreference(SlitteApp.getAppContext(),
				"PREF_RSS_TAPPS_TIMESTAMPS");
		Preferences.removePreference(SlitteApp.getAppContext(), "PREF_COLOR_TEST");
		Preferences.removePreference(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST");

		Preferences.removePreference(SlitteApp.getAppContext(),
				"PREFERENCES_SECOND_LAYER_PICTURE_TIMESTAMP");
		Preferences.removePreference(SlitteApp.getAppContext(),
				"PREFERENCES_TITLE_VIDEO_TIMESTAMP");

		Preferences.removePreference(SlitteApp.getAppContext(),
				"background_picture_timestamp");
		// A file that cannot be deleted is only logged, and the reset goes on.
		if (!FileManager.deleteFile(FileManager.getImagePath(SlitteApp.getAppContext(),
				FileManager.eImageTypes.BackgroundImage, "background_image.png"))) {
			Logger.e("BackgroundPicture konnte nicht geloescht werden!");
		}

		Preferences.removePreference(SlitteApp.getAppContext(),
				"splashscreen_picture_timestamp");
		if (!FileManager.deleteFile(FileManager.getImagePath(SlitteApp.getAppContext(),
				FileManager.eImageTypes.SplashscreenImage, "splashscreen_image.png"))) {
			Logger.e("SplashscreenPicture konnte nicht geloescht werden!");
		}

		Preferences.removePreference(SlitteApp.getAppContext(),
				"PREF_SAVED_TAPPS");
		// Facebook state and the login session are cleared before the singletons below are reset.
		NewFacebookManager.getINSTANCE().clearInstance();
		LoginManager.getInstance().getTobitSession().logout();

		Preferences.removePreference(SlitteApp.getAppContext(),
				"PREFERENCES_SPLASHSCREEN_PICTURE_BRANDING_TIMESTAMP");
		if (!FileManager.deleteFile(FileManager.getImagePath(SlitteApp.getAppContext(),
				FileManager.eImageTypes.SplashscreenBranding, "splashscreen_branding_image.png"))) {
			Logger.e("SplashscreenPicture konnte nicht geloescht werden!");
		}

		// Clears the cached manager instances, so the next access builds them from the now empty
		// storage.
		AppCacheManager.getINSTANCE().clearInstance();
		DBAlbumsManager.getInstance().clearInstance();
		DBGeneralManager.getInstance().clearInstance();
		DBNewsManager.getInstance().clearInstance();
		TabManager.getINSTANCE().clearInstance();
		DBTapp2UacGroupsManager.getInstance().clearInstance();
		DBBeaconManager.getInstance().clearInstance();
		DBBeaconHistoryManager.getInstance().clearInstance();
		DBTapp2UacGroupsManager.getInstance().clearInstance();
		SQLDatabaseNew.getInstance().clearInstance();
		BaseNavigationManager.getINSTANCE().clearINSTANCE();
		ResourceManager.getINSTANCE().clearINSTANCE();
		ColorManager.clearInstance();
		SlitteApp.setAppFromBackground(false);

		// After the session is cleared, the tab manager is fetched again so an instance exists
		// before the data requests are sent.
		LoginManager.getInstance().clearTobitSession();
		TabManager.getINSTANCE();


		// Settings are requested before tabs; both requests go to the data service through the
		// application context.
		SlitteApp.getAppContext().startService(
				SlitteDataService.DataIntentFactory
						.createDataRequestIntent(Globals.eDataTypes.Settings));
		SlitteApp.getAppContext().startService(
				SlitteDataService.DataIntentFactory
						.createDataRequestIntent(Globals.eDataTypes.Tabs));
	}

	/**
	 * Scheduled through the main-looper handler, so it sets the tap counter to 0 on the same
	 * thread that counts the taps.
	 */
	private class ResetClickCount implements Runnable {
		@Override
		public void run() {
			Logger.enter();

			m_iBuildVersionClickCount = 0;
		}
	}

}
