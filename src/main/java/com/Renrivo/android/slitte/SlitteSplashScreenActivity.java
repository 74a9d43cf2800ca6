/*
 * Entry activity that forwards QR code intents to PayByAppCardActivity, goes straight to the main
 * activity when the app returns from background, and otherwise shows an animated splash screen
 * first. A full splash updates start counters and audio preferences, removes stored notification
 * messages, opens the login session and creates a home screen shortcut once for non-store
 * installs. startSplashScreen decodes the optional splash and branding images off the main thread,
 * shows them or a built-in icon, and runs a two-second scale animation. The animation's end sets
 * m_bHasAnimationEnded and calls moveOn. startSlitteActivity copies the incoming action and
 * selected extras to the main activity intent and finishes the splash. Bus registration lasts from
 * onStart to onStop.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.Renrivo.android.helpers.BadgeUtils;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.ShortcutBuilder;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.service.AppStartAudioService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;

import java.io.File;

public class SlitteSplashScreenActivity extends Activity
{

	/**
	 * The current action for the intent is a notification
	 */
	public static final String SPLASH_INTENT_NOTIFICATION = "com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION";
	/**
	 * The current action for the intent is a payment request
	 */
	public static final String SPLASH_INTENT_QR_CODE = "com.Renrivo.android.slitte.SPLASH_INTENT_QR_CODE";

	/**
	 * Assigned only when the splash layout is inflated; onPostExecute in startSplashScreen depends
	 * on both image views.
	 */
	private ImageView m_ivSplashImage;
	private ImageView m_ivSplashBrandingImage;
	/**
	 * Set in onAnimationEnd; moveOn reads it on the UI thread, and the runnable in
	 * onTabsChangedEvent reads it on a background thread.
	 */
	private boolean m_bHasAnimationEnded = false;
	/**
	 * True when the build contains a raw resource named appstart.
	 */
	private boolean m_bAppStartAudioExists = false;
	private int m_displayWidth = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Logger.enter();
		super.onCreate(savedInstanceState);

		BadgeUtils.clearBadge(SlitteApp.getAppContext());

		// Open the pay by app card for QR code intents, otherwise show the splash screen.
		if(getIntent() == null || getIntent().getAction() == null || !getIntent().getAction().equals(SPLASH_INTENT_QR_CODE) || !startPaybyAppActivity())
		{
			// Reached for any intent whose action is not the QR code action, and for a QR intent
			// that lacks its data extras: the || chain calls startPaybyAppActivity only when the
			// action matches.
			if(SlitteApp.isAppFromBackground())
			{
				startSlitteActivity(false);
			}
			else
			{
				setContentView(R.layout.startscreen);

				m_ivSplashImage = (ImageView) findViewById(R.id.ivSplashImage);
				m_ivSplashBrandingImage = (ImageView) findViewById(R.id.ivSplashBrandingImage);

				// getIdentifier returns 0 when no such resource exists, and in that case the
				// stored start-sound preference is removed.
				int identifier = getResources().getIdentifier("appstart", "raw", SlitteApp.getAppContext().getPackageName());
				this.m_bAppStartAudioExists = identifier != 0;
				if(!m_bAppStartAudioExists)
				{
					Preferences.removePreference(SlitteApp.getAppContext(), "PREF_APP_START_SOUND_ENABLED");
				}

				// Starts the image loading in the background, so the preference work below runs
				// while the images load.
				startSplashScreen();

				// Defaults to true when unset and is not written here.
				boolean FirstStart = Preferences.getPreference(SlitteApp.getAppContext(), "first_start", true);

				int iAppStartCount = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_APP_START_COUNT", 0);
				// Counts only starts that show the splash, not returns from background or QR
				// intents.
				iAppStartCount++;
				Preferences.setPreference(SlitteApp.getAppContext(), "PREF_APP_START_COUNT", iAppStartCount);

				// Only when the key is missing are both audio flags set to true, so values the
				// user stores later are kept.
				if(!Preferences.exists(SlitteApp.getAppContext(), "PREF_PLAY_FIRST_START_AUDIO"))
				{
					Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAY_FIRST_START_AUDIO", true);
					Preferences.setPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_IN_BACKGROUND", true);
				}

				if(!FirstStart)
				{
					SlitteApp.setIsSplashscreenGetSlitteData(true);
				}

				Preferences.removePreference(this, "PREFERENCES_NOTIFICATION_MESSAGES");
				// Any failure while cancelling the notification is ignored.
				try
				{
					((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(6515);
				} catch(Exception ex)
				{

				}

				LoginManager.getInstance().getSession(this, savedInstanceState);

				if(!SlitteApp.isInstalledFromStore())
				{
					// PREF_APP_ICON_CREATED limits shortcut creation to one time for installs not
					// made from the store.
					if(!Preferences.getPreference(SlitteApp.getAppContext(), "PREF_APP_ICON_CREATED", false))
					{
						ShortcutBuilder.createAppShortcut();
						Preferences.setPreference(SlitteApp.getAppContext(), "PREF_APP_ICON_CREATED", true);
					}
				}
			}
		}
	}

	@Override
	protected void onResume()
	{
		Logger.enter();
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		Logger.enter();
		super.onStart();
		// Registered in onStart and unregistered in onStop, so a resume after a pause does not
		// register twice.
		EventBus.getInstance().register(this);
	}

	@Override
	protected void onStop()
	{
		Logger.enter();
		super.onStop();
		try
		{
			// Otto throws when unregistering an object that is not registered; that exception is
			// swallowed here.
			EventBus.getInstance().unregister(this);
		} catch(Exception exc)
		{

		}
	}

	@Override
	protected void onDestroy()
	{
		Logger.enter();
		super.onDestroy();
	}

	/**
	 * Starts the main activity if the splash screen animation is done.
	 */
	private void moveOn()
	{
		Logger.enter();
		// Its only caller is onAnimationEnd, which sets the flag first, so the main activity
		// starts right after the animation.
		if(m_bHasAnimationEnded)
		{
			startSlitteActivity(true);
		}
	}

	/**
	 * Starts the main activity and passes on the data of the current intent.
	 */
	private void startSlitteActivity(boolean _withAnimation)
	{
		Intent intent = new Intent(SlitteSplashScreenActivity.this, SlitteActivity.class);
		try
		{
			// All forwarding is inside the try; if any step throws, the error is printed and the
			// main activity still starts with whatever was copied.
			if(getIntent() != null && getIntent().getAction() != null)
			{
				if(getIntent().getAction().equals(SPLASH_INTENT_NOTIFICATION))
				{
					intent.setAction(SPLASH_INTENT_NOTIFICATION);
					// Copies every extra of the notification intent.
					intent.putExtras(getIntent());
				}
				else if(NfcAdapter.ACTION_TECH_DISCOVERED.equals(getIntent().getAction()) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(getIntent().getAction()) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction()))
				{
					intent.setAction(getIntent().getAction());
					// From NFC intents only the tag ID extra is forwarded; getExtras() returning
					// null would throw and land in the catch.
					intent.putExtra(NfcAdapter.EXTRA_ID, getIntent().getExtras().getByteArray(NfcAdapter.EXTRA_ID));
				}
				else if(getIntent().getAction().equals("com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI"))
				{
					intent.setAction(getIntent().getAction());
					intent.putExtra("INTENT_EXTRA_BEACON_NOTI_ACTION", getIntent().getIntExtra("INTENT_EXTRA_BEACON_NOTI_ACTION", 0));
					intent.putExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM", getIntent().getStringExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM"));
				}
				else if(getIntent().getAction().equals(Intent.ACTION_VIEW))
				{
					Uri uri = getIntent().getData();
					if(uri != null)
					{
						// A VIEW intent with a URI becomes a custom action carrying that URI; a
						// VIEW without one forwards an intent that has no action.
						intent.setAction("INTENT_ACTION_CHAYNS_PROTOCOL");
						intent.setData(uri);
					}
				}
			}
		} catch(Exception ex)
		{
			ex.printStackTrace();
		}

		if(getIntent() != null)
		{
			if(getIntent().hasExtra("PREF_LAST_SELECTED_TAPP"))
			{
				intent.putExtra("PREF_LAST_SELECTED_TAPP", getIntent().getIntExtra("PREF_LAST_SELECTED_TAPP", 0));
			}
		}

		startActivity(intent);
		if(_withAnimation)
		{
			// The transition is used only after the splash animation, not for returns from
			// background.
			overridePendingTransition(R.anim.activity_scale_in, R.anim.activity_slide_out_bottom);
		}
		// Finishing keeps the splash out of the back stack.
		finish();
	}

	/**
	 * Creates and starts the payment request activity for qr code intents.
	 *
	 * @return true, if the payment request activity was started, otherwise false.
	 */
	private boolean startPaybyAppActivity()
	{
		boolean bOpenPaybyAppActivity = false;
		// Needs the QR action, non-null extras and both the QR data and username extras; otherwise
		// it returns false and onCreate shows the splash instead.
		if(getIntent() != null && (getIntent().getAction() != null && getIntent().getAction().equals(SPLASH_INTENT_QR_CODE)) && (getIntent().getExtras() != null && (getIntent().hasExtra("INTENT_QR_CODE_DATA") && getIntent().hasExtra("INTENT_USERNAME_DATA"))))
		{
			bOpenPaybyAppActivity = true;
			// Show pay by app card.
			Intent qrIntent = new Intent(SlitteSplashScreenActivity.this, PayByAppCardActivity.class);
			qrIntent.putExtra("INTENT_QR_CODE_DATA", getIntent().getByteArrayExtra("INTENT_QR_CODE_DATA"));
			qrIntent.putExtra("INTENT_USERNAME_DATA", getIntent().getStringExtra("INTENT_USERNAME_DATA"));
			startActivity(qrIntent);
			finish();
		}
		return bOpenPaybyAppActivity;
	}

	@Subscribe
	public void onTabsChangedEvent(OnTabsChangedEvent _event)
	{
		Logger.enter();
		TaskExecutor.executeAsynchronous(new Runnable()
		{
			@Override
			public void run()
			{
				// While the splash animation is still running, a tabs change runs first-start
				// setup again; after the animation ends the event is ignored.
				if(!m_bHasAnimationEnded)
				{
					try
					{
						SlitteApp.setFirstStartTapps();
					} catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
		});
	}

	private void startSplashScreen()
	{
		Logger.enter();
		// This first run starts at once and does not wait for any event.
		TaskExecutor.executeAsynchronous(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					SlitteApp.setFirstStartTapps();
				} catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});

		// doInBackground decodes the files on a worker thread; onPostExecute updates the views on
		// the UI thread.
		TaskExecutor.executeAsyncTask(new AsyncTask<String, Void, SplashBitmaps>()
		{
			@Override
			protected SplashBitmaps doInBackground(String... params)
			{
				SplashBitmaps retval = new SplashBitmaps();
				File file = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.SplashscreenImage, "splashscreen_image.png"));
				if(file != null && file.exists())
				{
					Bitmap bmp = null;
					try
					{
						// Catching Throwable also covers out-of-memory errors, leaving the splash
						// image null; the branding decode below has no such guard.
						bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
					} catch(Throwable e)
					{
						e.printStackTrace();
					}
					retval.splashScreen = bmp;
				}

				File fileBranding = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.SplashscreenBranding, "splashscreen_branding_image.png"));
				if(fileBranding != null && fileBranding.exists())
				{
					retval.branding = BitmapFactory.decodeFile(fileBranding.getAbsolutePath());
				}

				return retval;
			}

			@Override
			protected void onPostExecute(SplashBitmaps result)
			{
				boolean bHasNewImage = false;
				// Precedence: with branding, the branding is shown and the splash image or a black
				// fill goes behind it; with only a splash image, that image is cropped to fill;
				// with neither, the built-in icon is shown.
				if(result.branding != null)
				{
					bHasNewImage = true;
					m_ivSplashBrandingImage.setImageBitmap(result.branding);
					m_ivSplashBrandingImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

					if(result.splashScreen != null)
					{
						m_ivSplashImage.setImageBitmap(result.splashScreen);
						m_ivSplashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
					else
					{
						m_ivSplashImage.setImageDrawable(new ColorDrawable(Color.BLACK));
						m_ivSplashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
				}
				else if(result.splashScreen != null)
				{
					bHasNewImage = true;
					m_ivSplashImage.setImageBitmap(result.splashScreen);
					m_ivSplashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				else
				{
					m_ivSplashImage.setImageResource(R.drawable.icon_286x286);
					m_ivSplashImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}

				Animation.AnimationListener animListener = new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						m_bHasAnimationEnded = true;
						moveOn();
					}
				};

				int nScaleDuration = 2000;
				int pivotType = Animation.RELATIVE_TO_SELF;
				ScaleAnimation scaleAnimation;
				if(bHasNewImage)
				{
					// With a custom image the scale stays at 1, so the animation only holds the
					// image for two seconds.
					scaleAnimation = new ScaleAnimation(1, 1.000f, 1, 1.000f, pivotType, 0.5f, pivotType, 0.5f);
				}
				else
				{
					// The built-in icon grows from 0.36 to 0.596 of its size, pivoting on its
					// centre.
					scaleAnimation = new ScaleAnimation(0.36f, 0.596f, 0.36f, 0.596f, pivotType, 0.5f, pivotType, 0.5f);
				}
				scaleAnimation.setDuration(nScaleDuration);
				// fillAfter keeps the final scale until the main activity replaces the splash.
				scaleAnimation.setFillAfter(true);
				scaleAnimation.setAnimationListener(animListener);
				m_ivSplashImage.startAnimation(scaleAnimation);
			}
		}, new String[]{""});

		// The sound plays only when the preference is on (default true), the resource exists, and
		// the ringer is in normal mode, so silent and vibrate skip it.
		if(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_APP_START_SOUND_ENABLED", true) && m_bAppStartAudioExists)
		{
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
			{
				startService(new Intent(SlitteApp.getAppContext(), AppStartAudioService.class));
			}
		}
	}

	/**
	 * Results of the background decode; either bitmap may be null.
	 */
	private class SplashBitmaps
	{
		protected Bitmap splashScreen;
		protected Bitmap branding;
	}
}
