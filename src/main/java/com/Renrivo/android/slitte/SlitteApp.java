/*
 * Holds process-wide app state in static fields of the Application subclass and starts shared
 * services when the process is created. onCreate stores the application context first, because the
 * static helpers here read resources, preferences and system services through getAppContext, then
 * starts the beacon, login, tab, analytics, location and cache singletons and moves stored UAC
 * group data into the login session. The other static methods are flag getters and setters, checks
 * against the session's UAC groups, install-source checks, per-tapp maps of URL parameters and
 * callbacks, and the mapping between color scheme IDs and colors. The instance also receives the
 * location client callbacks and the ColorManager initialize callback.
 */
package com.Renrivo.android.slitte;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.beacon.NewBeaconManager;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.sdk.login.tobit.UACGroupIDs;
import com.Renrivo.android.sdk.login.tobit.models.UACGroup;
import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnGoogleApiClientConnectionFailed;
import com.Renrivo.android.slitte.manager.AppCacheManager;
import com.Renrivo.android.slitte.manager.BeaconHandler;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.analytics.AnalyticsHelper;
import com.Renrivo.android.slitte.utils.analytics.ChaynsExceptionParser;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Color scheme IDs with color codes
 * 1 = 6E6E6E
 * 2 = 6E6E6E
 * 3 = 6E6E6E
 * 4 = 0055A4 (Blau)
 * 5 = 37913C (Grün)
 * 6 = AC0000 (Rot)
 * 7 = 836849 (Braun)
 * 8 = ff811a (Orange)
 * 9 = 5E4883 (Lila)
 * 10 = 707FAF (Violett)
 * 11 = 009EE0 (Blau)
 */

public class SlitteApp extends Application implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, ColorManager.IColorInitialize {

	/**
	 * Set in onCreate; every static helper that reads resources, preferences or system services
	 * goes through getAppContext, so calling them before onCreate works on a null context.
	 */
	private static Context m_appContext;
	private static boolean m_bPlayStream = false;
	/**
	 * Volatile and also read and written through synchronized accessors, so a change made on one
	 * thread is seen by the others.
	 */
	private static volatile boolean m_bIsMainActivityInForground = false;
	private static boolean m_bIsSplashScreenGetSlitteData = false;
	private static String m_sDeviceLanguage = null;
	private static boolean m_bReloadOnForground = false;
	private static boolean m_bShowRateDialog = true;

	/**
	 * Static List to extend App Memory
	 */
	public static final List<byte[]> LIST_DEBUG_EXTRA_RAM = new ArrayList<byte[]>();

	/**
	 * Fetched lazily by registerSensorManager and set back to null by unregisterSensorListener, so
	 * getSensorManager returns null outside that window.
	 */
	private static SensorManager m_gyroSensorManager = null;

	/**
	 * Either null or a non-empty list; setFBFriends never stores an empty list.
	 */
	private static List<JSONArray> m_fbFriends = null;
	private static boolean m_showBeaconNoti = false;
	private static boolean m_deleteBeaconNoti = false;

	/**
	 * Filled lazily from TabManager by getFirstStartTapps and reset to null by
	 * clearFirstStartTapps.
	 */
	private static ArrayList<TabGroup> m_firstStartTapps = null;

	private static boolean m_appFromBackground = false;

	/**
	 * Maps a tapp ID to its URL parameters joined with '&'; created on the first addTappURLParam
	 * call, so the getters return null until then.
	 */
	private static SparseArray<String> m_urlTappsParams = null;

	/**
	 * Maps a tapp ID to its callbacks joined with ';'; created on the first addTappCallback call.
	 */
	private static SparseArray<String> m_urlTappsCallbacks = null;

	// / Current Screen orientation status
	private static int m_currentScreenOrientation = -2;

	/**
	 * Built in onCreate but not connected there; onConnected and onConnectionFailed fire only
	 * after connect() has been called on this client.
	 */
	private static GoogleApiClient m_googleApiClient;
	private static NewBeaconManager mBeaconManager;

