/*
 * Hosts the app's main screen: a drawer shell that lists tapps in an expandable side menu, shows
 * the selected one through BaseNavigationManager, and routes lifecycle, event-bus, NFC,
 * audio-stream, push and activity-result traffic to the right fragment or service. onCreate builds
 * the layout for the navigation and layout mode, wires the drawer, header and footer, registers
 * two broadcast receivers and selects the first tapp; onResume registers with both EventBus
 * instances and reads the launch intent. Tapp selection goes through onSelectTabEvent, which
 * resolves the target against m_tlaListedTabs in the background and then hands it to the
 * navigation manager after a delay. m_activityPaused gates this flow: selections and menu rebuilds
 * that arrive while paused are parked in m_outStandingTappSelectEvent and m_tappsChanged and
 * replayed in onPostResume.
 */
package com.Renrivo.android.slitte;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareUltralight;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.widget.ExpandableListView;
import android.widget.IconTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Renrivo.android.C2DMLibrary.C2DMBaseReceiver.eC2DMRegStati;
import com.Renrivo.android.C2DMLibrary.C2DMessaging;
import com.Renrivo.android.account.api.models.Account;
import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.chayns.api.models.User;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.helpers.ClientVersionChecker;
import com.Renrivo.android.helpers.ClientVersionChecker.eVersionCheckStati;
import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.log.sdk.Builders;
import com.Renrivo.android.log.sdk.LogLevel;
import com.Renrivo.android.nfc.NFCReader;
import com.Renrivo.android.sdk.login.tobit.UACGroupIDs;
import com.Renrivo.android.slitte.Globals.eRequestCodes;
import com.Renrivo.android.slitte.Globals.eUserModes;
import com.Renrivo.android.slitte.adapters.TappListAdapter;
import com.Renrivo.android.slitte.adapters.TappListAdapter.TappChooseResult;
import com.Renrivo.android.slitte.broadcast.NetworkStateChangedBroadcastReceiver;
import com.Renrivo.android.slitte.data.NewImageLoader;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.data.model.ChaynsIDAreaData;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnAccountDataLoaded;
import com.Renrivo.android.slitte.events.OnActionbarLogoChanged;
import com.Renrivo.android.slitte.events.OnAudioStreamStatusChangedEvent;
import com.Renrivo.android.slitte.events.OnBluetoothEnabledCallback;
import com.Renrivo.android.slitte.events.OnCheckedInEvent;
import com.Renrivo.android.slitte.events.OnFileChooserEvent;
import com.Renrivo.android.slitte.events.OnGoogleApiClientConnectionFailed;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.events.OnNFCReceivedFromSystemIntentEvent;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.events.OnSaveWebButtonMethodEvent;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.events.OnShowPlayPauseButton;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.events.OnSubTappChanged;
import com.Renrivo.android.slitte.events.OnTakeASelfie;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.events.OnWebViewDebuggingChanged;
import com.Renrivo.android.slitte.fragments.New.PhotosTapp;
import com.Renrivo.android.slitte.fragments.New.RSSTapp;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.ActionBarWebButtonManager;
import com.Renrivo.android.slitte.manager.AppCacheManager;
import com.Renrivo.android.slitte.manager.BeaconHandler;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.HockeyAppManager;
import com.Renrivo.android.slitte.manager.LoggingManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.NFCManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.manager.UserManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.network.data.ResponseStatus;
import com.Renrivo.android.slitte.network.events.OnChaynsIDAreaUpdateEvent;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.network.events.OnUserImageChanged;
import com.Renrivo.android.slitte.service.AppStartAudioService;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.service.NFCRecognitionCheckService;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.analytics.AnalyticsHelper;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.call.ChaynsAudioFactory;
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.facebook.login.widget.ProfilePictureView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Style;

