package com.Renrivo.android.C2DMLibrary;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import java.io.IOException;

public abstract class C2DMBaseReceiver extends WakefulIntentService {

	private static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";

	// Version number of this library
	public static final String LIBRARY_VERSION = "1.105";

	// Release or debug build of this library
	public static final String LIBRARY_TYPE = "Release";

	public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";

	public static final String EXTRA_ERROR = "error";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";

	public static final String ERR_ACCOUNT_MISSING = "ACCOUNT_MISSING";
	public static final String ERR_AUTHENTICATION_FAILED = "AUTHENTICATION_FAILED";
	public static final String ERR_INVALID_PARAMETERS = "INVALID_PARAMETERS";
	public static final String ERR_INVALID_SENDER = "INVALID_SENDER";
	public static final String ERR_PHONE_REGISTRATION_ERROR = "PHONE_REGISTRATION_ERROR";
	public static final String ERR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
	public static final String ERR_TOO_MANY_REGISTRATIONS = "TOO_MANY_REGISTRATIONS";

	/**
	 * C2DM registration states.
	 * 
	 */
	public enum eC2DMRegStati {
		/** The C2DM registration is needed in the next launch. */
		FIRST_START,
		/** C2DM is not needed. */
		NO_PUSH,
		/** A C2DM registration has been started. */
		C2DM_REG_IN_PROGRESS,
		/** The server registration is in progress. */
		THIRD_PARTY_REG_IN_PROGRESS,
		/** The server registration is done. */
		DONE,
		/** A C2DM unregistration is in progress. */
		UNREG_IN_PROGRESS,
		/** The C2DM registration must be attempted again. */
		C2DM_REG_TRY_AGAIN,
		/** The server registration must be attempted again. */
		THIRD_PARTY_REG_TRY_AGAIN,
		/** The app was not installed from the market. */
		NOT_FROM_MARKET
	}
	public static final String PREF_C2DM_REGISTRATION_STATUS = "C2DMRegistrationStatus";

	public static final String C2DM_STR_INTENT_EXTRA_MESSAGE = "IntentMessage";
	public static final String C2DM_STR_INTENT_EXTRA_SHOW_BUTTONS = "ShowButtons";
	public static final String C2DM_STR_INTENT_EXTRA_IS_HIGH_PRIO = "IsHighPrio";

	public C2DMBaseReceiver(String _strSenderId) {
		super(_strSenderId);
	}

	/**
	 * Called when a cloud message has been received.
	 */
	private void onMessage(Context _context, Intent _intent) {
		// get the payload (it is a json string) and pass it to the handle method
		String strPayload = _intent.getStringExtra("payload");
		handlePayload(_context, strPayload);
	}

	/**
	 * The handlePayload is a abstract method.<br>
	 * It must be implemented within the child-class.<br>
	 * 
	 * @param _context
	 *            The context
	 * @param _strPayload
	 *            The json string payload.
	 */
	protected abstract void handlePayload(Context _context, String _strPayload);

	/**
	 * Called when the registration with Google Server is done.
	 */
	public abstract boolean onRegistrered(final Context _context, final String _strRegistrationId) throws IOException;

	public abstract void onUnregistered(Context _context);

	public abstract void setC2DMStatusInPrefs(Context _context, eC2DMRegStati _eC2dmRegStatus);

	protected abstract void dontUsePush(Context _context);

	protected abstract void showPushErrorMessage(Context _context, String _strMessage);