	@Override
	public void onCreate() {
		Logger.enter();
		super.onCreate();

		// Must come first: setUACGroupsFromOldSettings and the other static helpers below read the
		// context through getAppContext.
		m_appContext = getApplicationContext();
		mBeaconManager = new NewBeaconManager(m_appContext);

		BeaconHandler.getInstance();

		FacebookSdk.sdkInitialize(m_appContext);

		// Registers this object as the ColorManager.IColorInitialize, whose initializeColorManager
		// builds the color setup from the theme mode and scheme color.
		ColorManager.register(this);

		LoginManager.getInstance().initFBAccessToken(); // für Facebook Login

		// Runs after the login manager is set up, because it reads and writes the session's UAC
		// groups.
		setUACGroupsFromOldSettings(); // For Updaters

		// Init Tapps
		TabManager.getINSTANCE();

		// Analytics is switched on only when at least one tracking ID is configured; a null or
		// empty list leaves it untouched.
		if (SettingsManager.getINSTANCE().getGaIds() != null
				&& SettingsManager.getINSTANCE().getGaIds().size() > 0) {

			AnalyticsHelper.setEnableAnalytics(true);
			AnalyticsHelper.setTrackingIds(SettingsManager.getINSTANCE().getGaIds());
		}
		// catched Exception vom Google Analytics Report
		final Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The parser is attached only when the default uncaught-exception handler is an
		// ExceptionReporter; any other handler stays as it is.
		if (uncaughtExceptionHandler instanceof ExceptionReporter) {
			final ExceptionReporter exceptionReporter = (ExceptionReporter) uncaughtExceptionHandler;
			exceptionReporter.setExceptionParser(new ChaynsExceptionParser());
		}

		// Init GPS Location
        m_googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

		// init CacheManager
		AppCacheManager.getINSTANCE();

	}

	@Override
	public void onTrimMemory(int _level) {
		super.onTrimMemory(_level);
	}