import hotchemi.android.rate.AppRate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker,
											BaseNavigationManager.OnPageChanged,
											BaseListFragment.OnTappScroll,
											BaseFragmentActivity.IActivityResult,
                                            TappListAdapter.IActivityInfo
{

	/**
	 * Action checked in onResume: with it, the intent data is read as a URI whose authority must
	 * be selectTapp and whose query names the tapp to show.
	 */
	public final static String INTENT_ACTION_CHAYNS_PROTOCOL="INTENT_ACTION_CHAYNS_PROTOCOL";
	/**
	 * Bundle key for the ordinal of m_userMode; onSaveInstanceState writes it and onCreate maps it
	 * back through eUserModes.values(), so reordering that enum changes what a restored ordinal
	 * means.
	 */
	private static String BUNDLE_INSTANCE_STATE_USERMODE="BUNDLE_INSTANCE_STATE_USERMODE";
    /**
     * Request code matched in onActivityResult; when that result arrives and Bluetooth is on, the
     * beacon handler is started again.
     */
    public static int INTENT_BLUETOOTH_ACTIVATED = 15;

	// widget
	private ExpandableListView m_lvLeftMenu=null;   // the ListView in the navigation drawer

	// objects
	private ActionBarDrawerToggle m_DrawerToggle;// the ActionBarToggle for the navigation drawer
	/**
	 * Drawer adapter that also serves as group and child click listener and as the lookup table
	 * for resolving tapps by id, internal name, show name or position. onTabsChangedEvent swaps in
	 * a new instance, and the anonymous tasks read this field when they run, so they see the
	 * latest list.
	 */
	private TappListAdapter m_tlaListedTabs=null;
	private DrawerLayout m_DrawerLayout;	// the layout that hosts the activity

	// vars
	private boolean m_bHasClickedBack=false;		// true if the user has clicked the back button to exit the app
	private Toast m_toast=null;	// a toast to inform the user, to click again to exit the app, if clicked once
	private SlitteBroadcastReceiver m_slitteBroadcastReceiver=null;	// listens to incoming broadcasts from c2dmreceiver
	private NetworkStateChangedBroadcastReceiver m_networkChangeBroadCast=null;
	private MenuItem m_miWebButton=null;	// the web button inside the actionbar
	private MenuItem m_miPlayStream=null;	// the play stream button inside the actionbar
	private MenuItem m_miCreateShortcut=null;	// the shortcut button inside the actionbar
	private Handler m_handler=null;	// the handler to execute post delayed runnables
	private ValueCallback<Uri> m_uploadMessage=null;	// message container for file upload callback
	private Uri m_uploadImageUri=null; // URI of camera image, if user take a photo with the cam
	/**
	 * Values 0 to 2 count selfie events; 3 marks the screenshot run as started, after which the
	 * selfie timer and both 30-second fallback timers do nothing.
	 */
	private int m_takeASelfieEventFired=0; // counts the onTakeASelfie events for taking the product screenshots
	/**
	 * Activity-wide wait indicator, tinted in onCreate and faded in or out through showProgressBar
	 * and hideProgressBar.
	 */
	private ProgressBar m_pbSlitteActivity = null;
	/**
	 * Starts as User; restored from saved state in onCreate, set to Admin by toggleAdminMode and
	 * back to User by toggleUserMode and on logout.
	 */
	private  Globals.eUserModes m_userMode =  Globals.eUserModes.User;
	/**
	 * Navigation singleton, fetched in the constructor so it exists before onCreate; it owns the
	 * fragment container, the current fragment and the current tapp id used throughout this class.
	 */
	private BaseNavigationManager m_navigationManager;
	/**
	 * Looked up in the header the first time updateHeader runs with a logged-in user, then reused
	 * on later refreshes.
	 */
	private ProfilePictureView profilePictureView;
	/**
	 * Created in onCreate for the two layout modes of NORMAL navigation; onResume, onPause,
	 * onPageChanged and the scroll callbacks call it without a null check.
	 */
	private ActionBarManager m_actionBarManager;
	/**
	 * Inflated once and attached to the drawer list; later updateHeader and updateFooter calls
	 * only refresh their contents and click handlers.
	 */
	private View header, footer;
	private Toolbar toolbar;
	/**
	 * Tapp selection that arrived while the activity was paused; onPostResume replays it through
	 * onSelectTabEvent.
	 */
	private OnSelectTapEvent m_outStandingTappSelectEvent;
	/**
	 * True from onPause until the next onResume; onSelectTabEvent and onTabsChangedEvent check it
	 * so they defer their work instead of changing fragments and the drawer while paused.
	 */
	private boolean m_activityPaused;
	/**
	 * Records a tapp-list change that arrived while paused; onPostResume schedules the rebuild 500
	 * ms later and clears the flag.
	 */
	private boolean m_tappsChanged;
    private boolean m_permissionLocationDialogShowing;

    /**
     * Fetches the navigation singleton during construction, so every later callback, onCreate
     * included, can use m_navigationManager.
     */
    public SlitteActivity()
    {
		super();
		m_navigationManager=BaseNavigationManager.getINSTANCE();
	}
  
    /**
     * Builds the screen in a fixed order: content layout and action bar, navigation manager, login
     * session, drawer with header, footer and adapter, broadcast receivers, push registration and
     * version check, and finally the selection of the first tapp. Saved state carries only the
     * user mode; the tapp list comes from SlitteApp's first-start cache.
     */
    @Override
	protected void onCreate(Bundle _args)
    {
        // Marks the app as not coming from the background; onPause, onStop and exit set this flag
        // again.
        SlitteApp.setAppFromBackground(false);

		super.onCreate(_args);

		setActivityResultInterface(this);

        if (_args!=null)
		{
			// The stored ordinal indexes eUserModes.values() directly, e.g. a saved 1 restores
			// whichever constant is second in the enum.
			int tUserMode =_args.getInt(BUNDLE_INSTANCE_STATE_USERMODE);
			m_userMode=Globals.eUserModes.values()[tUserMode];
		}

		// Takes the preloaded first-start tapp groups and clears the cache, so that list is handed
		// over only once.
		ArrayList<TabGroup> alAllTabs = SlitteApp.getFirstStartTapps();
		SlitteApp.clearFirstStartTapps();

		m_tlaListedTabs = new TappListAdapter(this, alAllTabs);
						
		// get element layout and insert navigation manager
		switch (m_navigationManager.getNavigationMode())
		{
			// Only NORMAL navigation inflates a layout here, and only for the two layout modes
			// below; the code after the switch needs the content view and m_actionBarManager that
			// these branches set up.
			case NORMAL:
				switch (m_navigationManager.getLayoutMode())
				{
					case TITLE_IMAGE:
					{
						// The title-image layout gives the manager the whole action-bar container
						// and its background holder in addition to the toolbar and logo.
						setContentView(R.layout.activity_main_normal);

                        View rlActionBar = findViewById(R.id.rlActionBar);
                        View vActionBarBackgroundHolder = findViewById(R.id.vActionBarBackgroundHolder);
                        ImageView ivToolbarLogo = (ImageView)findViewById(R.id.ivToolbarLogo);
                        m_actionBarManager = new ActionBarManager(this, rlActionBar, (Toolbar)findViewById(R.id.tbMain), vActionBarBackgroundHolder, ivToolbarLogo);

                        break;
					}

					case WITHOUT_TITLE_IMAGE:
					{
						// The layout without title image passes only the toolbar, the logo and the
						// info area to the manager.
						setContentView(R.layout.activity_main_normal_without_title_image);
						ImageView ivToolbarLogo = (ImageView)findViewById(R.id.ivToolbarLogo);
                        View rlActionBarInfos = findViewById(R.id.rlActionBarInfos);

                        m_actionBarManager = new ActionBarManager(this, (Toolbar)findViewById(R.id.tbMain), ivToolbarLogo, rlActionBarInfos);
						break;
					}

					default:
						break;
				}
				break;
			default:
				break;
		}

        View view = findViewById(android.R.id.content);
		// Paints the content root with the configured tapp background color.
		view.setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());

		toolbar = (Toolbar) findViewById(R.id.tbMain);
		setSupportActionBar (toolbar);
		// Home is enabled as up so the toolbar shows its navigation button; the title text is
		// turned off.
		getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Runs after setContentView so rlFragmentContainer refers to a view of the inflated
        // layout; this activity is passed as the page-change listener, which is how onPageChanged
        // gets called.
        m_navigationManager.init(this, R.id.rlFragmentContainer, this);

        if (m_navigationManager.getLayoutMode() == BaseNavigationManager.LAYOUT_MODE.WITHOUT_TITLE_IMAGE)
        {
            // Only the layout without title image gets a raised action bar.
            getSupportActionBar().setElevation(10.0f);
        }

        if (m_actionBarManager != null)
        {
            m_actionBarManager.setLogo(getSupportActionBar());
        }

        // Passes the saved state to the login manager so it can pick up its session.
        LoginManager.getInstance().getSession(this, _args);

        m_pbSlitteActivity=(ProgressBar)findViewById(R.id.pbSlitteActivity);
            // Tints the spinner with the configured wait-cursor color; SRC_ATOP keeps the
            // spinner's shape and replaces its color.
            m_pbSlitteActivity.getIndeterminateDrawable().setColorFilter(ColorManager.getINSTANCE().getWaitcursor(), PorterDuff.Mode.SRC_ATOP);

		// Main-looper handler: runnables posted through it run on the UI thread even when they are
		// posted from background tasks and receivers, which several handlers in this class rely
		// on.
		m_handler=new Handler(getMainLooper());

        // The connect setting drives the session at start: 0 logs out (with false passed), 2
        // starts a login right away, and any other value leaves the session as it is.
        if(SettingsManager.getINSTANCE().getFacebookConnect() == 0)
        {
            LoginManager.getInstance().logout(false);
        }
        else if(SettingsManager.getINSTANCE().getFacebookConnect() == 2)
        {
            LoginManager.getInstance().login(SlitteActivity.this, true);
        }
		
		m_DrawerLayout=(DrawerLayout)findViewById(R.id.drawer_layout);

		// ActionBarToggle to control navigation drawer
		m_DrawerToggle = new ActionBarDrawerToggle(this, m_DrawerLayout, R.string.location_name, R.string.location_name)
		{
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				invalidateOptionsMenu();  // creates call to onPrepareOptionsMenu()
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu();  // creates call to onPrepareOptionsMenu()
			}
		};
        // With the indicator disabled the toggle draws no icon; the toolbar's own navigation icon
        // and listener below open the drawer instead.
        m_DrawerToggle.setDrawerIndicatorEnabled(false);

		m_DrawerLayout.addDrawerListener(m_DrawerToggle); // links the ActionBarToggle to the drawer layout

        // updateHeader later swaps this icon depending on whether the logged-in user has chayns-ID
        // area entries.
        toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                m_DrawerLayout.openDrawer(Gravity.START);
            }
        });

		m_lvLeftMenu=(ExpandableListView)findViewById(R.id.left_drawer);    // left drawer also known as navigation drawer
        m_lvLeftMenu.setBackgroundColor(ColorManager.getINSTANCE().getMenuFooterBackground());

        // Header and footer are added before setAdapter, which ListView requires on older platform
        // versions.
        updateHeader();

		updateFooter();

		m_lvLeftMenu.setAdapter(m_tlaListedTabs);
		
		m_lvLeftMenu.setGroupIndicator(null);
		
		// Groups of type DUMMY and groups flagged as initially opened are expanded, so their
		// children show without a tap; the other groups start collapsed.
		for (int i=0; i < m_tlaListedTabs.getGroupCount(); i++)
		{
			if( m_tlaListedTabs.getGroup(i).getType() == TabGroup.TYPE.DUMMY)
			{
				m_lvLeftMenu.expandGroup(i);
			}
            else
            {
                if(m_tlaListedTabs.getGroup(i).isInitiallyOpened())
                {
                    m_lvLeftMenu.expandGroup(i);
                }
            }
		}

		// The adapter handles both group and child clicks in the drawer.
		m_lvLeftMenu.setOnGroupClickListener(m_tlaListedTabs);
		// link ListView in navigation drawer with tapp list adapter
		m_lvLeftMenu.setOnChildClickListener(m_tlaListedTabs);
		
		// set background color for usage in listadapter
		m_lvLeftMenu.setDrawingCacheBackgroundColor(ColorManager.getINSTANCE().getColor(1.0f));
		
		// Both the overscroll mode and the selector below are applied only from API 11 on.
		if (Build.VERSION.SDK_INT >= 11)
		{
			// disable ListView's overscroll-effect
			m_lvLeftMenu.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}

		if (Build.VERSION.SDK_INT >= 11)
		{
            // selector color for list elements in navigation drawer
			m_lvLeftMenu.setSelector(new ColorDrawable(Color.parseColor("#555555")));
		}

        // init the broadcast receiver for listening to broadcasts from c2dmreceiver
        m_slitteBroadcastReceiver=new SlitteBroadcastReceiver();
		// Listens for the internal push broadcast; passing the C2D_MESSAGE permission as broadcast
		// permission limits senders to apps that hold it. The receiver is unregistered in
		// onDestroy.
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.Renrivo.android.slitte.broadcast_input_intent");
		registerReceiver(m_slitteBroadcastReceiver, filter, com.Renrivo.android.slitte.App.Manifest.permission.C2D_MESSAGE, null);  // register the broadcast receiver, for senders signed as the app

        // init the BroadCastReceiver to listen for connectivity changes
        m_networkChangeBroadCast=new NetworkStateChangedBroadcastReceiver();
		// Connectivity changes go to a separate receiver, which onDestroy unregisters as well.
		IntentFilter networkChangeStateFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(m_networkChangeBroadCast, networkChangeStateFilter);

        // init push by c2dm
        usePush();
          
        // check version 
        versionCheck();

		HockeyAppManager.checkForUpdates(this);

		// A restored Admin mode is applied again: toggleAdminMode(true) activates an inactive
		// administrator group, and the header is redrawn to match.
		if (m_userMode!=eUserModes.User)
		{
			switch (m_userMode)
			{
				case Admin:
					toggleAdminMode(true);
					break;

				default:
					break;
			}

            updateHeader();
		}
		
		// With auto-play enabled, handleAudioStream toggles the stream at creation: it starts it
		// when no stream plays and stops it otherwise.
		if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_ON_START", false))
		{
			handleAudioStream();
		}

        // Sub-tapp checking runs off the main thread; the true argument goes straight to the
        // manager.
        TaskExecutor.executeAsynchronous(new Runnable()
            {
                @Override
                public void run()
                {
                    SubTappManager.getINSTANCE().checkSubTapps(true);
                }
            });

        // Selects the tapp at position 0. m_activityPaused is still false at this point, so the
        // request goes straight into the asynchronous lookup of onSelectTabEvent.
        onSelectTabEvent(new OnSelectTapEvent(0, null, OnSelectTapEvent.TapEventType.POSITION, true));

        // Starts beacon handling; onActivityResult starts it again after Bluetooth has been
        // switched on.
        BeaconHandler.getInstance().start(this);
	}


    /**
     * Page-change callback from the navigation manager. It applies a pending screen orientation,
     * decides whether the title image shows, refreshes the web button for the new tapp id, shuts
     * down geolocation, Bluetooth and NFC use of the previous web view, and then wakes the new
     * fragment.
     */
    @Override
	public void onPageChanged(Fragment _current, Fragment _last, int currentTappId, int lastTappId)
	{
		Logger.enter();

        hideProgressBar();

        // -2 means no orientation request is pending; any other stored value is applied once and
        // then reset to -2.
        if (SlitteApp.getCurrentScreenOrientation()!= -2)
        {
            setRequestedOrientation(SlitteApp.getCurrentScreenOrientation());
            SlitteApp.setCurrentScreenOrientation(-2);
        }

		// The title image shows by default. A URL fragment whose web view is tagged with a Tab
		// follows that tab's hide flag; if the image is still shown, a Tab in the fragment
		// arguments with view mode NORMAL hides it. E.g. a tab with hideTitleImage false and view
		// mode NORMAL ends with no title image.
		boolean showTitleImage=true;

        if (_current instanceof NewURLFragment)
        {
            NewURLFragment urlFragment=((NewURLFragment)_current);

            if (urlFragment!=null && urlFragment.getWebView()!=null && urlFragment.getWebView().getTag()!=null && urlFragment.getWebView().getTag() instanceof Tab)
            {
                Tab tab=(Tab)urlFragment.getWebView().getTag();

                if (tab.isHideTitleImage()==false)
                {
                    showTitleImage=true;
                }
                else
                {
                    showTitleImage=false;
                }

            }
        }

        if (showTitleImage)
        {
            Tab tab = _current.getArguments().getParcelable("TAB_ARGS_PARCEL");
            if (tab != null)
            {
                if (tab.getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.NORMAL)
                {
                    showTitleImage = false;
                }
            }
        }

        toggleTitleImage(showTitleImage);

		// The web button is hidden first and shown again 200 ms later only when
		// ActionBarWebButtonManager has an entry for the new tapp id; the label goes into the
		// custom action view when there is one, otherwise into the menu item title.
		if (m_miWebButton!=null)
		{
			m_miWebButton.setVisible(false);
			if (ActionBarWebButtonManager.getInstance().getItem(currentTappId)!=null)
			{
				m_lvLeftMenu.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						m_miWebButton.setVisible(true);
					}
				}, 200);

				if (m_miWebButton.getActionView()!=null)
				{
					TextView t=(TextView)m_miWebButton.getActionView().findViewById(R.id.tvTitle);
					t.setText(ActionBarWebButtonManager.getInstance().getItem(currentTappId).strButtonText);
					t.invalidate();
				}
				else
				{
					m_miWebButton.setTitle(ActionBarWebButtonManager.getInstance().getItem(currentTappId).strButtonText);
				}
			}
		}

        // Shows the action bar for the new page, whatever scroll state the previous page left
        // behind.
        m_actionBarManager.showActionBar();

		// Shuts down what the previous web view had running: its JS hook is invoked, live
		// geolocation stops and its callback is dropped, the Bluetooth callback and scan are
		// removed, and an NFC-enabled view leads to OnNFCEvent(false), which reaches onNFCEvent
		// and disables foreground dispatch.
		if (_last instanceof NewURLFragment)
		{
			if (((NewURLFragment) _last).getWebView()!=null)
			{
				((NewURLFragment) _last).getWebView().invokeJSMethode();
                if (((NewURLFragment) _last).getWebView().isGPSScanning())
                {
                    ((NewURLFragment)_last).getWebView().stopLiveGeoLocation();
                    ((NewURLFragment)_last).getWebView().removeCallback(ChaynsWebViewCallback.GEO_LOCATION);
                }

                ((NewURLFragment)_last).getWebView().removeCallback(ChaynsWebViewCallback.BLUETOOTH);
                ((NewURLFragment)_last).getWebView().enableBluetoothScan(false);
                ((NewURLFragment)_last).getWebView().setBluetoothCallbackFunction(null);

                if (((NewURLFragment)_last).getWebView().isNFCEnabled())
                {
                    EventBus.getInstance().post(new OnNFCEvent(false));
                }
			}
		}

        // notify the current fragment, if it derives from BaseListFragment
        try
        {
            // Checks whether BaseListFragment is the grandparent class; the block below checks the
            // parent class, so fragments one or two levels below it both get onVisible. Exceptions
            // in either check are printed and ignored.
            Class tclass=_current.getClass().getSuperclass().getSuperclass();

            if (tclass.getName().equalsIgnoreCase(BaseListFragment.class.getName()))
            {
                ((BaseListFragment)_current).onVisible();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

		try
		{
			Class tclass=_current.getClass().getSuperclass();
			
			if (tclass.getName().equalsIgnoreCase(BaseListFragment.class.getName()))
			{
				((BaseListFragment)_current).onVisible();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

        // stop the bluetooth scan if it's running
        if (BluetoothManager.getInstance().isActive())
        {
            // A running Bluetooth scan is stopped on every page change.
            BluetoothManager.getInstance().stopScan();
        }

		// The new URL fragment is told it is visible; its web view reloads, resumes together with
		// its timers and then gets the onFocus JS hook.
		if (_current instanceof NewURLFragment)
		{
            ((NewURLFragment) _current).onVisible();
            if (((NewURLFragment) _current).getWebView() != null)
            {
                ((NewURLFragment) _current).getWebView().reload();
                ((NewURLFragment) _current).getWebView().onResume();
                ((NewURLFragment) _current).getWebView().resumeTimers();

                ((NewURLFragment) _current).getWebView().invokeJSMethode("onFocus");
            }
        }

        // RSS and photo tapps build their content when they are shown.
        if (_current instanceof RSSTapp)
        {
            ((RSSTapp)_current).initFragment();
        }

        if (_current instanceof PhotosTapp)
        {
            ((PhotosTapp)_current).initFragment();
        }
	}

    /**
     * Syncs the drawer toggle once onCreate has finished and the restored drawer state is known.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        m_DrawerToggle.syncState();
    }
    
	/**
	 * Called from onAttachedToWindow. After 2 s it requests all data from SlitteDataService while
	 * the "first_start" preference is still true and then clears it, so this full request is made
	 * once until that preference is reset. On product devices it also schedules the automatic
	 * screenshot run.
	 */
	private void scheduleUpdate()
	{
        Logger.enter();

		m_handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// The preference is read inside the runnable, i.e. 2 s after the window was
				// attached, not at scheduling time.
				if (Preferences.getPreference(SlitteApp.getAppContext(), "first_start", true))
				{
					startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.All));
					Preferences.setPreference(SlitteApp.getAppContext(), "first_start", false);
				}
			}
		}, 2000);
		

		if (SlitteApp.isProductDevice())
		{
			if (SlitteApp.isEmulator())
			{
				m_handler.postDelayed(new Runnable()
				{					
					@Override
					public void run()
					{
						LoginManager.getInstance().openTobitSession(null, "tester@qa.example", "PASSWORD_PLACEHOLDER");		
					}
				}, 1000);
				
				Process root=null;
				
				try
				{
					root=Runtime.getRuntime().exec("su");
					
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (root!=null)
					{
						root.destroy();
					}
				}
			}
			
			// 30-second fallback: when fewer than two selfie events arrived, the counter jumps to
			// 3 and the screenshots start; the 3 keeps the selfie timer and the timer from
			// prepareProductSettings from starting a second run.
			m_handler.postDelayed(new Runnable()
			{
				
				@Override
				public void run()
				{
					
					if (m_takeASelfieEventFired<2)
					{
						m_takeASelfieEventFired=3;
						
						takeScreenshots();
						
					}
				}
			}, 30000);
			
		}
	}

	/**
	 * Window attachment starts the delayed data request and, on product devices, the screenshot
	 * timers.
	 */
	@Override
	public void onAttachedToWindow()
	{
        Logger.enter();

		super.onAttachedToWindow();
		scheduleUpdate();
    }

	/**
	 * Resumes what pauses with the activity: connects the Google API client when Play services
	 * report SUCCESS, stores the last location if permitted, cancels a fixed notification,
	 * registers on both event buses, marks the app as in foreground, may show the rate dialog, and
	 * finally reads the current intent to pick a tapp. Intents that were acted on are cleared with
	 * setIntent(null) so the next resume does not repeat them.
	 */
	@Override
	protected void onResume()
    {
        Logger.enter();

		super.onResume();

        int playServiceStatusCode=GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        if(playServiceStatusCode== ConnectionResult.SUCCESS)
        {
            SlitteApp.getGoogleApiClient().connect();
        }

        // The last known location is saved only when location permission is granted.
        if (PermissionManager.PERMISSIONS.LOCATION.hasPermission())
        {
            GPSManager.getINSTANCE().saveLastKnwownLocation();
        }

		try
		{
			// Cancels notification id 6515; a failure is logged and resume continues.
			NotificationManager nm= (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE); 
            nm.cancel(6515);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
            Logger.e(ex.getMessage());
		}

		try
		{
            // onRestart also registers on the main bus just before this runs; errors are caught
            // and logged so resume continues.
            EventBus.getInstance().register(this);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
            Logger.e(ex.getMessage());
		}

        // The notification bus is registered here and unregistered in onPause, so crouton
        // notifications are handled only while in the foreground; the main bus stays registered
        // until onDestroy.
        EventBus.getNotificationInstance().register(this);


		
		if (!SlitteApp.isActivityInForground())
		{
			
		}

		SlitteApp.setIsActivityInForground(true);
        m_activityPaused=false;

		// The flag is set by onWentToBackground after a real background trip; only store installs
		// get AppRate, configured to prompt once the app has been launched 3 times, with no
		// minimum number of install days.
		if(SlitteApp.showRateDialog())
		{
			SlitteApp.setShowRateDialog(false);
			if (SlitteApp.isInstalledFromPlayStore())
			{
				AppRate.with(this)
				.setInstallDays(0)
				.setLaunchTimes(3)
				.setTitle(getString(R.string.STR_RATE_DIALOG_TITLE, (getString(R.string.location_name))))
				.setMessage(R.string.STR_RATE_DIALOG_CONTENT)
				.setDialogStyle((Build.VERSION.SDK_INT> Build.VERSION_CODES.KITKAT)?R.style.RateDialogStyle:0)
				.monitor();
				AppRate.showRateDialogIfMeetsConditions(this);
			}
		}

        // Recomputes the stream button visibility, e.g. after wifi was lost while the activity was
        // paused.
        checkAudioButtonState();
        m_actionBarManager.onResume();

		try
		{
            m_navigationManager.onResume();
            // On KitKat and later, users in UAC group 1, the same group isAdmin checks, trigger
            // OnWebViewDebuggingChanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && SlitteApp.isInUACGroup(1))
                EventBus.getInstance().post(new OnWebViewDebuggingChanged());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
            Logger.e(ex.getMessage());
		}

        HockeyAppManager.checkForCrashes(this);

        String tmpTappName;
        
		// A tapp id passed in PREF_LAST_SELECTED_TAPP is selected directly; removing the extra
		// keeps later resumes from selecting it again.
		if ( getIntent() != null && getIntent().hasExtra("PREF_LAST_SELECTED_TAPP"))
		{
            final int tappId=getIntent().getIntExtra("PREF_LAST_SELECTED_TAPP", 0);
			getIntent().removeExtra("PREF_LAST_SELECTED_TAPP");
            onSelectTabEvent(new OnSelectTapEvent(tappId, null, OnSelectTapEvent.TapEventType.TAPPID, false));
		}

		// Launched from a notification: a type containing "rss-" selects by internal name with
		// every "rss-" removed, e.g. "rss-news" becomes "news"; type ShowTapp selects by the
		// tappname as an id when it parses to a positive number, otherwise by that name as given.
		// Both selections are posted through the bus after 200 ms.
		if (getIntent()!=null && getIntent().getAction()!=null && getIntent().getAction().equals("com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION"))
		{
            if ((getIntent().hasExtra("id") == true && getIntent().hasExtra("type") == true ) )
            {
                tmpTappName = getIntent().getStringExtra("type");

                if (tmpTappName != null && tmpTappName.contains("rss-"))
                {
                    final String tmpTappName2 = tmpTappName.replace("rss-", "");

                    // The runnable uses the captured name, so the intent can be cleared right away
                    // instead of when the post runs.
                    m_handler.postDelayed(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            EventBus.getInstance().post(new OnSelectTapEvent(tmpTappName2, null, OnSelectTapEvent.TapEventType.NAME));
                        }
                    }, 200);

                    // remove the intent extras, can't do this with the eventbus cause there are runnables
                    setIntent(null);
                }
            }
            else if (getIntent().hasExtra("type")==true)
            {
                final String type=getIntent().getStringExtra("type");

                if (type!=null && type.equalsIgnoreCase("ShowTapp"))
                {
                    final String tapp=getIntent().getStringExtra("tappname");

                    int tappId=-1;
                    try
                    {
                        // A non-numeric tappname leaves tappId at -1 and leads to selection by
                        // name; a missing tappname selects nothing and keeps the intent.
                        tappId=Integer.parseInt(tapp);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    if (tapp!=null)
                    {
                        if (tappId>0)
                        {
                            final int fTappID=tappId;

                            m_handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    EventBus.getInstance().post(new OnSelectTapEvent(fTappID, null, OnSelectTapEvent.TapEventType.TAPPID, false));
                                }
                            }, 200);
                        }
                        else
                        {
                            m_handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    EventBus.getInstance().post(new OnSelectTapEvent(tapp, null));
                                }
                            }, 200);
                        }
                        setIntent(null);
                    }
                }
            }
		}
		else if (getIntent()!=null && getIntent().getAction()!=null && (NfcAdapter.ACTION_TECH_DISCOVERED.equals(getIntent().getAction()) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(getIntent().getAction()) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())))
		{
            // NFC launch intents are handed to onNFCReceivedFromService after 200 ms; the runnable
            // reads getIntent() when it runs, not when it was posted.
            m_handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
				{
                    // post the event again
                    onNFCReceivedFromService(new OnNFCReceivedFromSystemIntentEvent(getIntent()));
				}
			}, 200);
		}
        else if (getIntent()!=null && getIntent().getAction()!=null && getIntent().getAction().equals("com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI"))
        {
            String param;
            // Beacon notification: an action code above 0 selects the tapp given by the param
            // string and clears the intent.
            if (getIntent().getIntExtra("INTENT_EXTRA_BEACON_NOTI_ACTION", 0) > 0)
            {
                param=getIntent().getStringExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM");

                onSelectTabEvent(new OnSelectTapEvent(param, null));
                setIntent(null);
            }
        }
		else if (getIntent()!=null && getIntent().getAction()!=null && getIntent().getAction().equals(INTENT_ACTION_CHAYNS_PROTOCOL))
		{
			Uri data=getIntent().getData();
			
			if (data!=null)
			{
				String server=data.getAuthority();
				
				if (server!=null && server.equalsIgnoreCase("selectTapp"))
				{
					String queryParam=null;

                    if (data.getQueryParameter("query")!=null)
					{
						queryParam=data.getQueryParameter("query");
					}
				    
					if (data.getQueryParameter("InternalName")!=null)
					{
						String internalName=data.getQueryParameter("InternalName");
						
						onSelectTabEvent(new OnSelectTapEvent(internalName, queryParam, OnSelectTapEvent.TapEventType.NAME));
						setIntent(null);
						
					}
                    else if (data.getQueryParameter("ShowName")!=null)
                    {
                        String showName=data.getQueryParameter("ShowName");

                        onSelectTabEvent(new OnSelectTapEvent(showName, queryParam, OnSelectTapEvent.TapEventType.TEXT));
                        setIntent(null);

                    }
					else if (data.getQueryParameter("TappID")!=null)
					{
						String strTappID=data.getQueryParameter("TappID");
						int tappId=-1;
						
						try
						{
							tappId=Integer.parseInt(strTappID);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
						
						// A TappID that is not a positive integer selects nothing and leaves the
						// intent in place.
						if (tappId>0)
                        {
                            onSelectTabEvent(new OnSelectTapEvent(tappId, queryParam, OnSelectTapEvent.TapEventType.TAPPID, false));
							setIntent(null);
						}
					}
					else if (data.getQueryParameter("Position")!=null)
					{
                        String position=data.getQueryParameter("Position");

                        onSelectTabEvent(new OnSelectTapEvent(position, queryParam, OnSelectTapEvent.TapEventType.POSITION));
                        setIntent(null);
					}
				}
			}
		}
	}

	/**
	 * Starts the login manager's tracker; onDestroy stops it.
	 */
	@Override
	protected void onStart()
    {
        Logger.enter();

		super.onStart();
		LoginManager.getInstance().registerTracker();
	}
	
	/**
	 * Shows the Play services resolution dialog for the reported error only while in foreground;
	 * 913 is the request code passed for it, and a null dialog means there is nothing to show.
	 */
	@Subscribe
	public void onGoogleApiClientConnectionFailed(OnGoogleApiClientConnectionFailed _event)
    {
		if (_event!=null && SlitteApp.isActivityInForground())
		{
			// Google Play services can resolve some errors it detects.
		    // If the error has a resolution, try sending an Intent to
		    // start a Google Play services activity that can resolve
		    // error.
		    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(_event.getErrorCode(), this, 913);
		    
		    if (dialog!=null)
		    {
		    	dialog.show();
		    }
		}
	}

    /**
     * Redraws the action-bar logo whenever another component reports a logo change.
     */
    @Subscribe
    public void onActionbarLogoChanged(OnActionbarLogoChanged _event)
    {
        if (m_actionBarManager != null)
        {
            m_actionBarManager.setLogo(getSupportActionBar());
        }
    }

	/**
	 * Coming back from stopped: registers again on the main bus, informs the navigation manager,
	 * and when onWentToBackground flagged a real background trip renews the web token unless the
	 * splash screen already loaded fresh data. Both flags are reset so the renewal runs once per
	 * trip.
	 */
	@Override
	protected void onRestart()
    {
        Logger.enter();

		super.onRestart();
		
		try
		{
            EventBus.getInstance().register(this);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
            Logger.e(ex.getMessage());
		}

		m_navigationManager.onRestart();

		if (SlitteApp.isReloadOnForground())
		{
			if (!SlitteApp.IsSplashscreenGetSlitteData())
			{
				LoginManager.getInstance().renewWebToken();
			}
			SlitteApp.setIsSplashscreenGetSlitteData(false);
			SlitteApp.setReloadOnForground(false);
		}
	}

	/**
	 * Counterpart of onResume: the notification bus is dropped, the app is marked as not in
	 * foreground, and m_activityPaused makes tapp selections and list rebuilds wait for
	 * onPostResume.
	 */
	@Override
	protected void onPause()
	{
        Logger.enter();

		super.onPause();

        m_actionBarManager.onPause();
		
		try
		{
			EventBus.getNotificationInstance().unregister(this);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		
		SlitteApp.setIsActivityInForground(false);
        m_activityPaused=true;
		SlitteApp.setAppFromBackground(true);
	}

    /**
     * After the action bar manager adapts to the new configuration, the current URL or list
     * fragment recalculates its view for the new size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Logger.enter();
        super.onConfigurationChanged(newConfig);

        m_actionBarManager.onConfigurationChanged();

        Fragment fragment=m_navigationManager.getCurrentFragment();

        if (fragment instanceof NewURLFragment)
        {
            ((NewURLFragment)fragment).recalculateView();
        }
        else if (fragment instanceof BaseListFragment)
        {
            ((BaseListFragment)fragment).recalculateView();
        }
    }

    /**
     * Called from onStop. Off the main thread it checks whether this package's process still runs
     * at IMPORTANCE_FOREGROUND; if not, the reload, rate-dialog and splash-data flags are set for
     * onRestart and onResume. A stop while the process stays in foreground leaves the flags alone,
     * and a null process list returns without changes.
     */
    private void onWentToBackground()
    {
        Logger.enter();

        m_navigationManager.onBackground();

		TaskExecutor.executeAsyncTask(new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
                Logger.enter();

				ActivityManager am=(ActivityManager)getSystemService(ACTIVITY_SERVICE);
				List<ActivityManager.RunningAppProcessInfo> procInfos=am.getRunningAppProcesses();
				String strPackageName;
                boolean bForeground=false;

				if (procInfos!=null)
				{
					strPackageName=getPackageName();

					for (ActivityManager.RunningAppProcessInfo appProcess : procInfos)
					{
						if (appProcess.importance==ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(strPackageName))
						{
							bForeground=true;
							Logger.e("App in Foreground");
							break;
						}
					}
				}
				else
				{
					Logger.e("App Killed");
					return null;
				}
				
				if (!bForeground)
				{
					SlitteApp.setReloadOnForground(true);
					SlitteApp.setShowRateDialog(true);
					SlitteApp.setIsSplashscreenGetSlitteData(false);
				}

				return null;
			}
		}, new Void[0]);
    }

	/**
	 * Flushes the logging manager, then decides about audio off the main thread: with the process
	 * still in foreground nothing more happens; otherwise the stream is stopped unless background
	 * play is allowed, and AppStartAudioService is stopped.
	 */
	@Override
	protected void onStop()
    {
        Logger.enter();

		super.onStop();
        onWentToBackground();

		m_navigationManager.onStop();

        LoggingManager.getINSTANCE().forceSend();

		// With a null process list the stream is stopped only when one is playing; with a list,
		// the stop intent is sent without checking isPlayStream.
		TaskExecutor.executeAsyncTask(new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
                Logger.enter();
				Intent intentstop=new Intent(SlitteActivity.this, AudioStreamService.class);		
				intentstop.setAction("com.Renrivo.android.slitte.STOP_STREAM");

				ActivityManager am=(ActivityManager)getSystemService(ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> procInfos=am.getRunningAppProcesses();
                String strPackageName;
				boolean bForeground=false;

                if (procInfos!=null)
                {
                    strPackageName=getPackageName();

                    for (ActivityManager.RunningAppProcessInfo appProcess : procInfos)
                    {
                        if (appProcess.importance==ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(strPackageName))
                        {
                            bForeground=true;
                            break;
                        }
                    }

                    if (bForeground)
                    {
                        // App is in Foreground
                        return null;
                    }

                    if (!Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_IN_BACKGROUND", false))
                    {
                        startService(intentstop);
                    }
                }
				else
				{
					if (!Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_IN_BACKGROUND", false))
			        {
			        	if (SlitteApp.isPlayStream())
			        	{
			                startService(intentstop);
			        	}
			        }
				}

                stopService(new Intent(SlitteApp.getAppContext(), AppStartAudioService.class));

				return null;
			}
		}, new Void[0]);
		
		SlitteApp.setAppFromBackground(true);
	}

	/**
	 * Tears down in order: the welcome notification is cancelled, super and the navigation manager
	 * are destroyed (each guarded), both receivers are unregistered in try blocks since
	 * unregisterReceiver throws for a receiver that is not registered, data transfer is stopped,
	 * the bus is left, a playing stream is stopped and tracking ends.
	 */
	@Override
	protected void onDestroy()
    {
        Logger.enter();

        SlitteApp.setAppFromBackground(false);

		SlitteApp.getGoogleApiClient().disconnect();

        NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);	// Get an instance of the notification manager

		notificationManager.cancel(com.Renrivo.android.slitte.manager.NotificationManager.NOTI_WELCOME);

		try
		{
			super.onDestroy();
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		
		try
		{
			m_navigationManager.onDestroy();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		if (m_slitteBroadcastReceiver!=null)
		{
            try
            {
                unregisterReceiver(m_slitteBroadcastReceiver);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
			
		}

        if (m_networkChangeBroadCast!=null)
		{
            try
            {
				unregisterReceiver(m_networkChangeBroadCast);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
		}
		
		// OnStopDataTransferEvent is posted while this activity is still registered; the
		// unregister follows.
		try
		{
			EventBus.getInstance().post(new OnStopDataTransferEvent());
			EventBus.getInstance().unregister(this);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
            Logger.e(ex.getMessage());
		}

        if (SlitteApp.isPlayStream())
		{
			Intent intentstop=new Intent(this,AudioStreamService.class);		
			intentstop.setAction("com.Renrivo.android.slitte.STOP_STREAM");
        	startService(intentstop);
		}

		LoginManager.getInstance().stopTracking();
	}
	
	/**
	 * Routes results by request code. The internal-URL branch is not exclusive: its result also
	 * runs through the else branch below. A pending file chooser callback is answered once, with
	 * the picked result for FILECHOOSER_RESULTCODE and with null for any other code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger.enter();

		super.onActivityResult(requestCode, resultCode, data);

        Fragment f;

		if (requestCode==ChaynsUIActionFactory.INTERNAL_URL_CLOSE_RESULT)
		{
			if (data!=null)
			{
				Bundle b=data.getExtras();
				
				// The closing page's BUNDLE_RESULT_OBJECT string goes to the current web view, if
				// the current page is a URL fragment with one.
				String object=b.getString("BUNDLE_RESULT_OBJECT");
				
				f=m_navigationManager.getCurrentFragment();
				
				if (f!=null && f instanceof NewURLFragment && ((NewURLFragment) f).getWebView()!=null)
				{
					((NewURLFragment) f).getWebView().closeInternalFired(object);
				}
			}
		}

		if(requestCode==ChaynsWebView.FILECHOOSER_RESULTCODE)
		{
			if(null == m_uploadMessage)
				return;
			// Without result data, as after a camera capture into m_uploadImageUri, the stored
			// camera URI is returned; any result other than RESULT_OK reports null, which the web
			// view takes as a cancelled pick.
			Uri result=data == null ? m_uploadImageUri : data.getData();
			
			if (resultCode != RESULT_OK)
			{
				result=null;
			}
			
			m_uploadMessage.onReceiveValue(result);
			m_uploadMessage=null;
		}
		else
		{
			// An unrelated result still answers a leftover upload callback with null, since a
			// WebView file chooser waits for onReceiveValue before it can open again.
			if(null != m_uploadMessage)
	        {
	        	m_uploadMessage.onReceiveValue(null);
				m_uploadMessage=null;
	        }
			
			// Beacons start again only if Bluetooth is actually on after the enable request.
			if (requestCode==INTENT_BLUETOOTH_ACTIVATED)
			{
                if (SlitteApp.isBluetoothOn() == true)
                {
                    BeaconHandler.getInstance().start(this);
                }
			}

            // forward the onActivityResult to the EventBus
            if (requestCode==ChaynsWebView.INTENT_ACTION_BLUETOOTH_ENABLE)
            {
                // Web views waiting for Bluetooth enablement hear about it through the bus.
                EventBus.getInstance().post(new OnBluetoothEnabledCallback());
            }

			// Camera captures go to the navigation manager together with the result data.
			if (requestCode == CameraActivity.REQUEST_IMAGE_CAPTURE)
            {
                m_navigationManager.onActivityResult(data);
            }
			
			// Speech results go to the current web view: the recognizer's candidate list on
			// RESULT_OK with data, null otherwise.
			if (requestCode==ChaynsAudioFactory.INTENT_ACTIVITY_RESULT_SPEECH2TEXT)
			{
				ArrayList<String> voiceResult;
				
				f=m_navigationManager.getCurrentFragment();
				
				if (resultCode==RESULT_OK && data!=null)
				{
					voiceResult=data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

					if (f!=null && f instanceof NewURLFragment && ((NewURLFragment) f).getWebView()!=null)
				    {
                        ((NewURLFragment) f).getWebView().fireSpeechToTextCallback(voiceResult);
				    }
				}
				else
				{
					if (f!=null && f instanceof NewURLFragment && ((NewURLFragment) f).getWebView()!=null)
				    {
                        ((NewURLFragment) f).getWebView().fireSpeechToTextCallback(null);
				    }
				}
			}

		}

	}

	/**
	 * Only the user mode is saved here, as an ordinal; onCreate reads it back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
    {
        Logger.enter();

		Logger.e("OnSaveInstanceState");

        outState.putInt(BUNDLE_INSTANCE_STATE_USERMODE, m_userMode.ordinal());
		
		super.onSaveInstanceState(outState);
	}

	/**
	 * Same 30-second screenshot fallback as in scheduleUpdate, started from onCreateOptionsMenu;
	 * whichever timer fires first sets the counter to 3 and the other then does nothing.
	 */
	private void prepareProductSettings()
	{
        Logger.enter();

		if (SlitteApp.isProductDevice())
		{
			m_handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (m_takeASelfieEventFired<2)
					{
						m_takeASelfieEventFired=3;
						takeScreenshots();
						
					}
				}
			}, 30000);
			
		}
	}
	
	/**
	 * Menu
	 * 
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
    {
        // Builds the menu: the three items are cached for later updates, the web and play buttons
        // start hidden, and the shortcut item shows only in User mode. On API 11 and later custom
        // action views forward their clicks to onOptionsItemSelected with the matching item, so
        // both paths share one handler. The play icon then reflects SlitteApp.isPlayStream().
        Logger.enter();

		prepareProductSettings();
		
		getMenuInflater().inflate(R.menu.menu_main, menu);
		
		m_miWebButton=menu.findItem(R.id.menu_item_web_button);
		m_miPlayStream=menu.findItem(R.id.menu_slitte_play_audio);
        m_miCreateShortcut=menu.findItem(R.id.menu_item_create_shortcut);

		m_miPlayStream.setVisible(false);
		m_miWebButton.setVisible(false);

        m_miCreateShortcut.setVisible(m_userMode == Globals.eUserModes.User);

		if (Build.VERSION.SDK_INT>=11)
		{
			View mWebButton=LayoutInflater.from(SlitteApp.getAppContext()).inflate(R.layout.item_menu_webbutton, null);
            mWebButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
                {
					onOptionsItemSelected(m_miWebButton);
				}
			});

			m_miWebButton.setActionView(mWebButton);

			View mPlayStream=LayoutInflater.from(SlitteApp.getAppContext()).inflate(R.layout.item_menu_playstream, null);
			mPlayStream.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onOptionsItemSelected(m_miPlayStream);
				}
			});
			
			m_miPlayStream.setActionView(mPlayStream);
		
		}

		// The play button shows when a stream URL is configured or a playback-control URL is
		// stored; checkAudioButtonState runs next and hides it again when the settings stream URL
		// is empty or wifi-only playback applies without wifi.
		if (!TextUtils.isEmpty(SettingsManager.getINSTANCE().getStreamURL()) || Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL",null)!=null)
        {
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", true);
            m_miPlayStream.setVisible(true);
        }

        checkAudioButtonState();
			
		
		if (SlitteApp.isPlayStream())
        {
        	if (m_miPlayStream.getActionView()!=null)
        	{
        		Logger.e("PlayStream Button!");
    			ImageView icon=(ImageView)m_miPlayStream.getActionView().findViewById(R.id.ivPlayButton);
    	        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_stop_stream));
    	        icon.setVisibility(View.VISIBLE);
    	        ProgressBar waitcursor=(ProgressBar)m_miPlayStream.getActionView().findViewById(R.id.pgWaitCursor);
    	        waitcursor.setVisibility(View.GONE);
    	        m_miPlayStream.getActionView().invalidate();
        	}
        	else
        	{
        		Logger.e("PlayStream Button!No Custom View");
        		m_miPlayStream.setIcon(R.drawable.ic_action_stop_stream);
        	}
        }
	    else
	    {
	    	if (m_miPlayStream.getActionView()!=null)
        	{
	    		Logger.e("PlayStream Button!");
    			ImageView icon=(ImageView)m_miPlayStream.getActionView().findViewById(R.id.ivPlayButton);
    	        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_play_stream));
    	        icon.setVisibility(View.VISIBLE);
    	        ProgressBar waitcursor=(ProgressBar)m_miPlayStream.getActionView().findViewById(R.id.pgWaitCursor);
    	        waitcursor.setVisibility(View.GONE);
    	        m_miPlayStream.getActionView().invalidate();
        	}
        	else
        	{
        		Logger.e("PlayStream Button!No Custom View");
        		m_miPlayStream.setIcon(R.drawable.ic_action_play_stream);
        	}
	    }
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Menu
	 * 
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
        Logger.enter();
        Logger.e("Item ID: " +item.getItemId());

        // The drawer toggle gets the first chance at every item.
        if (m_DrawerToggle.onOptionsItemSelected(item))
		{
			return super.onOptionsItemSelected(item);
 		}

        if (item.getItemId() == R.id.menu_slitte_play_audio)
        {
            // When playback is about to start, the icon is swapped for the wait cursor;
            // onAudioStreamStatusChange swaps it back once the service reports a state.
            if (SlitteApp.isPlayStream() == false)
            {
                if (m_miPlayStream.getActionView() != null)
                {
                    Logger.e("PlayStream Button!");
                    ImageView icon = (ImageView) m_miPlayStream.getActionView().findViewById(R.id.ivPlayButton);
                    icon.setVisibility(View.GONE);
                    ProgressBar waitcursor = (ProgressBar) m_miPlayStream.getActionView().findViewById(R.id.pgWaitCursor);
                    waitcursor.setVisibility(View.VISIBLE);
                }
            }

            handleAudioStream();
            
        }

        else if (item.getItemId()== R.id.menu_item_web_button)
		{
            // The web button acts for the current tapp: the JS method registered for its id is
            // run.
            TappChooseResult result = m_tlaListedTabs.getTappByTappId(m_navigationManager.getCurrentTappId());

			if (result!=null && result.getTapp()!=null)
			{
				ActionBarWebButtonManager.getInstance().getItem(result.getTapp().getTappID()).loadJSMethod();
			}
		}
        else if (item.getItemId()== R.id.menu_item_create_shortcut)
        {
            // Creates a launcher shortcut through the navigation manager.
            m_navigationManager.createShortcut();
        }

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Album ids and names share one string: digits only means a numeric id, e.g. "42" loads album
	 * 42, while "Summer 2" is looked up by name. An album that is not found opens nothing.
	 */
	@Subscribe
	public void selectAlbumEvent(OnSelectAlbumEvent _event)
    {
        Logger.enter();

		String strAlbum=_event.getSelectedAlbum();
		Intent showAlbumIntent=new Intent(this,PhotoAlbumImagesActivity.class);
        Album album;

		if (strAlbum.matches("\\d+"))
		{
			album=DBAlbumsManager.getInstance().getAlbum(Long.parseLong(strAlbum));
		}
		else
		{
			album=DBAlbumsManager.getInstance().getAlbum(strAlbum);
		}
		
		if (album!=null)
        {
			showAlbumIntent.putExtra("INTENT_EXTRA_ALBUM_DATA", album);
			startActivity(showAlbumIntent);
        }
	}
	

    /**
     * Central tapp selection. While paused the event is parked for onPostResume. Otherwise the
     * lookup runs in the background against the current adapter, and onPostExecute hands the
     * result to the navigation manager and the drawer 500 ms later, checking the pause flag once
     * more before touching them.
     */
    @Subscribe
    public void onSelectTabEvent(final OnSelectTapEvent _event)
    {
        Logger.enter();

        if (m_activityPaused)
        {
            m_outStandingTappSelectEvent = _event;
        }
        else
        {
            m_outStandingTappSelectEvent = null;
            TaskExecutor.executeAsyncTask(new AsyncTask<Void, Void, TappChooseResult>()
                {
                    @Override
                    protected TappChooseResult doInBackground(Void... params)
                    {
                        TappChooseResult result = null;

                        // A null event or a null type finds nothing, and the default selection
                        // below is skipped too.
                        if (_event != null && _event.getType() != null)
                        {
                            switch (_event.getType())
                            {
                                case NAME:
                                    result = m_tlaListedTabs.getTappByName(_event.getName());
                                    break;
                                case TEXT:
                                    result = m_tlaListedTabs.getTappByShowName(_event.getText());
                                    break;
                                case TAPPID:
                                    result = m_tlaListedTabs.getTappByTappId(_event.getTappID());
                                    break;
                                case POSITION:
                                    result = m_tlaListedTabs.getTappByPosition(_event.getPosition(), _event.isOnlyNormalTapp());
                                    break;
                                // UNKNOWN tries tapp id, internal name, show name and position in
                                // that order and stops at the first hit.
                                case UNKNOWN:

                                    // check all
                                    result = m_tlaListedTabs.getTappByTappId(_event.getTappID());

                                    if (result == null)
                                    {
                                        result = m_tlaListedTabs.getTappByName(_event.getName());
                                    }

                                    if (result == null)
                                    {
                                        result = m_tlaListedTabs.getTappByShowName(_event.getText());
                                    }

                                    if (result == null)
                                    {
                                        result = m_tlaListedTabs.getTappByPosition(_event.getPosition(), true);
                                    }
                                break;
                                default:
                                    break;
                            }

                            // When nothing is found, the first tapp is used unless the event
                            // forbids a default, e.g. a NAME event with an outdated name lands on
                            // position 0.
                            if (result == null && !_event.isNoDefaultSelect())
                            {
                                result = m_tlaListedTabs.getTappByPosition(0, true);
                            }

                            if (result != null)
                            {
                                // The chosen tapp is logged as a screen view and sent to analytics
                                // before deciding how it is shown.
                                LoggingManager.getINSTANCE().log(new Builders.ScreenBuilder(result.getTapp().getText(), LogLevel.INFORMATION));

                                AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendView(result.getTapp().getText());

                                // Exclusive tapps and sub-tapps open their own screens; returning
                                // null leaves drawer and navigation state unchanged.
                                if (result.getTapp().getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE)
                                {
                                    m_navigationManager.startExclusiveView(SlitteActivity.this, result.getTapp());
                                    return null;
                                }
                                else
                                {
                                    if (result.getTapp() instanceof SubTapp)
                                    {
                                        Intent intent = new Intent(SlitteActivity.this, WebActivity.class);
                                        intent.putExtra("INTENT_EXTRA_TAPP", result.getTapp());
                                        startActivity(intent);

                                        return null;
                                    }

                                    return result;
                                }
                            }
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(final TappChooseResult result)
                    {
                        if (result != null)
                        {
                            if (_event != null)
                            {
                                // The drawer closes at once when the event asks for it, before the
                                // delayed selection.
                                if (_event.isMenuForceClose())
                                {
                                    m_DrawerLayout.closeDrawers();
                                }
                            }

                            // show menu
                            m_handler.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // The activity may have paused during the 500 ms wait;
                                        // then the event is parked again instead of being applied.
                                        if (m_activityPaused)
                                        {
                                            m_outStandingTappSelectEvent = _event;
                                        }
                                        else
                                        {
                                            m_navigationManager.selectTapp(result.getTapp(), _event.getParams());
                                            m_tlaListedTabs.selectTapp(result.getTapp());

                                            if (result.getTapp() != null)
                                            {
                                                // Expands the drawer group holding the selected tapp
                                                // so it is visible; the search stops at the first
                                                // child with the same tapp id.
                                                for (int i = 0; i < m_tlaListedTabs.getGroupCount(); i++)
                                                {
                                                    for (int y = 0; y < m_tlaListedTabs.getGroup(i).getChildren().size(); y++)
                                                    {
                                                        if (m_tlaListedTabs.getGroup(i).getChildren().get(y).getTappID() == result.getTapp().getTappID())
                                                        {
                                                            if (!m_lvLeftMenu.isGroupExpanded(i))
                                                            {
                                                                m_lvLeftMenu.expandGroup(i, true);
                                                            }

                                                            return;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }, 500);
                        }
                    }
                }, new Void[0]);

        }
    }
	
	/**
	 * Back closes an open drawer first, then lets the navigation manager step back, and only when
	 * it cannot goes to exit().
	 */
	@Override
	public void onBackPressed()
    {
        Logger.enter();

		if (m_DrawerLayout!=null &&  m_DrawerLayout.isDrawerOpen(Gravity.LEFT))
		{
			m_DrawerLayout.closeDrawers();
		}
		else if (!m_navigationManager.onBackPressed()) // try to go back first
        {
			exit();
        }
	}
	
	
	/**
	 * Zeigt Toast auf Screen als Hinweis zum Beenden der App an, wenn Back-Button gedrückt wird.
	 * Wenn in kurzer Zeit erneut geklickt wird, App wird beendet.
	 * 
	 */
	private void exit()
	{
        // The toast is created on the first call and reused afterwards.
        Logger.enter();

		if (m_toast==null)
        {
            m_toast=Toast.makeText(this, R.string.exit_toast_text, Toast.LENGTH_SHORT);
        }
		
		// Second press within 2 s: the task moves to the back rather than finishing, data transfer
		// stops, and a playing stream is stopped with the "stop" URL extra.
		if (m_bHasClickedBack)
		{
			m_toast.cancel();
            EventBus.getInstance().post(new OnStopDataTransferEvent());
			moveTaskToBack(true);
			SlitteApp.setAppFromBackground(true);

			if (SlitteApp.isPlayStream())
			{
		    	Intent intentstop=new Intent(this,AudioStreamService.class);		
		    	intentstop.setAction("com.Renrivo.android.slitte.STOP_STREAM");
			    intentstop.putExtra("INTENT_EXTRA_STREAM_URL","stop");
				startService(intentstop);
			}
		}
		else
		{

			// First press: the toast is shown and the flag is armed; the runnable disarms it after
			// 2 s.
			m_toast.show();

			m_bHasClickedBack=true;
			m_handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
				{
                    Logger.enter();

					m_bHasClickedBack=false;
				}
			}, 2000);
		}
	}

    /**
     * Stores the check-in time first; checkPlacesCheckinVisibilty uses it to hold back the
     * check-in dialog until the next day's threshold. The server check-in runs off the main
     * thread; status code 8 with a non-empty message shows that message in a dialog, and account
     * data is reloaded after the call returns.
     */
    @Subscribe
	public void onCheckedInEvent(OnCheckedInEvent _event)
	{
		Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_TIMESTAMP", System.currentTimeMillis());

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				com.Renrivo.android.slitte.manager.NotificationManager.getInstace().showCrouton(SlitteActivity.this, SlitteApp.getAppContext().getString(R.string.checkin_succeed), Style.CONFIRM);
			}
		});

		TaskExecutor.executeAsynchronous(new Runnable()
		{
			@Override
			public void run()
			{
				SlitteDataConnector slitteDataConnector = new SlitteDataConnector();
				final ResponseStatus result = slitteDataConnector.checkInUser();

				if (result != null)
				{
					if (result.getStatusCode() == 8 && result.getStatusMessage() != null && !TextUtils.isEmpty(result.getStatusMessage()))
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								DialogManager.showOkDialog(SlitteActivity.this, result.getStatusMessage(), null, true);
							}
						});
					}
				}

				AccountManager.getInstance().loadAccountData();
			}
		});
	}

    /**
     * Shows the event's message as a crouton on the UI thread; the code here posts these events on
     * the notification bus, which this activity listens to only between onResume and onPause.
     */
    @Subscribe
    public void onShowNotification(final OnShowNotificationEvent _event)
    {
        Logger.enter();
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                com.Renrivo.android.slitte.manager.NotificationManager.getInstace().showCrouton(SlitteActivity.this, _event.getMessage());
            }

        });
    }

    /**
	 * Uses Push 
	 * 
	 */
	private void usePush()
    {
        // Registers for push unless the stored status is DONE or NO_PUSH; with nothing stored
        // FIRST_START is assumed, so a fresh install registers. onSlitteDataDownloadComplete later
        // stores DONE or C2DM_REG_TRY_AGAIN.
        Logger.enter();

		if (Build.VERSION.SDK_INT >= 8)
		{
			eC2DMRegStati eC2DMRegStatus;

			eC2DMRegStatus= StaticMethods.getC2DMStatusFromPrefs(SlitteApp.getAppContext(), eC2DMRegStati.FIRST_START);	// check preference
			
			Logger.d("Push Status: " +eC2DMRegStatus.name());

			if (eC2DMRegStatus!=eC2DMRegStati.DONE && eC2DMRegStatus!=eC2DMRegStati.NO_PUSH)
			{
				// push registration is allowed

                C2DMessaging.registerDeviceForC2DM(SlitteApp.getAppContext(), "C2DM_SENDER_ID_PLACEHOLDER", PreferenceManager.getDefaultSharedPreferences(SlitteApp.getAppContext()));
			}
		}
	}

    /**
     * A sub-tapp change rebuilds the drawer list through onTabsChangedEvent, with an event built
     * from true.
     */
    @Subscribe
    public void onSubTappChangedEvent(OnSubTappChanged _event)
    {
        onTabsChangedEvent(new OnTabsChangedEvent(true));
    }

    /**
     * Rebuilds the drawer from TabManager. While paused only m_tappsChanged is set. Otherwise
     * sub-tapps and cache are checked and the groups are loaded in the background; a missing or
     * empty list changes nothing. The rebuild keeps the current tapp, the expanded groups and the
     * scroll position, then selects a tapp again.
     */
    @Subscribe
	public void onTabsChangedEvent(OnTabsChangedEvent _event)
	{
        Logger.enter();

        if (m_activityPaused)
        {
            m_tappsChanged=true;
        }
        else
        {
            TaskExecutor.executeAsyncTask(new AsyncTask<Void, Void, ArrayList<TabGroup>>()
                {
                    @Override
                    protected ArrayList<TabGroup> doInBackground(Void... params)
                    {
                        ArrayList<TabGroup> alAllTabs;

                        SubTappManager.getINSTANCE().checkSubTapps();
                        AppCacheManager.getINSTANCE().checkCache();
                        alAllTabs = TabManager.getINSTANCE().getTabGroups();

                        if (alAllTabs == null || alAllTabs.size() == 0)
                        {
                            alAllTabs = null;
                        }

                        return alAllTabs;
                    }

                    @Override
                    protected void onPostExecute(final ArrayList<TabGroup> tabs)
                    {
                        // The pause flag is checked again, since the activity may have paused
                        // while the groups were loading.
                        if (!m_activityPaused && tabs != null && tabs.size() != 0)
                        {
                            TappChooseResult result = m_tlaListedTabs.getTappByTappId(m_navigationManager.getCurrentTappId());

                            Tab t;
                            if (result != null)
                            {
                                t = result.getTapp();
                            }
                            else
                            {
                                t = null;
                            }

                            // The current tapp's internal name is used for the reselection; when
                            // no current tapp resolves, the string "0" is used instead.
                            String strTabName = t != null ? t.getName() : "0";

                            // Expanded groups are remembered by group id, not by position, since
                            // the new list may order its groups differently.
                            ArrayList<Integer> openedGroups = new ArrayList<Integer>();

                            for (int i = 0; i < m_tlaListedTabs.getGroupCount(); i++)
                            {
                                if (m_lvLeftMenu.isGroupExpanded(i))
                                {
                                    openedGroups.add(m_tlaListedTabs.getGroup(i).getId());
                                }
                            }

                            m_navigationManager.update(tabs);

                            // The scroll position is read before the adapter swap and restored
                            // right after it.
                            int scrollposition = m_lvLeftMenu.getFirstVisiblePosition();

                            m_tlaListedTabs = new TappListAdapter(SlitteActivity.this, tabs);

                            m_lvLeftMenu.setAdapter(m_tlaListedTabs);
                            m_lvLeftMenu.setSelection(scrollposition);
                            m_lvLeftMenu.setOnGroupClickListener(m_tlaListedTabs);
                            m_lvLeftMenu.setOnChildClickListener(m_tlaListedTabs);

                            for (int i = 0; i < m_tlaListedTabs.getGroupCount(); i++)
                            {
                                if (m_tlaListedTabs.getGroup(i).isInitiallyOpened() || openedGroups.contains(m_tlaListedTabs.getGroup(i).getId()))
                                {
                                    m_lvLeftMenu.expandGroup(i);
                                }
                            }


                            // An Admin who is no longer in UAC group 1 after the update drops back
                            // to User mode.
                            if (m_userMode == eUserModes.Admin && SlitteApp.isInUACGroup(1) == false)
                            {
                                toggleUserMode();
                            }

                            // Left-menu-only changes select the same tapp again at once by UNKNOWN
                            // lookup; other changes wait 200 ms, hide the progress bar and select
                            // the event's tapp name or the previous one, opening the drawer 300 ms
                            // later when requested.
                            if (_event != null && _event.isOnlyLeftMenuChange())
                            {
                                onSelectTabEvent(new OnSelectTapEvent(strTabName, null, OnSelectTapEvent.TapEventType.UNKNOWN));
                            }
                            else
                            {
                                final String s = strTabName;

                                m_handler.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        hideProgressBar();

                                        if (!m_activityPaused)
                                        {
                                            onSelectTabEvent(new OnSelectTapEvent(_event != null && _event.getTappName() != null ? _event.getTappName() : s, null, _event != null && _event.forceCloseDrawer()));
                                        }
                                        if (_event != null && _event.forceShowDrawer())
                                        {
                                            m_DrawerLayout.postDelayed(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        m_DrawerLayout.openDrawer(Gravity.START);
                                                    }
                                                }, 300);
                                        }
                                    }
                                }, 200);
                            }
                        }
                    }
                }, new Void[0]);

		}
	}

    /**
     * Replays what was deferred while paused: the parked selection, and a list rebuild 500 ms
     * later with a null event. Then, in kiosk mode with a positive tapp id, that tapp opens in
     * KioskTappActivity with header injection off and its URL marked as not loaded; this check
     * runs on every resume.
     */
    @Override
    protected void onPostResume()
    {
        super.onPostResume();

        if (m_outStandingTappSelectEvent!=null)
        {
            onSelectTabEvent(m_outStandingTappSelectEvent);
        }

        if (m_tappsChanged)
        {
            m_handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    onTabsChangedEvent(null);
                }
            }, 500);
            m_tappsChanged = false;
        }

        AppModeSettings appModeSettings=SlitteApp.getAppModeSettings();

        if (appModeSettings.getTappId()>0 && appModeSettings.isEnabled())
        {
            Tab tapp=TabManager.getINSTANCE().getTapp(appModeSettings.getTappId());

            if (tapp!=null)
            {
                Intent intent=new Intent(this, KioskTappActivity.class);
                tapp.setInjectHeader(false);
                tapp.setUrlLoaded(false);
                intent.putExtra("INTENT_EXTRA_TAPP", tapp);
                startActivity(intent);
            }
        }
    }

    /**
     * After a download the audio button, header and footer are refreshed on the UI thread. For All
     * and PushRegistration data the push status becomes DONE on success and C2DM_REG_TRY_AGAIN on
     * failure, so usePush registers again on the next start. 200 ms later the check-in dialog is
     * offered while in foreground.
     */
    @Subscribe
	public void onSlitteDataDownloadComplete(OnUpdateCompleteEvent _event)
	{
        Logger.enter();

        runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    checkAudioButtonState();
                    updateHeader();
                    updateFooter();
                }
            });

		switch (_event.getDataType())
		{
			case All:
			case PushRegistration:
				if (_event.isSuccess())
				{
					StaticMethods.setC2DMStatusInPrefs(SlitteApp.getAppContext(), eC2DMRegStati.DONE);
				}
				else
				{
					StaticMethods.setC2DMStatusInPrefs(SlitteApp.getAppContext(), eC2DMRegStati.C2DM_REG_TRY_AGAIN);
				}
            break;

            default:
                break;

		}
			
		m_handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (SlitteApp.isActivityInForground())
				{
					showCheckinDialog();
				}
			}
		}, 200);
	}

    /**
     * Offers the check-in dialog at most once per daily period. The threshold is today at hour 6
     * with the current minutes and seconds, e.g. at 14:25:10 it is 06:25:10, so a dialog last
     * shown yesterday evening lies before it and may show again. User mode and a non-empty
     * check-in notice are also required; the timestamp is stored only when the dialog actually
     * shows.
     */
    private void showCheckinDialog()
    {
        long lTimeStamp=Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW",0L);

        Time tStamp=new Time();
        tStamp.set(lTimeStamp);

        Time tNow=new Time();
        tNow.set(System.currentTimeMillis());
        tNow.hour=6;
        tNow.normalize(true);

        if (tStamp.before(tNow) && m_userMode == Globals.eUserModes.User && SettingsManager.getINSTANCE().getCheckInNotice()!=null && !TextUtils.isEmpty(SettingsManager.getINSTANCE().getCheckInNotice()))
        {
            checkPlacesCheckinVisibilty(new IValueCallback<Boolean>()
            {
                @Override
                public void callback(Boolean Value)
                {
                    if (Value)
                    {
                        Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW", System.currentTimeMillis());
                        DialogManager.show(SlitteActivity.this, null, SettingsManager.getINSTANCE().getCheckInNotice(), "CheckIn", new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    // The dialog's CheckIn button starts the login manager's
                                    // check-in with this activity's callback manager.
                                    LoginManager.getInstance().checkin(SlitteActivity.this, getCallbackManager());
                                }
                            }, SlitteApp.getAppContext().getString(R.string.cancel), null, false);
                    }
                }
            });
        }
    }

    /**
     * Answers through the callback whether the check-in dialog may show: the Google API client
     * must be connected, an access token present, no check-in since today's hour-6 threshold, a
     * positive maximum distance set and the last known location within that many meters of the
     * configured place. Anything short of that reaches false.
     */
    private void checkPlacesCheckinVisibilty(final IValueCallback<Boolean> callback)
    {
        if (callback!=null)
        {
            if (SlitteApp.isGoogleApiClientConnected() == false)
            {
                callback.callback(false);
            }
            else
            {
                if (!TextUtils.isEmpty(LoginManager.getInstance().getFBAccessToken()))
                {
                    long lTimeStamp=Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_TIMESTAMP",0L);

                    Time tStamp=new Time();
                    tStamp.set(lTimeStamp);

                    Time tNow=new Time();
                    tNow.set(System.currentTimeMillis());
                    tNow.hour=6;
                    tNow.normalize(true);

                    // only show checkin dialog, if checkin not done today
                    if (tStamp.before(tNow))
                    {
                        if (SettingsManager.getINSTANCE().getMaxCheckInDistance()<= 0)
                        {
                            callback.callback(false);
                            return;
                        }
                        else
                        {
                            // The place is built from the configured latitude and longitude;
                            // distanceTo returns meters, e.g. a device 80 m away passes a limit of
                            // 100.
                            final Location placeLocation=new Location(LocationManager.PASSIVE_PROVIDER);
                            placeLocation.setLatitude(SettingsManager.getINSTANCE().getLatitude());
                            placeLocation.setLongitude(SettingsManager.getINSTANCE().getLongitude());

                            // ask for the location permission first, if it is missing
                            if (Build.VERSION.SDK_INT>=23 && !PermissionManager.PERMISSIONS.LOCATION.hasPermission())
                            {
                                // On API 23+ without location permission a reason dialog is
                                // offered while the preference allows it. Choice 1 requests the
                                // permission and checks the distance after a grant; choice -1
                                // stores false so the dialog is not offered again. This path then
                                // falls through to the final false, so the caller first receives
                                // false and may receive true later after a grant.
                                if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PERMISSION_LOCATION_CHECKIN_DIALOG", true))
                                {
                                    m_permissionLocationDialogShowing=true;

                                    DialogManager.showPermissionReasonDialog(this, R.string.STR_PERMISSION_DIALOG_LOCATION_CHECKIN, new IValueCallback<Integer>()
                                        {
                                            @Override
                                            public void callback(Integer Value)
                                            {
                                                switch (Value)
                                                {
                                                    case 1:
                                                        PermissionManager.checkPermission(SlitteActivity.this, PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>()
                                                            {
                                                                @Override
                                                                public void callback(Boolean Value)
                                                                {
                                                                    if (Value)
                                                                    {
                                                                        Location currentLocation = GPSManager.getINSTANCE().getLastKnownLocation();

                                                                        if (currentLocation == null)
                                                                        {
                                                                            Logger.i("Keine Location verfügbar");
                                                                            callback.callback(false);
                                                                        }
                                                                        else
                                                                        {
                                                                            double dDistance = currentLocation.distanceTo(placeLocation);

                                                                            if (dDistance <= SettingsManager.getINSTANCE().getMaxCheckInDistance())
                                                                            {
                                                                                callback.callback(true);
                                                                            }
                                                                        }
                                                                    }
                                                                    else
                                                                    {
                                                                        callback.callback(false);
                                                                    }
                                                                }
                                                            });
                                                        break;
                                                    case -1:
                                                        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PERMISSION_LOCATION_CHECKIN_DIALOG", false);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        });
                                }
                            }
                            else
                            {
                                // With permission granted, or below API 23, the distance is
                                // checked at once; no last known location means false.
                                Location currentLocation=GPSManager.getINSTANCE().getLastKnownLocation();

                                if (currentLocation == null)
                                {
                                    Logger.i("Keine Location verfügbar");
                                    callback.callback(false);
                                    return;
                                }

                                double dDistance=currentLocation.distanceTo(placeLocation);

                                if (dDistance <= SettingsManager.getINSTANCE().getMaxCheckInDistance())
                                {
                                    callback.callback(true);
                                    return;
                                }
                            }
                        }
                    }
                }

                callback.callback(false);
            }
        }
    }

	/**
	 * Runs the client version check off the main thread and only with a network connection; the
	 * checker reports back through callbackClientVersionCheckResult, which therefore posts its
	 * dialogs to the UI thread.
	 */
	private void versionCheck()
    {
        Logger.enter();

		TaskExecutor.executeAsynchronous(new Runnable()
		{
			@Override
			public void run()
			{
				// check Internet Connection
				if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()))
				{
					ClientVersionChecker clientVersionChecker=new ClientVersionChecker(SlitteActivity.this);
					clientVersionChecker.checkVersion(SlitteApp.getAppContext());
				}
			}
		});
	}

	/**
	 * Forwards tapp scrolling to the action bar manager, which handles the bar's reaction to it.
	 */
	@Override
	public void onTappScroll(int _scrollY, int currentScrollPosition)
	{
		m_actionBarManager.onTappScroll(_scrollY, currentScrollPosition);
	}

	/**
	 * Runs on the UI thread. hideTitleImage reports whether the visibility changed; only then does
	 * the current URL or list fragment recalculate its view.
	 */
	public void toggleTitleImage(final boolean show)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean toggled=m_actionBarManager.hideTitleImage(!show);

				// the content area changed, so the current fragment has to recalculate its view
				if (toggled)
				{
					Fragment fragment=m_navigationManager.getCurrentFragment();

					if (fragment instanceof NewURLFragment)
					{
						((NewURLFragment)fragment).recalculateView();
					}
					else if (fragment instanceof BaseListFragment)
					{
						((BaseListFragment)fragment).recalculateView();
					}
				}
			}
		});
	}

	/**
	 * Adapter-facing callbacks: the scroll offset and showing the action bar both delegate to the
	 * action bar manager.
	 */
	@Override
	public float getScrollY()
	{
		return m_actionBarManager.getScrollY();
	}

	@Override
	public void showActionBar()
	{
		m_actionBarManager.showActionBar();
	}

	/**
	 * Image upload options of the current web view, or null when the current page is not a URL
	 * fragment with a web view.
	 */
	@Override
	public UploadImageCall.Options getImageOptions()
	{
		Fragment f=m_navigationManager.getCurrentFragment();

		if (f!=null && f instanceof NewURLFragment && ((NewURLFragment) f).getWebView()!=null)
		{
			return ((NewURLFragment) f).getWebView().getImageOptions();
		}

		return null;
	}

	/**
	 * Same lookup for the file upload server URL, with null in the same cases.
	 */
	@Override
	public String getFileUploadServer()
	{
		Fragment f=m_navigationManager.getCurrentFragment();

		if (f!=null && f instanceof NewURLFragment && ((NewURLFragment) f).getWebView()!=null)
		{
			return ((NewURLFragment) f).getWebView().getFileUploadServerUrl();
		}

		return null;
	}

	@Override
	public View getSnackbarContainer()
	{
		return findViewById(R.id.vSnackbarContainer);
	}

	/**
	 * Admin and User map to the two toggle helpers; any other mode is ignored.
	 */
	@Override
	public void toggleMode(Globals.eUserModes mode)
	{
		switch (mode)
		{
			case Admin:
				toggleAdminMode(true);
				break;

			case User:
				toggleUserMode();
				break;

			default:
				break;
		}
	}

	/**
	 * Admin here means membership in UAC group 1, independent of m_userMode.
	 */
	@Override
	public boolean isAdmin()
	{
		return SlitteApp.isInUACGroup(1);
	}

	/**
	 * WARNING shows a plain dialog; STOP shows one whose button finishes the activity; OK shows
	 * nothing.
	 */
	@Override
	public void callbackClientVersionCheckResult(eVersionCheckStati _eVersionCheckStatus, final String _strMessage)
	{
        Logger.enter();

		if (_eVersionCheckStatus==eVersionCheckStati.WARNING)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					DialogManager.showOkDialog(SlitteActivity.this, _strMessage, null, true);
				}
			});
		}
		else if (_eVersionCheckStatus==eVersionCheckStati.STOP)
		{
			// version not supported, close the app after the dialog

			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					DialogManager.showOkDialog(SlitteActivity.this, _strMessage, new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							finish();
						}
					}, false);
				}
			});
		}
		else if (_eVersionCheckStatus==eVersionCheckStati.OK)
		{

		}

	}
	
	/**
	 * Stores the web button for its tab through the navigation manager, then refreshes the
	 * action-bar button the same way onPageChanged does, using the event's tab id.
	 */
	@Subscribe
	public void onSaveWebButton(final OnSaveWebButtonMethodEvent _event)
	{
        Logger.enter();

        m_navigationManager.onSaveWebButton(_event.getTab(), _event.getWebButtonDataHolder());

        runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (m_miWebButton != null && _event.getTab() != null)
                    {
                        m_miWebButton.setVisible(false);
                        if (ActionBarWebButtonManager.getInstance().getItem(_event.getTab().getTappID()) != null)
                        {
                            m_lvLeftMenu.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        m_miWebButton.setVisible(true);
                                    }
                                }, 200);

                            if (m_miWebButton.getActionView() != null)
                            {
                                TextView t = (TextView)m_miWebButton.getActionView().findViewById(R.id.tvTitle);
                                t.setText(ActionBarWebButtonManager.getInstance().getItem(_event.getTab().getTappID()).strButtonText);
                                t.invalidate();
                            }
                            else
                            {
                                m_miWebButton.setTitle(ActionBarWebButtonManager.getInstance().getItem(_event.getTab().getTappID()).strButtonText);
                            }
                        }
                    }
                }
            });

	}
	
	/**
	 * Foreground dispatch for tag- and tech-discovered intents limited to the MifareUltralight
	 * tech; the single-top PendingIntent delivers tags to this activity through onNewIntent
	 * instead of creating a new instance. Without NFC hardware the adapter is null and nothing
	 * happens; exceptions are logged.
	 */
	public void enableNFC()
    {
        Logger.enter();

		try
		{
			IntentFilter tagDetected=new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
			tagDetected.addCategory(Intent.CATEGORY_DEFAULT);
	
			IntentFilter techDetected=new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
	
			IntentFilter[] intentFiltersArray=new IntentFilter[]{tagDetected, techDetected};
			PendingIntent pendingIntent=PendingIntent.getActivity (this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			String[][] techList=new String[][] { new String[] {MifareUltralight.class.getName() }};
	
			NfcAdapter nfcAdapter=NfcAdapter.getDefaultAdapter(this);
	
			if (nfcAdapter!=null)
			{
				nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFiltersArray, techList);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
            Logger.e(ex.getMessage());
		}
	}

	/**
	 * Leaves dispatch on when the app mode keeps NFC always enabled; otherwise stops it.
	 */
	public void disableNFC()
    {
        Logger.enter();
        if (!SlitteApp.getAppModeSettings().isNFCAlwaysEnabled())
        {
            NfcAdapter nfcAdapter=NfcAdapter.getDefaultAdapter(this);

            if (nfcAdapter!=null)
            {
                try
                {
                    nfcAdapter.disableForegroundDispatch(this);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
	}
	
	
	
	/**
	 * Overload passing a TAN of 0.
	 */
	private boolean checkIntentAndInitNewCard(String _personID)
    {
        return checkIntentAndInitNewCard(_personID, 0);
    }

	/**
	 * Handles a person id: only when the current page is a URL fragment with NFC enabled is the
	 * account loaded, a notification posted for found or not found, and OnProCardEvent sent with
	 * the account, which may be null. Returns true when it handled the id.
	 */
	private boolean checkIntentAndInitNewCard(String _personID, int _tan)
	{
		boolean bResult=false;
		
		if (_personID!=null)
		{
			Fragment lastFragment=BaseNavigationManager.getINSTANCE().getCurrentFragment();
			
			if (lastFragment!=null && lastFragment instanceof NewURLFragment && ((NewURLFragment)lastFragment).getWebView()!=null)
			{
				if (((NewURLFragment)lastFragment).getWebView().isNFCEnabled())
				{
                    Logger.e("PersonID ID:" + _personID);

					final Account account = AccountManager.getInstance().loadAccountForPersonId(_personID);

					// update ui
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (account == null)
							{
								EventBus.getNotificationInstance().post(new OnShowNotificationEvent(SlitteApp.getAppContext().getString(R.string.no_account_with_this_card_found)));
							}
							else
							{
								EventBus.getNotificationInstance().post(new OnShowNotificationEvent(String.format(SlitteApp.getAppContext().getString(R.string.this_card_with_is_reconized), "" + account.getPersonId())));
							}

							EventBus.getInstance().post(new OnProCardEvent(account));
						}
					});

					bResult=true;
				}
			}
		}
		
		return bResult;
	}
	
	
	// check, if intent is NFC Tag discovered, to get NFC ID of tag
	private boolean checkIntentAndInitNewCard(Intent _intent, final boolean _onlyNotification, Fragment lastFragment)
    {
        // Returns false before reading the intent unless lastFragment is a URL fragment whose web
        // view has NFC enabled, so a null fragment also gives false. For any of the three NFC
        // discovery actions it reads the tag id, loads the matching account and reports it;
        // _onlyNotification skips the vibration and the OnProCardEvent.
        Logger.enter();

		boolean bResult=false;
		
		if (_intent!=null)
		{
			if (lastFragment instanceof NewURLFragment && ((NewURLFragment) lastFragment ).getWebView()!=null)
			{
				if (!((NewURLFragment) lastFragment ).getWebView().isNFCEnabled())
				{
					return false;
				}
			}
			else
			{
				return false;
			}

			String strIntentAction=_intent.getAction();
			
			// if intent is NFC tag discovered
			if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(strIntentAction) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(strIntentAction) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(strIntentAction))
			{
				if (!_onlyNotification)
				{
					Vibrator v=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
					// Vibration pattern: start at once, vibrate 150 ms, pause 100 ms, vibrate 150
					// ms, pause 100 ms; -1 means no repeat.
					long[] pattern={0, 150, 100, 150, 100};
					
					v.vibrate(pattern, -1);
				}

				// get NFC ID of tag
				NFCReader nfcReader=new NFCReader();
				String strRfId=nfcReader.getDataFromIntent(_intent);

                Logger.e("NFC ID:" + strRfId);

				final Account account = AccountManager.getInstance().loadAccountForRFID(strRfId);

				// update ui
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (account == null)
						{
							EventBus.getNotificationInstance().post(new OnShowNotificationEvent(SlitteApp.getAppContext().getString(R.string.no_account_with_this_card_found)));
						}
						else
						{
							EventBus.getNotificationInstance().post(new OnShowNotificationEvent(String.format(SlitteApp.getAppContext().getString(R.string.this_card_with_is_reconized), "" + account.getPersonId())));
						}

						if (!_onlyNotification)
						{
							EventBus.getInstance().post(new OnProCardEvent(account));
						}
					}
				});
				
				bResult=true;
			}
		}
		
		return bResult;
	}
	
	/**
	 * Routes an NFC intent for the current page off the main thread: with recognition on it goes
	 * to NFCRecognitionCheckService with the page's interval and vibrate settings; otherwise the
	 * RFID callback gets the raw id as OnProCardEvent and the person-id callback gets a full card
	 * lookup. Each path clears the activity intent so onResume does not replay it.
	 */
	@Subscribe
	public void onNFCReceivedFromService(final OnNFCReceivedFromSystemIntentEvent _event)
    {
        Logger.enter();

		final Fragment f=m_navigationManager.getCurrentFragment();

        TaskExecutor.executeAsynchronous(new Runnable()
        {
            @Override
            public void run()
            {
                if (f instanceof NewURLFragment)
                {
                    NewURLFragment urlFragment=(NewURLFragment)f;

                    if (urlFragment.getWebView()!=null)
                    {
                        if (urlFragment.getWebView().isNFCRecognitionOn())
                        {
                            Intent intent=new Intent(SlitteApp.getAppContext(), NFCRecognitionCheckService.class);
                            intent.putExtra("INTENT_EXTRA_NFC_DATA", _event.getIntent());
                            intent.putExtra("INTENT_EXTRA_INTERVAL", urlFragment.getWebView().getNFCRecognitionInterval());
                            intent.putExtra("INTENT_EXTRA_VIBRATE", urlFragment.getWebView().getNFCRecognitionVibrate());
                            SlitteApp.getAppContext().startService(intent);
                            setIntent(null);
                            return;
                        }
                        else
                        {
                            if (urlFragment.getWebView().isNFCRfidCallbackOn())
                            {
                                String rfid=NFCManager.getInstance().getRFID(_event.getIntent(), true);

                                EventBus.getInstance().post(new OnProCardEvent(rfid));
                            }

                            if (urlFragment.getWebView().isNFCPersonIDCallbackOn())
                            {
                                checkIntentAndInitNewCard(_event.getIntent(), false, f);
                                setIntent(null);
                                return;
                            }
                        }
                    }
                    setIntent(null);
                }

                if (checkIntentAndInitNewCard(_event.getIntent(), true, null) == false)
                {
                }

                setIntent(null);
            }
        });
	}
	
	/**
	 * Stores the new intent so the next onResume sees it. An IntercomNoti notification loses its
	 * type extra, so onResume finds no type and selects no tapp for it.
	 */
	@Override
	public void onNewIntent(Intent _intent)
    {
        Logger.enter();

		setIntent(_intent);
		super.onNewIntent(_intent);

		// handle intercom notification

		if (_intent!=null)
        {
            if (getIntent() != null)
			{
			    if (getIntent().getAction()!=null && getIntent().getAction().equals("com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION"))
			    {
			    	if (getIntent().hasExtra("type") == true && 
			    			getIntent().getStringExtra("type").equalsIgnoreCase("IntercomNoti") == true)
			    	{
			    		getIntent().removeExtra("type");
			    	}
			    }
			}
        }
	}

	
	
	/**
	 * Counts selfie events up to 2 and schedules a 5 s check per event; the first check that sees
	 * exactly 2 sets 3 and starts the screenshots. E.g. with two quick events both checks see 2,
	 * the first one starts the run and the second finds 3.
	 */
	@Subscribe
	public void onTakeASelfie(OnTakeASelfie _event)
    {
        Logger.enter();

		if (m_takeASelfieEventFired<2)
		{
			m_takeASelfieEventFired++;
		}
		
		m_handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				
				if (m_takeASelfieEventFired==2)
				{
					m_takeASelfieEventFired=3;
					
					takeScreenshots();
				}
			}
		}, 5000);
		
	}
	
	/**
	 * Screenshot sequence on the handler: after 1 s the first shot, 2 s later the drawer opens,
	 * and 7 s after the first shot the second one is taken with the drawer open, followed by the
	 * preferences screen.
	 */
	private void takeScreenshots()
    {
        Logger.enter();

		m_handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				takeScreenshot(1);
				
				m_handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// trigger opening of the navigation menu
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								m_DrawerLayout.openDrawer(Gravity.START);
							}
						});
					}
				}, 2000);
				   
				m_handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						takeScreenshot(2);
						
						startActivity(new Intent(SlitteActivity.this, SlittePreferenceActivity.class));
					}
				}, 7000);
			}
		}, 1000);
		  
	}
	
	/**
	 * Captures the navigation root view as two PNGs: once as is, and once drawn on a canvas of the
	 * real display size with the button bar bitmap below the view, scaled to 480 x 800 and saved
	 * under a name with an added suffix. Files go to /sdcard/, or a shared folder on the emulator,
	 * named after the cleaned location name and the counter, e.g. "<name>-1.png". Only the first
	 * file is passed to the media scanner.
	 */
	private void takeScreenshot(int _iPictureCounter)
	{
        Logger.enter();

		String rootDir="/sdcard/";
		
		if (SlitteApp.isEmulator())
		{
			rootDir="/mnt/shared/Screenshots/";
		}
		
		View view=m_navigationManager.getRootView();
		
		
		view.setBackgroundColor(Color.BLACK);


        // Enables the drawing cache so getDrawingCache returns a bitmap of the view's current
        // content.
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();
               
        String strLocationName=SlitteApp.getAppContext().getString(R.string.location_name);
        
        strLocationName=StaticMethods.removeInvalidCharsForScreenshots(strLocationName);      
        
        File file = new File(
                rootDir+strLocationName+"-"+_iPictureCounter+".png");
        
        try
        {
            file.createNewFile();
            FileOutputStream ostream = new FileOutputStream(file);
            try
            {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            }
            finally
            {
                ostream.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
               
        // Screenshot for amazon submit
        Bitmap bitmap2 = view.getDrawingCache();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// inScaled false loads the button bar at its pixel size without density scaling.
		opt.inScaled = false;

		// load the button bar bitmap
		Bitmap bMap=BitmapFactory.decodeResource(getResources(), R.drawable.buttonbar, opt);

		// RGB_565 canvas the size of the full display; the captured view is drawn at its top-left
		// corner.
		Bitmap bmOverlay = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bmOverlay, new Matrix(), null);
		canvas.drawBitmap(bitmap2, 0, 0, null);

		final Rect src = new Rect(0, 0, bMap.getWidth(), bMap.getHeight());
		final Rect dest = new Rect(src);
		// The button bar starts right below the captured view's bottom edge.
		dest.offset(0, bitmap2.getHeight());
		canvas.drawBitmap(bMap, src, dest, null);



		Bitmap finalresized=Bitmap.createScaledBitmap(bmOverlay, 480, 800, true);

        File amazonfile = new File(
				rootDir+strLocationName+"-"+_iPictureCounter+"_amazon.png");
        
        try
        {
			amazonfile.createNewFile();
            FileOutputStream ostream = new FileOutputStream(amazonfile);
            try
            {
                finalresized.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            }
            finally
            {
                ostream.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

		// The bitmaps are recycled and the cache disabled only after both files are written.
		finalresized.recycle();
		bMap.recycle();

		bmOverlay.recycle();
		bitmap2.recycle();
		bitmap.recycle();

		view.setDrawingCacheEnabled(false);
        
        MediaScannerConnection.scanFile(SlitteApp.getAppContext(), new String[]
        {
            file.toString()
        }, null, new MediaScannerConnection.OnScanCompletedListener()
        {

			@Override
			public void onScanCompleted(String path, Uri uri)
			{

				Logger.i("ExternalStorage", "Scanned " + path + ":");
				Logger.i("ExternalStorage", "-> uri=" + uri);

			}
        });
	}
	
	/**
	 * Records the play state, then on the UI thread swaps the icon to stop or play and hides the
	 * wait cursor shown by onOptionsItemSelected. Below API 11 the custom view is removed so the
	 * plain menu icon is used. Visibility is checked again at the end.
	 */
	@Subscribe
	public void onAudioStreamStatusChange(final OnAudioStreamStatusChangedEvent _event)
    {
        SlitteApp.setIsPlayStream(_event.isIsPlaying());

		if (m_miPlayStream!=null)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
                    Logger.enter();
					
			        if (Build.VERSION.SDK_INT<11)
			        {
			        	m_miPlayStream.setActionView(null);
			        }
					
			        if (_event.isIsPlaying())
					{
                        if (m_miPlayStream.getActionView() != null)
                        {
                            Logger.e("PlayStream Button!");
                            ImageView icon = (ImageView)m_miPlayStream.getActionView().findViewById(R.id.ivPlayButton);
                            icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_stop_stream));
                            icon.setVisibility(View.VISIBLE);
                            ProgressBar waitcursor = (ProgressBar)m_miPlayStream.getActionView().findViewById(R.id.pgWaitCursor);
                            waitcursor.setVisibility(View.GONE);
                            m_miPlayStream.getActionView().invalidate();
                        }
                        else
                        {
                            Logger.e("PlayStream Button!No Custom View");
                            m_miPlayStream.setIcon(R.drawable.ic_action_stop_stream);
                        }
					}
				    else
				    {
				    	if (m_miPlayStream.getActionView()!=null)
                        {
                            Logger.e("PlayStream Button!");
				    		ImageView icon=(ImageView)m_miPlayStream.getActionView().findViewById(R.id.ivPlayButton);
				            icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_play_stream));
				            icon.setVisibility(View.VISIBLE);
				            ProgressBar waitcursor=(ProgressBar)m_miPlayStream.getActionView().findViewById(R.id.pgWaitCursor);
				            waitcursor.setVisibility(View.GONE);					        
				            m_miPlayStream.getActionView().invalidate();
                        }
                        else
                        {
                            Logger.e("PlayStream Button!No Custom View");
                            m_miPlayStream.setIcon(R.drawable.ic_action_play_stream);
                        }
				    }

                    checkAudioButtonState();
				}
			});
		}
	}
	
	@Subscribe
	public void OnFileChooserEvent(OnFileChooserEvent _event)
    {
        Logger.enter();

		// Keeps the web view's upload callback and the camera image URI until onActivityResult
		// answers the callback.
		m_uploadMessage=_event.getUploadMessage();
		m_uploadImageUri=_event.getImageUri();
		
	}

    /**
     * Decides the stream button visibility and stores it in PREF_PLAYBACK_BUTTON_VISIBLE. Returns
     * true only when a settings stream URL exists and wifi-only playback does not block it; e.g.
     * wifi-only set with wifi disconnected hides the button, stops a playing stream and returns
     * false. Without a cached menu item only the stream stop and the return value take effect.
     */
    private boolean checkAudioButtonState()
    {
        boolean bResult=false;

        ConnectivityManager connManager=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo=connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // check if streaming is enabled
        if (TextUtils.isEmpty(SettingsManager.getINSTANCE().getStreamURL()))
        {
            if (m_miPlayStream != null)
            {
                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", false);
                m_miPlayStream.setVisible(false);
            }
        }
        else
        {
            // audio only on wifi and not connected to wifi: hide the button and stop the stream
            if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_ONLY_ON_WIFI", false) && !networkInfo.isConnected())
            {
                if (m_miPlayStream != null)
                {
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", false);
                    m_miPlayStream.setVisible(false);
                }

                if (SlitteApp.isPlayStream())
                {
                    Intent intentstop = new Intent(this, AudioStreamService.class);
                    intentstop.setAction("com.Renrivo.android.slitte.STOP_STREAM");
                    startService(intentstop);
                }
            }
            else
            {
                if (m_miPlayStream != null)
                {
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", true);
                    m_miPlayStream.setVisible(true);
                }

                bResult=true;
            }
        }

        return bResult;
    }

	/**
	 * Shows the button, then toggles: when checkAudioButtonState allows it and a URL exists, the
	 * service gets STOP_STREAM if a stream plays and START_STREAM otherwise, with the URL attached
	 * in both cases.
	 */
	private void handleAudioStream()
	{
        Logger.enter();

		if (m_miPlayStream!=null)
        {
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", true);
            m_miPlayStream.setVisible(true);
        }

        if (checkAudioButtonState())
        {
            String strUrl=SettingsManager.getINSTANCE().getStreamURL();

            if (!TextUtils.isEmpty(strUrl))
            {
                Intent streamIntent = new Intent(this, AudioStreamService.class);

                if (SlitteApp.isPlayStream())
                {
                    streamIntent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
                }
                else
                {
                    streamIntent.setAction("com.Renrivo.android.slitte.START_STREAM");
                }

                streamIntent.putExtra("INTENT_EXTRA_STREAM_URL", strUrl);
                startService(streamIntent);
            }
        }
	}

	
	@Subscribe
	public void onNFCEvent(OnNFCEvent _event)
    {
		// Web views switch foreground dispatch through this event; deactivation leaves dispatch on
		// when the app mode forces NFC.
		if (_event.isActivate()==true)
		{
			enableNFC();
		}
		else
		{
			disableNFC();		
		}
	}

	
	@Subscribe
	public void onLoggedInEvent(OnLoggedInEvent _event)
	{
         Logger.enter();

		 // The header is refreshed only on success; the check-in dialog is offered 200 ms later
		 // either way, if the app is in foreground.
		 if (_event.isSuccess())
         {
			 runOnUiThread(new Runnable()
			 {
				 @Override
				 public void run()
				 {
					 updateHeader();
				 }
			 });
         }

		 m_handler.postDelayed(new Runnable()
		 {
			@Override
			public void run()
			{
				if (SlitteApp.isActivityInForground())
                {
					showCheckinDialog();
                }
			}
		}, 200);
	}
	
	@Subscribe
	public void onLoggedOutEvent(OnLoggedOutEvent _event)
	{
         // A logout ends admin mode: the mode becomes User and toggleUserMode deactivates the
         // administrator groups and disables NFC.
         if (m_userMode !=eUserModes.User)
		 {
			 m_userMode= eUserModes.User;
             toggleUserMode();
		 }

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                updateHeader();
            }
        });
         
	}
	
	
	/**
	 * Shows the login row in the drawer header when nobody is logged in, the connect setting is
	 * nonzero, the login button is enabled and the app mode allows login; its icon is tinted with
	 * the header background and a click closes the drawer and starts a login. Otherwise the row is
	 * hidden.
	 */
	private void setFBLoginItem(View _header)
    {
        final View header=_header;

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                if (!LoginManager.getInstance().isLoggedIn() && SettingsManager.getINSTANCE().getFacebookConnect() != 0 && SettingsManager.getINSTANCE().showLoginButton())
                {
                    AppModeSettings appModeSettings = SlitteApp.getAppModeSettings();

                    if (appModeSettings.isDeactivateLogin() == false)
                    {
                        header.findViewById(R.id.llMenueHeaderLoginContainer).setVisibility(View.VISIBLE);
                        ImageView ivLeftMenuLogoutImage = (ImageView) header.findViewById(R.id.ivLeftMenuLogoutImage);
                        ivLeftMenuLogoutImage.setColorFilter(ColorManager.getINSTANCE().getMenuHeaderBackground(), PorterDuff.Mode.SRC_ATOP);

                        TextView tvLeftMenuItemText = (TextView) header.findViewById(R.id.tvLeftMenuItemText);
                        tvLeftMenuItemText.setTextColor(ColorManager.getINSTANCE().getColor(1.0f));
                        tvLeftMenuItemText.setText(R.string.fb_login);

                        header.findViewById(R.id.llMenueHeaderLoginContainer).setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                m_DrawerLayout.closeDrawers();
                                LoginManager.getInstance().login(SlitteActivity.this, false);
                            }
                        });

                    }
                    else
                    {
                        header.findViewById(R.id.llMenueHeaderLoginContainer).setVisibility(View.GONE);
                    }
                }
                else
                {
                    header.findViewById(R.id.llMenueHeaderLoginContainer).setVisibility(View.GONE);
                }
            }
        });
	}

	@Subscribe
	public void onAccountDataLoaded(OnAccountDataLoaded _event)
	{
         // Redraws the header on the UI thread once account data has loaded.
         Logger.enter();

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                updateHeader();
            }
        });
	}

     /**
      * Posts to the view itself, so callers on any thread can use it; the bar fades in.
      */
     public void showProgressBar()
     {
         if (m_pbSlitteActivity != null)
         {
             m_pbSlitteActivity.post(new Runnable()
                 {
                     @Override
                     public void run()
                     {
                         Animation anim = AnimationUtils.loadAnimation(SlitteApp.getAppContext(), android.R.anim.fade_in);
                         m_pbSlitteActivity.setVisibility(View.VISIBLE);
                         m_pbSlitteActivity.setAnimation(anim);
                     }
                 });
         }
     }
     
     /**
      * Fades out only a visible bar; the bar is set to GONE either way.
      */
     public void hideProgressBar()
     {
         if (m_pbSlitteActivity != null)
         {
             m_pbSlitteActivity.post(new Runnable()
                 {
                     @Override
                     public void run()
                     {
                         if (m_pbSlitteActivity.getVisibility() == View.VISIBLE)
                         {
                             Animation anim = AnimationUtils.loadAnimation(SlitteApp.getAppContext(), android.R.anim.fade_out);
                             m_pbSlitteActivity.setAnimation(anim);
                         }

                         m_pbSlitteActivity.setVisibility(View.GONE);
                     }
                 });
         }
     }

     @Override
     public Globals.eUserModes getUserMode()
     {
        return m_userMode;
    }

     /**
      * Sets each administrator group whose active state differs from _on to _on: the first match
      * flips and _on takes its new value, which equals the requested one. Any change makes the
      * mode Admin and disables NFC; with nothing to change the mode stays as it was. E.g. one
      * inactive administrator group and _on true: it becomes active and the mode Admin.
      */
     private void toggleAdminMode(boolean _on)
     {
         Logger.enter();

         boolean found = false;
         if (SlitteApp.getUACGroups() != null)
         {
             for (int j = 0; j < SlitteApp.getUACGroups().size(); j++)
             {
                 if (SlitteApp.getUACGroups().get(j).getGroupID() == UACGroupIDs.UAC_GROUP_ADMINSTRATOR_ID && SlitteApp.getUACGroups().get(j).isActive() != _on)
                 {
                     found = true;

                     // toggle admin mode
                     if (SlitteApp.getUACGroups().get(j).isActive())
                     {
                         _on = false;
                     }
                     else
                     {
                         _on = true;
                     }

                     SlitteApp.getUACGroups().get(j).setActive(_on);
                 }
             }
         }

         if (found)
         {
             m_userMode = Globals.eUserModes.Admin;
             disableNFC();
         }
     }

     /**
      * Deactivates every administrator group, then sets User mode and disables NFC.
      */
     private void toggleUserMode()
     {
         Logger.enter();

         if (SlitteApp.getUACGroups() != null)
         {
             for (int j = 0; j < SlitteApp.getUACGroups().size(); j++)
             {
                 if (SlitteApp.getUACGroups().get(j).getGroupID() == UACGroupIDs.UAC_GROUP_ADMINSTRATOR_ID)
                 {
                         SlitteApp.getUACGroups().get(j).setActive(false);
                 }
             }
         }

         m_userMode = Globals.eUserModes.User;
         disableNFC();
     }

     /**
      * Shows or hides the play button on request when some stream URL is known; hiding also stops
      * a playing stream with the "stop" URL extra.
      */
     @Subscribe
     public void onShowPlayPauseButton(OnShowPlayPauseButton _event)
     {
         if (m_miPlayStream != null)
         {
             if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", null) != null || SettingsManager.getINSTANCE().getStreamURL()!=null)
             {
                 if (_event.isShowing() == true)
                 {
                     runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", true);
                                m_miPlayStream.setVisible(true);
                            }
                        });
                 }
                 else
                 {
                     runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", false);
                                m_miPlayStream.setVisible(false);
                            }
                        });

                     if (SlitteApp.isPlayStream())
                     {
                         Intent intentstop = new Intent(this, AudioStreamService.class);
                         intentstop.setAction("com.Renrivo.android.slitte.STOP_STREAM");
                         intentstop.putExtra("INTENT_EXTRA_STREAM_URL","stop");
                         startService(intentstop);
                     }
                 }
             }
         }
     }

     /**
     * BroadCastReceiver to handle incoming broadcasts. Handles broadcasts sent from C2DMReceiver.
     */
    public class SlitteBroadcastReceiver extends BroadcastReceiver
	{
		/**
		 * Handles the internal push broadcast off the main thread. The request code is mapped to
		 * eRequestCodes with a range check, so anything outside, e.g. a negative value, becomes
		 * Unknown. PushMessage may show a crouton and reload data; PushRegistration asks
		 * SlitteDataService to register.
		 */
		@Override
		public void onReceive(final Context _context, final Intent _intent)
		{
            Logger.enter();

            TaskExecutor.executeAsynchronous(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (_intent.getAction().equals("com.Renrivo.android.slitte.broadcast_input_intent"))
                        {
                            int iRequestCode = _intent.getIntExtra("requestcode", eRequestCodes.Unknown.ordinal());
                            eRequestCodes[] eaRequestCodes = eRequestCodes.values();
                            eRequestCodes eRequestCode = (iRequestCode >= 0 && iRequestCode < eaRequestCodes.length) ? eaRequestCodes[iRequestCode] : eRequestCodes.Unknown;
                            Logger.i("Broadcast-Request: " + eRequestCode.name());

                            if (eRequestCode == eRequestCodes.PushMessage)
                            {
                                final String strMessage = _intent.getStringExtra("message");
                                String strType = _intent.getStringExtra("type");
                                String strIgnoreTapps = _intent.getStringExtra("ignoretapps");
                                TappChooseResult result;
                                boolean showPush = true;

                                // Message and type are both required; a push without either is
                                // dropped.
                                if (strMessage != null && strType != null)
                                {
                                    String[] straIgnoreTapps = null;

                                    if (strIgnoreTapps != null)
                                    {
                                        straIgnoreTapps = strIgnoreTapps.split(";");
                                    }

                                    // The semicolon-separated ignoretapps list is compared
                                    // case-insensitively with the current tapp's internal name,
                                    // show name and id, e.g. "news;12" suppresses the crouton
                                    // while tapp 12 is shown.
                                    if (straIgnoreTapps != null && straIgnoreTapps.length > 0)
                                    {
                                        if (m_tlaListedTabs != null)
                                        {
                                            result = m_tlaListedTabs.getTappByTappId(m_navigationManager.getCurrentTappId());
                                            Tab currentTab = null;

                                            if (result != null)
                                            {
                                                currentTab = result.getTapp();
                                            }

                                            if (currentTab != null)
                                            {
                                                for (String tapp : straIgnoreTapps)
                                                {
                                                    if (tapp.equalsIgnoreCase(currentTab.getName()) || tapp.equalsIgnoreCase(currentTab.getText()) || tapp.equalsIgnoreCase("" + currentTab.getTappID()))
                                                    {
                                                        showPush = false;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // Only the first semicolon segment of type selects the
                                    // handling; the segment count matters only for
                                    // PaymentNotification.
                                    String[] straType = strType.split(";");

                                    // These types show the message as a crouton after 1.5 s
                                    // through the notification bus, so it appears only while the
                                    // activity is in foreground.
                                    if ((straType[0].contains("OrderNotification") || straType[0].equals("1") || straType[0].contains("rss-Tapp") || straType[0].equals("2") || straType[0].equals("GoalNoti")) || straType[0].equalsIgnoreCase("ShowTapp"))
                                    {
                                        if (showPush)
                                        {
                                            m_handler.postDelayed(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        EventBus.getNotificationInstance().post(new OnShowNotificationEvent(strMessage));
                                                    }
                                                }, 1500);
                                        }
                                    }

                                    // Types "1", rss-Tapp and "3" reload the ticker data.
                                    if (straType[0].equals("1") || straType[0].contains("rss-Tapp"))
                                    {
                                        // reload the ticker data
                                        startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker));
                                    }
                                    else if (straType[0].equals("3"))
                                    {
                                        startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker));
                                    }
                                    else if (straType[0].equals("PaymentNotification"))
                                    {
                                        try
                                        {
                                            // PaymentNotification needs at least two segments and
                                            // a push that is not suppressed to show its fixed
                                            // text.
                                            if (straType.length >= 2 && showPush)
                                            {
                                                EventBus.getNotificationInstance().post(new OnShowNotificationEvent("Bestellung Abgeschickt."));
                                            }
                                        }
                                        catch (NumberFormatException ex)
                                        {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            }
                            else if (eRequestCode == eRequestCodes.PushRegistration)
                            {
                                startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.PushRegistration));
                            }
                        }
                    }
                });
		}
	}

    public void pullToRefresh(boolean _on)
    {
        // Forwards the pull-to-refresh switch to the navigation manager.
        m_navigationManager.pullToRefresh(_on);
    }

    @Subscribe
    public void onChaynsIDAreaUpdateEvent(OnChaynsIDAreaUpdateEvent event)
    {
        // A changed chayns-ID area redraws the header on the UI thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                updateHeader();
            }
        });
    }

    @Subscribe
    public void onUserImageChanged(OnUserImageChanged event)
    {
        // A changed user image redraws the header on the UI thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                updateHeader();
            }
        });
    }


    /**
     * Fills the drawer header, inflating it once. A logged-in user gets the user container, whose
     * click opens the OPM tapp, a user image and the chayns-ID area entries; otherwise the
     * container is hidden and the login row may show. The toolbar navigation icon changes with
     * whether area entries exist.
     */
    public void updateHeader()
    {
        if (m_lvLeftMenu.getHeaderViewsCount() == 0)
        {
            LayoutInflater inflater = LayoutInflater.from(SlitteApp.getAppContext());
            header = inflater.inflate(R.layout.menu_header, null);
            header.setBackgroundColor(ColorManager.getINSTANCE().getMenuHeaderBackground());
            m_lvLeftMenu.addHeaderView(header);
        }

        if (LoginManager.getInstance().isLoggedIn())
        {
            header.findViewById(R.id.llMenueHeaderLoginContainer).setVisibility(View.GONE);
            View llMenuHeaderContainer = header.findViewById(R.id.llMenuHeaderContainer);
            llMenuHeaderContainer.setVisibility(View.VISIBLE);

            llMenuHeaderContainer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onSelectTabEvent(new OnSelectTapEvent(Tab.TAB_ID_OPM, null, OnSelectTapEvent.TapEventType.TAPPID, false));
                }
            });

            ImageView ivMenuHeaderCustomUserImage = (ImageView)header.findViewById(R.id.ivMenuHeaderCustomUserImage);

            if (profilePictureView == null)
            {
                profilePictureView = (ProfilePictureView)header.findViewById(R.id.ivMenuHeaderUserImage);
                profilePictureView.setPresetSize(ProfilePictureView.LARGE);
                profilePictureView.setDefaultProfilePicture(BitmapFactory.decodeResource(SlitteApp.getAppContext().getResources(), R.drawable.menu_login));
            }

            // A saved user with an image URL gets the custom image, loaded with the image
            // timestamp as query string so a new timestamp gives a new URL; otherwise the profile
            // picture view is shown instead.
            User user=new Gson().fromJson(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SAVED_USER", ""), User.class);

            if (user!=null && user.getImage()!=null && user.getImage().getUrl()!=null)
            {
                ivMenuHeaderCustomUserImage.setVisibility(View.VISIBLE);
                profilePictureView.setVisibility(View.GONE);

                NewImageLoader.getINSTANCE().loadImage(user.getImage().getUrl()+"?"+user.getImage().getTimestamp(), ivMenuHeaderCustomUserImage, 120);
            }
            else
            {
                ivMenuHeaderCustomUserImage.setVisibility(View.GONE);
                profilePictureView.setVisibility(View.VISIBLE);

                // The profile id is set after 1 s, and only once the view has a nonzero size.
                profilePictureView.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // only load the profile picture once the view has been laid out
                            if (profilePictureView.getHeight() != 0 && profilePictureView.getWidth() != 0)
                            {
                                profilePictureView.setProfileId(LoginManager.getInstance().getFBID());
                            }
                        }
                    }, 1000);
            }

            TextView tvMenuHeaderUserName = (TextView)header.findViewById(R.id.tvMenuHeaderUserName);
            tvMenuHeaderUserName.setText(LoginManager.getInstance().getName());
            LinearLayout chaynsIDAreaMore = (LinearLayout)header.findViewById(R.id.chaynsIDAreaMore);
            LinearLayout chaynsIDAreaOne = (LinearLayout)header.findViewById(R.id.chaynsIDAreaOne);

            ArrayList<ChaynsIDAreaData> chaynsIDAreaDatas = UserManager.getINSTANCE().getChaynsIDAreaDatas();

            int height;

            // More than one area entry gives the taller header height, which also sizes both image
            // views.
            if (chaynsIDAreaDatas != null && chaynsIDAreaDatas.size() > 1)
            {
                height = getResources().getDimensionPixelSize(R.dimen.menu_header_user_height);
            }
            else
            {
                height = getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal);
            }

            header.findViewById(R.id.rlMenuHeaderUserContainer).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            profilePictureView.setLayoutParams(new RelativeLayout.LayoutParams(height, height));
            ivMenuHeaderCustomUserImage.setLayoutParams(new RelativeLayout.LayoutParams(height, height));

            header.findViewById(R.id.rlUserNameContainer).setLayoutParams(new RelativeLayout.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));

            header.findViewById(R.id.vPlaceHolder).setVisibility(View.GONE);

            if (chaynsIDAreaDatas != null && chaynsIDAreaDatas.size() > 0)
            {
                if (toolbar != null)
                {
                    toolbar.setNavigationIcon(R.drawable.ic_menu_ham_white_24dp);
                }

                LinearLayout rlChaynsIDArea;

                // Several entries go into chaynsIDAreaMore; exactly one goes into chaynsIDAreaOne
                // with the name container stretched and the placeholder shown.
                if (chaynsIDAreaDatas.size() > 1)
                {
                    rlChaynsIDArea = chaynsIDAreaMore;

                    chaynsIDAreaOne.setVisibility(View.GONE);
                    chaynsIDAreaMore.setVisibility(View.VISIBLE);
                }
                else
                {
                    header.findViewById(R.id.rlUserNameContainer).setLayoutParams(new RelativeLayout.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.MATCH_PARENT));
                    header.findViewById(R.id.vPlaceHolder).setVisibility(View.VISIBLE);

                    rlChaynsIDArea = chaynsIDAreaOne;
                    chaynsIDAreaOne.setVisibility(View.VISIBLE);
                    chaynsIDAreaMore.setVisibility(View.GONE);
                }

                // The container is cleared before refilling, so repeated calls do not duplicate
                // entries.
                rlChaynsIDArea.removeAllViews();

                LayoutInflater inflater2 = LayoutInflater.from(SlitteApp.getAppContext());

                for (int i = 0; i < chaynsIDAreaDatas.size(); i++)
                {
                    View item = inflater2.inflate(R.layout.item_user_area, rlChaynsIDArea, false);
                    item.setTag(chaynsIDAreaDatas.get(i));

                    IconTextView itvChaynsID = (IconTextView)item.findViewById(R.id.itvChaynsID);

                    itvChaynsID.setText(IconManager.getINSTANCE().getFontAwesomeIcon(chaynsIDAreaDatas.get(i).getIcon()), TextView.BufferType.NORMAL);

                    // The entry data's highlight flag overrides the entry's own; highlighted icons
                    // are white, the others use the configured color at 0.65.
                    boolean highlight = chaynsIDAreaDatas.get(i).isHighlight();

                    if (chaynsIDAreaDatas.get(i).getData() != null)
                    {
                        highlight = chaynsIDAreaDatas.get(i).getData().isHighlight();
                    }

                    itvChaynsID.setTextColor(highlight ? getResources().getColor(R.color.account_white) : ColorManager.getINSTANCE().getColor(0.65f));

                    TextView tvChaynsID = (TextView)item.findViewById(R.id.tvChaynsID);

                    if (chaynsIDAreaDatas.get(i).getData() != null && chaynsIDAreaDatas.get(i).getData().getText() != null)
                    {
                        tvChaynsID.setText(chaynsIDAreaDatas.get(i).getData().getText());
                    }
                    else
                    {
                        tvChaynsID.setVisibility(View.INVISIBLE);
                    }

                    // Each click reads its entry from the tag; entries whose data is disabled do
                    // nothing. Tapp entries join their URL params with "&", e.g. ["a=1","b=2"]
                    // gives "a=1&b=2", register the tapp callback and select by id; URL entries
                    // open WebActivity with a new Tab holding the icon and URL.
                    item.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                String params;
                                ChaynsIDAreaData data = (ChaynsIDAreaData)v.getTag();

                                // check if disabled
                                if (data != null && (data.getData() == null || data.getData().isDisable() == false))
                                {
                                    if (data.getTapp() != null)
                                    {
                                        params = null;

                                        if (data.getTapp().getUrlParams() != null && data.getTapp().getUrlParams().size() > 0)
                                        {
                                            params = StringUtils.join(data.getTapp().getUrlParams(), "&");
                                        }

                                        if (data.getTapp().getCallback() != null)
                                        {
                                            SlitteApp.addTappCallback(data.getTapp().getId(), data.getTapp().getCallback());
                                        }

                                        onSelectTabEvent(new OnSelectTapEvent(data.getTapp().getId(), params, OnSelectTapEvent.TapEventType.TAPPID, false));
                                    }
                                    else if (data.getUrl() != null)
                                    {
                                        Intent intent = new Intent(SlitteActivity.this, WebActivity.class);
                                        Tab tab = new Tab();
                                        tab.setIcon(data.getIcon());
                                        tab.setUrl(data.getUrl());

                                        intent.putExtra("INTENT_EXTRA_TAPP", tab);
                                        startActivity(intent);
                                    }
                                }
                            }
                        });

                    rlChaynsIDArea.addView(item);
                }
            }
            else
            {
                chaynsIDAreaOne.setVisibility(View.GONE);
                chaynsIDAreaMore.setVisibility(View.GONE);

                if (toolbar != null)
                {
                    toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
                }
            }
        }
        else
        {
            if (toolbar != null)
            {
                toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
            }

            header.findViewById(R.id.llMenuHeaderContainer).setVisibility(View.GONE);

            // When logged out the login row shows only with a nonzero connect setting, the login
            // button enabled and login not deactivated by the app mode.
            if (SettingsManager.getINSTANCE().getFacebookConnect() != 0 && SettingsManager.getINSTANCE().showLoginButton() && SlitteApp.getAppModeSettings().isDeactivateLogin() == false)
            {
                // set visible
                header.findViewById(R.id.llMenueHeaderLoginContainer).setVisibility(View.VISIBLE);

                header.findViewById(R.id.llMenueHeaderLoginContainer).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            m_DrawerLayout.closeDrawers();
                            LoginManager.getInstance().login(SlitteActivity.this, false);
                        }
                    });
            }
        }
    }

    /**
     * The footer is inflated once with its colors and cog icon; each call rebinds the settings row
     * and the imprint and privacy links. The imprint area shows when an imprint exists with a
     * positive imprint or privacy tapp id, each link shows only for its own positive id, and a
     * click selects that tapp with its parameter.
     */
    public void updateFooter()
    {
        if (footer==null)
        {
            LayoutInflater inflater=LayoutInflater.from(SlitteApp.getAppContext());
            footer=inflater.inflate(R.layout.left_menu_footer, null, false);
            footer.setBackgroundColor(ColorManager.getINSTANCE().getMenuFooterBackground());
            footer.findViewById(R.id.vLeftMenuDivider).setBackgroundColor(ColorManager.getINSTANCE().getMenuFooterLine());
            footer.findViewById(R.id.vLeftMenuDivider2).setBackgroundColor(ColorManager.getINSTANCE().getMenuFooterLine());

            IconTextView itvTappIcon=(IconTextView)footer.findViewById(R.id.itvTappIcon);

            itvTappIcon.setText(Iconify.IconValue.fa_cog.formattedName());
            itvTappIcon.setTextColor(ColorManager.getINSTANCE().getMenuInActiveIcon());

            m_lvLeftMenu.addFooterView(footer);
        }

        TextView tvTappName=(TextView)footer.findViewById(R.id.tvTappName);
        tvTappName.setText(R.string.settings);
        tvTappName.setTextColor(ColorManager.getINSTANCE().getBodyText());

        footer.findViewById(R.id.rlLeftMenuItemContainer).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startActivity(new Intent(SlitteActivity.this, SlittePreferenceActivity.class));
                }
            });

        if (SettingsManager.getINSTANCE().getImprint()!=null && (SettingsManager.getINSTANCE().getImprint().getImprintTappId() > 0 || SettingsManager.getINSTANCE().getImprint().getPrivacyTappId() > 0))
        {
            footer.findViewById(R.id.vLeftMenuDivider2).setVisibility(View.VISIBLE);
            footer.findViewById(R.id.rlFooterImprintContainer).setVisibility(View.VISIBLE);
            TextView tvImprint= (TextView)footer.findViewById(R.id.tvImprint);

            if (SettingsManager.getINSTANCE().getImprint().getImprintTappId()> 0)
            {
                tvImprint.setVisibility(View.VISIBLE);
                tvImprint.setTextColor(ColorManager.getINSTANCE().getMenuGroupArrow());
                tvImprint.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onSelectTabEvent(new OnSelectTapEvent(SettingsManager.getINSTANCE().getImprint().getImprintTappId(), SettingsManager.getINSTANCE().getImprint().getImprintParam(), OnSelectTapEvent.TapEventType.TAPPID, false, true));
                    }
                });
            }
            else
            {
                tvImprint.setVisibility(View.GONE);
            }

            TextView tvPrivacy=(TextView)footer.findViewById(R.id.tvPrivacy);

            if (SettingsManager.getINSTANCE().getImprint().getPrivacyTappId()> 0)
            {
                tvPrivacy.setVisibility(View.VISIBLE);
                tvPrivacy.setTextColor(ColorManager.getINSTANCE().getMenuGroupArrow());
                tvPrivacy.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onSelectTabEvent(new OnSelectTapEvent(SettingsManager.getINSTANCE().getImprint().getPrivacyTappId(), SettingsManager.getINSTANCE().getImprint().getPrivacyParam(), OnSelectTapEvent.TapEventType.TAPPID, false, true));
                    }
                });
            }
            else
            {
                tvPrivacy.setVisibility(View.GONE);
            }
        }
        else
        {
            footer.findViewById(R.id.vLeftMenuDivider2).setVisibility(View.GONE);
            footer.findViewById(R.id.rlFooterImprintContainer).setVisibility(View.GONE);
        }
    }
}