	/**
	 * Called when the registration failed.
	 */
	public void onError(Context _context, String _strErrorId) {
		if (_strErrorId.compareTo(ERR_SERVICE_NOT_AVAILABLE) == 0) {
			setC2DMStatusInPrefs(_context, eC2DMRegStati.C2DM_REG_TRY_AGAIN);
		} else if (_strErrorId.compareTo(ERR_ACCOUNT_MISSING) == 0) {
			String strAccountMissingMessage = getAccountMissingMessage();
			if (TextUtils.isEmpty(strAccountMissingMessage)) {
				strAccountMissingMessage = "Es ist kein Google-Account hinterlegt. Um C2DM (Push-Dienst) nutzen zu können, fügen Sie bitte einen gültigen Google-Account hinzu und schalten Sie den Notifizierungsdienst anschließend in den Einstellungen dieser App ein.";
			}
			showPushErrorMessage(_context, strAccountMissingMessage);
			dontUsePush(_context);
		} else if (_strErrorId.compareTo(ERR_AUTHENTICATION_FAILED) == 0) {
			String strAuthenticationFailedMessage = getAuthenticationFailedMessage();
			if (TextUtils.isEmpty(strAuthenticationFailedMessage)) {
				strAuthenticationFailedMessage = "Das Passwort des hinterlegten Google-Accounts ist falsch. Um C2DM (Push-Dienst) nutzen zu können, korrigieren Sie dies bitte und schalten den Notifizierungsdienst anschließend in den Einstellungen dieser App ein.";
			}
			showPushErrorMessage(_context, strAuthenticationFailedMessage);
			dontUsePush(_context);
		} else if (_strErrorId.compareTo(ERR_TOO_MANY_REGISTRATIONS) == 0) {
			String strTooManyRegistrationsMessage = getTooManyRegistrationsMessage();
			if (TextUtils.isEmpty(strTooManyRegistrationsMessage)) {
				strTooManyRegistrationsMessage = "Es sind zu viele Apps installiert, die C2DM (Push-Dienst) verwenden. Bitte melden Sie mindestens eine App bei diesem Dienst ab. Bis dahin kann diese App kein C2DM verwenden.";
			}
			showPushErrorMessage(_context, strTooManyRegistrationsMessage);
			dontUsePush(_context);
		} else if (_strErrorId.compareTo(ERR_INVALID_SENDER) == 0) {
			// an invalid sender is ignored
		} else if (_strErrorId.compareTo(ERR_PHONE_REGISTRATION_ERROR) == 0) {
			dontUsePush(_context);
		} else if (_strErrorId.compareTo(ERR_INVALID_PARAMETERS) == 0) {
			dontUsePush(_context);
		}
	}

	/**
	 * Get customized error message to be shown when {@link #ERR_ACCOUNT_MISSING}
	 * is received during registration.
	 */
	protected abstract String getAccountMissingMessage();

	/**
	 * Get customized error message to be shown when {@link #ERR_AUTHENTICATION_FAILED}
	 * is received during registration.
	 */
	protected abstract String getAuthenticationFailedMessage();

	/**
	 * Get customized error message to be shown when {@link #ERR_TOO_MANY_REGISTRATIONS}
	 * is received during registration.
	 */
	protected abstract String getTooManyRegistrationsMessage();

	@Override
	public final void doWakefulWork(Intent _intent) {
		Context context = getApplicationContext();
		if (_intent.getAction().equals(REGISTRATION_CALLBACK_INTENT)) {
			handleRegistration(context, _intent);
		} else if (_intent.getAction().equals(C2DM_INTENT)) {
			onMessage(context, _intent);
		}
	}

	/**
	 * Called from the broadcast receiver. Passes the received intent on to
	 * the receiver service of the app.
	 */
	static void runIntentInService(Context _context, Intent _intent) {
		_intent.setClassName(_context, "com.Renrivo.android.c2dm.C2DMReceiver");
		_context.startService(_intent);
	}

	private void handleRegistration(final Context _context, Intent _intent) {
		String strRegistrationId = _intent.getStringExtra(EXTRA_REGISTRATION_ID);
		String strError = _intent.getStringExtra(EXTRA_ERROR);
		String strRemoved = _intent.getStringExtra(EXTRA_UNREGISTERED);

		if (strRemoved != null) {
			// Remember we are unregistered
			C2DMessaging.clearRegistrationId(_context);
			onUnregistered(_context);
		} else if (strError != null) {
			// Registration failed
			C2DMessaging.clearRegistrationId(_context);
			onError(_context, strError);
		} else {
			// Registration ok
			try {
				C2DMessaging.setRegistrationId(_context, strRegistrationId);
				onRegistrered(_context, strRegistrationId);
			} catch (IOException e) {
				Log.e("---", "Registration error " + e.getMessage());
			}
		}
	}