	/**
	 * Übernimmt die UAC Gruppen aus den alten Einstellungen (PREF_SETTINGS, als Json),
	 * wird nur beim AppStart und ohne UAC Groups übernommen
	 */
	private void setUACGroupsFromOldSettings() {

		// Legacy settings are stored as one JSON string under PREF_SETTINGS; null means nothing is
		// left to move.
		String prefOldSettings = Preferences.getPreference(getAppContext(),
				"PREF_SETTINGS", null);

		if (prefOldSettings != null) {

			// Groups are taken over only when the session has none yet, so groups already in the
			// session are never overwritten.
			if (LoginManager.getInstance().getTobitSession().getUACGroups() == null) {

				JSONObject jsonSettings = null;

				try {
					jsonSettings = new JSONObject(prefOldSettings);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Malformed JSON leaves jsonSettings null: nothing is moved, but the preference is
				// still removed below.
				if (jsonSettings != null) {

					JSONObject jsonuacGroups = jsonSettings.optJSONObject("UACGroups");

					if (jsonuacGroups != null) {

						JSONArray items = jsonuacGroups.optJSONArray("Items");
						if (items != null) {

							ArrayList<UACGroup> uacGroups = new ArrayList<UACGroup>();

							for (int i = 0; i < items.length(); i++) {

								JSONObject item = items.optJSONObject(i);

								if (item != null) {
									// Missing keys fall back to the opt defaults: GroupID 0, Name
									// empty, and Active true.
									int iGroupID = item.optInt("GroupID");
									String iGroupName = item.optString("Name");
									boolean active = item.optBoolean("Active", true);

									uacGroups.add(new UACGroup(iGroupID, iGroupName, active));
								}
							}

							// An empty Items array still sets an empty, non-null list, so later
							// starts skip this step.
							LoginManager.getInstance().getTobitSession()
									.setUACGroups(uacGroups);
						}
					}
				}
			}

			// Removed whether or not any groups were moved, so this step runs at most once for a
			// stored value.
			Preferences.setPreference(getAppContext(), "PREF_SETTINGS", null);
		}
	}

	public static Context getAppContext() {
		return m_appContext;
	}

	public static synchronized boolean isActivityInForground() {
		return m_bIsMainActivityInForground;
	}

	public static synchronized void setIsActivityInForground(boolean _bIsMainActivityInForground) {
		SlitteApp.m_bIsMainActivityInForground = _bIsMainActivityInForground;
	}

	public static String getAppName() {
		return m_appContext.getString(R.string.app_name);
	}

	public static boolean isPlayStream() {
		return m_bPlayStream;
	}

	public static void setIsPlayStream(boolean _bSetPlayStream) {
		m_bPlayStream = _bSetPlayStream;
	}

	public static boolean isReloadOnForground() {
		return m_bReloadOnForground;
	}

	public static boolean IsSplashscreenGetSlitteData() {
		return m_bIsSplashScreenGetSlitteData;
	}

	public static void setReloadOnForground(boolean _bReloadOnForground) {
		SlitteApp.m_bReloadOnForground = _bReloadOnForground;
	}

	public static void setIsSplashscreenGetSlitteData(boolean _value) {
		SlitteApp.m_bIsSplashScreenGetSlitteData = _value;
	}

	public static String getDeviceLanguage() {
		Logger.enter();

		// Computed on the first call and then cached, so a later locale change is not seen; the
		// value is the language's display name, such as "English" under an English default locale.
		if (m_sDeviceLanguage == null) {
			m_sDeviceLanguage = Locale.getDefault().getDisplayLanguage();
		}

		return m_sDeviceLanguage;
	}

	/**
	 * Legt einen EventListener für den "Gyro Sensor" fest
	 *
	 * @param _eventListener
	 */
	public static void registerSensorManager(SensorEventListener _eventListener) {

		// The manager is fetched lazily; a null listener only makes sure the manager is fetched.
		if (m_gyroSensorManager == null)
			m_gyroSensorManager = (SensorManager) getAppContext()
					.getSystemService(Context.SENSOR_SERVICE);
		// Listens on the default gyroscope at the game rate.
		if (_eventListener != null)
			m_gyroSensorManager.registerListener(_eventListener,
					m_gyroSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
					SensorManager.SENSOR_DELAY_GAME);

	}

	/**
	 * Meldet den EventListener vom "Gyro Sensor" ab und gibt den SensorManager frei
	 *
	 * @param _eventListener
	 */
	public static void unregisterSensorListener(SensorEventListener _eventListener) {

		if (m_gyroSensorManager != null) {
			m_gyroSensorManager.unregisterListener(_eventListener,
					m_gyroSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE));
			// Dropping the reference makes the next registerSensorManager fetch the manager again.
			m_gyroSensorManager = null;
		}
	}

	public static SensorManager getSensorManager() {
		return m_gyroSensorManager;
	}

	// Löst absichtlich eine ArithmeticException aus
	public static void createExeption() {
		Logger.enter();

		int i = 0;
		int i1 = 15 / i;

	}

	public static List<JSONArray> getFBFriends() {
		return SlitteApp.m_fbFriends;
	}

	public static void setFBFriends(List<JSONArray> _friends) {
		// The friends are copied into a new list, and null or empty input is stored as null, so
		// getFBFriends never returns an empty list.
		if (_friends != null && _friends.size() > 0) {
			SlitteApp.m_fbFriends = new ArrayList<JSONArray>();
			SlitteApp.m_fbFriends.addAll(_friends);
		} else {
			SlitteApp.m_fbFriends = null;
		}
	}

	/**
	 * Can WebView Debugging
	 */
	public static boolean canWebViewDebugging() {
		boolean isInUAC = false;

		// True as soon as one group has the developers ID constant or the name "Developers" in any
		// case; false when the session has no groups.
		if (getUACGroups() != null && getUACGroups().size() > 0) {
			for (UACGroup group : getUACGroups()) {
				if (group.getGroupID() == UACGroupIDs.UAC_GROUP_DEVELOPERS_ID || group.getGroupName().equalsIgnoreCase("Developers")) {
					isInUAC = true;
					break;
				}
			}
		}

		return isInUAC;
	}

	/**
	 * Können diesen Gruppenname der Benutzer in der UAC Gruppe?
	 * Wird einen Wert überprüfen
	 *
	 * @param _uacGruppeID Number to the UAC_Group (uac_groupID)
	 */
	public static boolean isInUACGroup(int _uacGruppeID, boolean _checkActive) {
		boolean isInUAC = false;

		if (getUACGroups() != null && getUACGroups().size() > 0) {
			for (UACGroup group : getUACGroups()) {
				// Only the first group with the ID counts. With _checkActive its active flag
				// becomes the result: for group 5 present but inactive, isInUACGroup(5, true) is
				// false and isInUACGroup(5, false) is true.
				if (group.getGroupID() == _uacGruppeID) {
					isInUAC = true;
					if (_checkActive)
						isInUAC = group.isActive();
					break;
				}
			}
		}
		return isInUAC;
	}

	/**
	 * Können diesen Gruppenname der Benutzer in der UAC Gruppe?
	 * Wird einen Wert überprüfen
	 *
	 * @param _uacGruppeID Number to the UAC_Group (uac_groupID)
	 */
	public static boolean isInUACGroup(int _uacGruppeID) {
		// Membership only; the group's active flag is ignored.
		return isInUACGroup(_uacGruppeID, false);
	}

	/**
	 * Können diesen Gruppenname der Benutzer in der UAC Gruppe?
	 *
	 * @param _uacGruppenName EX. "sales"
	 */
	public static boolean isInUACGroup(String _uacGruppenName) {
		boolean isInUAC = false;

		if (getUACGroups() != null && getUACGroups().size() > 0) {
			for (UACGroup group : getUACGroups()) {
				// The name is matched case-insensitively, so "Sales" matches "sales"; the active
				// flag is not checked.
				if (group.getGroupName().equalsIgnoreCase(_uacGruppenName)) {
					isInUAC = true;
					break;
				}
			}
		}
		return isInUAC;
	}

	public static ArrayList<UACGroup> getUACGroups() {
		return LoginManager.getInstance().getTobitSession().getUACGroups();
	}

	public static int getCacheSize() {

		ActivityManager am_memory = (ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = am_memory.getMemoryClass();
		// Turns the memory class from megabytes into bytes and keeps one eighth, e.g. 128 MB gives
		// 134217728 / 8 = 16777216 bytes.
		memoryClass = (memoryClass * 1024 * 1024) / 8;
		return memoryClass;
	}

	public static void setAppFromBackground(boolean _value) {
		m_appFromBackground = _value;
	}

	/**
	 * @return true if the App getting from Background to foreground
	 */
	public static boolean isAppFromBackground() {
		return m_appFromBackground;
	}

	public static String getSiteID() {
		return getAppContext().getString(R.string.site_id1) + "-"
				+ getAppContext().getString(R.string.site_id2);
	}

	/**
	 * Sollen wir die Beacon Benachrichtigung anzeigen?
	 *
	 * @param _value
	 */
	public static void setShowBeaconNoti(boolean _value) {
		SlitteApp.m_showBeaconNoti = _value;
	}

	public static boolean isShownBeaconNoti() {
		return SlitteApp.m_showBeaconNoti;
	}

	/**
	 * Sollen wir die Beacon Benachrichtigung Löschen?
	 *
	 * @param _value
	 */
	public static void setDeleteBeaconNoti(boolean _value) {
		SlitteApp.m_deleteBeaconNoti = _value;
	}

	public static boolean isDeleteBeaconNoti() {
		return SlitteApp.m_deleteBeaconNoti;
	}

	public static boolean isBluetoothOn() {
		boolean retval = false;

		// API 18 is the first level with Bluetooth LE; on older devices the result is false. On
		// newer ones it is true only with an adapter, the LE feature and Bluetooth switched on.
		if (Build.VERSION.SDK_INT >= 18) {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter != null) {
				if (getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
					if (bluetoothAdapter.isEnabled()) {
						retval = true;
					}
				}
			}
		}

		return retval;
	}

	public static synchronized void setFirstStartTapps() {
		// Synchronized so that concurrent callers of getFirstStartTapps see one stored value.
		m_firstStartTapps = TabManager.getINSTANCE().getTabGroups();
	}