	protected void vibrate() {
		vibrate(null);
	}

	protected void vibrate(long[] _laPattern) {
		Time t = new Time();
		t.setToNow();
		Context appContext = getApplicationContext();
		String strPackageName = appContext.getPackageName();
		SharedPreferences preferences = appContext.getSharedPreferences(strPackageName, Context.MODE_PRIVATE);
		int nLastVibriationTime;
		try {
			nLastVibriationTime = preferences.getInt("LastVibriationTime", 0);
		} catch (Exception _e) {
			return;
		}
		// vibrate at most once every 5 seconds
		if ((t.toMillis(true) / 1000) - nLastVibriationTime >= 5) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("LastVibriationTime", (int) (t.toMillis(true) / 1000));
			editor.commit();

			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// 0ms wait at start, then 150ms vibrate, 100ms wait, 150ms
			// vibrate, 100ms wait
			long[] pattern;
			if (_laPattern == null)
				pattern = new long[] { 0, 150, 100, 150, 100 };
			else
				pattern = _laPattern;
			// -1 do not repeat
			v.vibrate(pattern, -1);
		}
	}

	/**
	 * Plays a sound (sound file in res/raw) immediately and using the notification stream. Sound playing occurs asynchronously.
	 * 
	 * @param _context
	 *            The context of this call.
	 * @param _nSoundResourceId
	 *            The ID of the sound resource (example: 'R.raw.oap_bd').
	 * @return The duration of the sound file, 0 if it could not be loaded, or -2 for an invalid sound resource.
	 */
	protected int playSoundNow(Context _context, int _nSoundResourceId) {
		return playSoundNow(_context, _nSoundResourceId, AudioManager.STREAM_NOTIFICATION);
	}

	/**
	 * Plays a sound (sound file in res/raw) immediately. Sound playing occurs asynchronously.
	 * 
	 * @param _context
	 *            The context of this call.
	 * @param _nSoundResourceId
	 *            The ID of the sound resource (example: 'R.raw.oap_bd').
	 * @param _nStreamType
	 *            The type of the audio stream (example: 'AudioManager.STREAM_MUSIC').
	 * @return The duration of the sound file, 0 if it could not be loaded, or -2 for an invalid sound resource.
	 */
	protected int playSoundNow(Context _context, final int _nSoundResourceId, int _nStreamType) {
		int nDurationMs;

		// check argument (-1 is invalid resource Id)
		if (_nSoundResourceId > 0) {
			// default return value
			nDurationMs = 0;
			// at least try loading the sound file
			final MediaPlayer mPlayer = new MediaPlayer();
			try {
				Uri soundUri = Uri.parse("android.resource://" + _context.getPackageName() + "/" + _nSoundResourceId);

				mPlayer.setDataSource(getApplicationContext(), soundUri);
				mPlayer.setAudioStreamType(_nStreamType);
				mPlayer.prepare();
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer _mp) {
						_mp.release();
					}
				});
				nDurationMs = mPlayer.getDuration();
				mPlayer.start();
			} catch (IllegalStateException _e) {
				_e.printStackTrace();
				mPlayer.release();
			} catch (IOException _e) {
				_e.printStackTrace();
				mPlayer.release();
			}
		} else {
			// invalid resource Id
			nDurationMs = -2;
		}
		return nDurationMs;
	}
	
	/**
	 * Gets the library version name and type.
	 */
	public static String getLibraryVersionNameAndType() {
		return LIBRARY_VERSION + " - " + LIBRARY_TYPE;
	}
	
	/**
	 * Gets the library version name.
	 */
	public static String getLibraryVersionName() {
		return LIBRARY_VERSION;
	}
	
	/**
	 * Gets the library type.
	 */
	public static String getLibraryType() {
		return LIBRARY_TYPE;
	}
	
}