	public static ArrayList<TabGroup> getFirstStartTapps() {
		// The first call after start or after clearFirstStartTapps takes the current tab groups
		// from TabManager; later calls return that same stored value.
		if (m_firstStartTapps == null) {
			setFirstStartTapps();
		}
		return m_firstStartTapps;
	}

	public static void clearFirstStartTapps() {
		m_firstStartTapps = null;
	}

	public static boolean isInstalledFromStore() {

		String installerID = null;

		//Wenn null, dann nicht über Store installiert
		//Wenn com.android.vending, dann über Google Play Store installiert
		//Wenn com.amazon.venezia, dann über Amazon Play Store installiert

		try {
			// A failing lookup is logged and leaves installerID null, which counts as not
			// installed from a store.
			installerID = getAppContext().getPackageManager().getInstallerPackageName(getAppContext().getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Uses contains, not equals, so an installer name that only includes one of the two store
		// package names also counts.
		if (installerID != null && (installerID.contains("com.android.vending") || installerID.contains("com.amazon.venezia"))) {
			return true;
		}
		return false;
	}

	public static boolean isInstalledFromPlayStore() {

		String installerID = null;

		//Wenn null, dann nicht über Store installiert
		//Wenn com.android.vending, dann über Google Play Store installiert
		//Wenn com.amazon.venezia, dann über Amazon Play Store installiert

		try {
			// Same lookup as in isInstalledFromStore, but only the Google Play installer name
			// gives true.
			installerID = getAppContext().getPackageManager().getInstallerPackageName(getAppContext().getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (installerID != null && (installerID.contains("com.android.vending"))) {
			return true;
		}
		return false;
	}

	public static boolean isInstalledFromAmazonStore() {

		String installerID = null;

		//Wenn null, dann nicht über Store installiert
		//Wenn com.android.vending, dann über Google Play Store installiert
		//Wenn com.amazon.venezia, dann über Amazon Play Store installiert

		try {
			// Same lookup, but only the second store's installer name gives true.
			installerID = getAppContext().getPackageManager().getInstallerPackageName(getAppContext().getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (installerID != null && (installerID.contains("com.amazon.venezia"))) {
			return true;
		}
		return false;
	}

	public static String getInstallerSource() {

		String installerID = null;

		//Wenn null, dann nicht über Store installiert
		//Wenn com.android.vending, dann über Google Play Store installiert
		//Wenn com.amazon.venezia, dann über Amazon Play Store installiert

		try {
			installerID = getAppContext().getPackageManager().getInstallerPackageName(getAppContext().getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Google Play gives null, the second store gives "amazon", no installer gives "cloud", and
		// any other installer gives its raw package name.
		if (installerID != null) {
			if (installerID.contains("com.android.vending")) {
				return null;
			} else if (installerID.contains("com.amazon.venezia")) {
				return "amazon";
			}
		} else {
			return "cloud";
		}

		return installerID;
	}

	public static String getTappCallbacks(int tappId) {
		String retval = null;

		if (m_urlTappsCallbacks != null) {
			// Null when no callback has been added for the tapp or the map was never created.
			retval = m_urlTappsCallbacks.get(tappId);
		}

		return retval;
	}

	public static void removeTappCallbacks(int tappId) {
		if (m_urlTappsCallbacks != null) {
			// Deletes every callback joined for the tapp, not only the last one added.
			m_urlTappsCallbacks.delete(tappId);
		}
	}

	public static void addTappCallback(int tappId, String callback) {
		if (m_urlTappsCallbacks == null) {
			m_urlTappsCallbacks = new SparseArray<String>();
		}

		// Callbacks add up per tapp: adding "a" and then "b" for tapp 7 stores "a;b".
		String oldCallback = m_urlTappsCallbacks.get(tappId);
		if (oldCallback == null) {
			m_urlTappsCallbacks.put(tappId, callback);
		} else {
			m_urlTappsCallbacks.put(tappId, oldCallback + ";" + callback);
		}
	}

	/**
	 * Gets the params for the tapp
	 *
	 * @param _tappID
	 * @return The url params, when there are no url params return null
	 */
	public static String getTappURLParam(int _tappID) {
		String retval = null;

		if (m_urlTappsParams != null) {
			// Null when no parameter has been added for the tapp or the map was never created.
			retval = m_urlTappsParams.get(_tappID);
		}

		return retval;
	}

	public static void removeTappURLParam(int _tappID) {
		if (m_urlTappsParams != null) {
			m_urlTappsParams.delete(_tappID);
		}
	}

	/**
	 * Fügt einen Url Param hinzu
	 * Ein führendes ? oder & wird entfernt, weitere Params werden mit & angehängt
	 *
	 * @param _tappID
	 * @param _param
	 */
	public static void addTappURLParam(int _tappID, String _param) {
		if (m_urlTappsParams == null) {
			m_urlTappsParams = new SparseArray<String>();

		}

		// A leading '?' and then a leading '&' are removed, so "?&x=1" becomes "x=1".
		if (_param != null && _param.length() > 0) {
			//remove wrong marks from bei the start of new Url parameters
			if (_param.startsWith("?")) {
				_param = _param.substring(1, _param.length());
			}

			if (_param.startsWith("&")) {
				_param = _param.substring(1, _param.length());
			}
		}

		// Parameters add up per tapp: adding "?a=1" and then "&b=2" stores "a=1&b=2".
		String param = m_urlTappsParams.get(_tappID);
		if (param == null) {
			m_urlTappsParams.put(_tappID, _param);
		} else {
			m_urlTappsParams.put(_tappID, param + "&" + _param);
		}
	}

	/**
	 * Gibt die App Mode Settings aus den Preferences oder neue Default Settings zurück
	 */
	public static AppModeSettings getAppModeSettings() {

		AppModeSettings settings = null;
		String strAppModeSettings = Preferences.getPreference(getAppContext(), "PREF_SETTINGS_APP_MODE", null);

		// Each call parses the stored JSON into a new object, or returns a new default object when
		// nothing is stored.
		if (strAppModeSettings != null) {
			settings = new Gson().fromJson(strAppModeSettings, AppModeSettings.class);
		} else {
			settings = new AppModeSettings();
		}

		return settings;
	}

	/**
	 * Ob wir wir überhaupt Rate Dialog Zeigen wollen?
	 *
	 * @param value
	 */
	public static void setShowRateDialog(boolean value) {
		SlitteApp.m_bShowRateDialog = value;
	}

	public static boolean showRateDialog() {
		return SlitteApp.m_bShowRateDialog;
	}

	/**
	 * Sichert den aktuellen Bildschirm Orientation Zustand
	 *
	 * @param orientation
	 */
	public static void setCurrentScreenOrientation(int orientation) {
		m_currentScreenOrientation = orientation;
	}

	/**
	 * Gibt den Zustand des Bildschirm Orientation zurück
	 */
	public static int getCurrentScreenOrientation() {
		return m_currentScreenOrientation;
	}

	public static boolean isProductDevice() {
		boolean retval = false;

		String strDeviceIdentifier = DeviceIdentifier.getDeviceIdentifier(getAppContext());

		if (strDeviceIdentifier != null && (strDeviceIdentifier.equalsIgnoreCase("f1b125f1ff77ad0c")
				|| strDeviceIdentifier.equalsIgnoreCase("53d7bd2622ba5996")
				|| strDeviceIdentifier.equalsIgnoreCase("")
				|| strDeviceIdentifier.equalsIgnoreCase("fcd53a4eac697e16") || strDeviceIdentifier.equalsIgnoreCase("3e60a972c6b1f52a"))) {
			retval = true;
		}

		return retval;
	}

	public static boolean isEmulator() {
		boolean retval = false;

		String strDeviceIdentifier = DeviceIdentifier.getDeviceIdentifier(getAppContext());

		if (strDeviceIdentifier != null && strDeviceIdentifier.equalsIgnoreCase("3e60a972c6b1f52a")) {
			retval = true;
		}

		return retval;
	}

	public static String getHockeyAppID() {
		return "3f1c2a9e5b7d4e2a9c417d0b6a8e5f21";
	}

	public static GoogleApiClient getGoogleApiClient() {
		return m_googleApiClient;
	}

	public static boolean isGoogleApiClientConnected() {
		return m_googleApiClient.isConnected();
	}

	public static NewBeaconManager getBeaconManager() {
		return mBeaconManager;
	}

	@Override
	public void onConnected(Bundle bundle) {
		// The last known location is saved only when the location permission is already granted;
		// otherwise connecting does nothing here.
		if (PermissionManager.PERMISSIONS.LOCATION.hasPermission())
			GPSManager.getINSTANCE().saveLastKnwownLocation();
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// The failure is not handled here; its error code is posted on the EventBus for
		// subscribers.
		EventBus.getInstance().post(new OnGoogleApiClientConnectionFailed(connectionResult.getErrorCode()));
	}

	@Override
	public void initializeColorManager() {
		// The mode from the settings holds unless the PREF_DARK_MODE_TEST preference exists.
		ColorManager.MODE mode = SettingsManager.getINSTANCE().getThemeMode();

		// TEST
		if (Preferences.exists(getAppContext(), "PREF_DARK_MODE_TEST")) {
			// When the test preference exists it decides the mode: true forces DARK, false forces
			// LIGHT.
			if (Preferences.getPreference(getAppContext(), "PREF_DARK_MODE_TEST", false)) {
				mode = ColorManager.MODE.DARK;
			} else {
				mode = ColorManager.MODE.LIGHT;
			}
		}
		ColorManager.initialize(getDefaultColorSchemeColor(), mode);
	}

	/**
	 * Gibt aus den Settings oder default die ColorScheme Color zurück
	 * Default Color ist Grau (unter Einstellungen)
	 *
	 * @return toColor (android.graphics.Color)
	 */
	public static int getDefaultColorSchemeColor() {

		// A theme color from the settings wins; only when it is null does the scheme ID from the
		// colorsheme integer resource choose the color.
		String color = SettingsManager.getINSTANCE().getThemeColor();

		if (color == null) {
			// Scheme IDs 1 to 3 and any unknown ID fall to the grey default, as in the table above
			// the class.
			switch (getAppContext().getResources().getInteger(R.integer.colorsheme)) {
				case 4:
					color = "#0055A4";
					break;
				case 5:
					color = "#37913C";
					break;
				case 6:
					color = "#AC0000";
					break;
				case 7:
					color = "#836849";
					break;
				case 8:
					color = "#ff811a";
					break;
				case 9:
					color = "#5E4883";
					break;
				case 10:
					color = "#707FAF";
					break;
				case 11:
					color = "#009EE0";
					break;
				default:
					color = "#6E6E6E"; //grau Default
					break;
			}
		}

		// A stored PREF_COLOR_TEST value overrides the result; the parsed scheme color is only the
		// default for that lookup.
		return Preferences.getPreference(getAppContext(), "PREF_COLOR_TEST",
				Color.parseColor(color));
	}

	/**
	 * Gib ein Farbecode als ColorID
	 *
	 * @param color
	 */
	public static int getColorSchemeID(int color) {
		// The alpha byte is masked off before formatting, so 0xFF0055A4 becomes "#0055A4" and maps
		// to 4.
		String hexColor = String.format("#%06X", (0xFFFFFF & color));
		// Grey, and any color not listed below, maps to 1; the case-insensitive compare lets
		// "#ff811a" match the uppercase formatted string.
		int retval = 1;

		if (hexColor.equalsIgnoreCase("#0055A4")) {
			retval = 4;
		} else if (hexColor.equalsIgnoreCase("#37913C")) {
			retval = 5;
		} else if (hexColor.equalsIgnoreCase("#AC0000")) {
			retval = 6;
		} else if (hexColor.equalsIgnoreCase("#836849")) {
			retval = 7;
		} else if (hexColor.equalsIgnoreCase("#ff811a")) {
			retval = 8;
		} else if (hexColor.equalsIgnoreCase("#5E4883")) {
			retval = 9;
		} else if (hexColor.equalsIgnoreCase("#707FAF")) {
			retval = 10;
		} else if (hexColor.equalsIgnoreCase("#009EE0")) {
			retval = 11;
		}

		return retval;
	}

}
