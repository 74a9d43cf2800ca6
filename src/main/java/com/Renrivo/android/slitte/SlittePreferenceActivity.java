/*
 * Shows the settings fragment as this activity's content on a background from the color manager,
 * and hides the debug menu item. Tapping the app mode menu item a configured number of times, with
 * no gap of two seconds or more between taps, opens the app mode settings screen, behind a
 * password dialog when one is set. An AppModeResetTask posted on the shared main-thread handler
 * zeroes the tap counter when the taps stop. On product devices a screenshot with a button bar
 * appended is saved two seconds after creation, and the activity then finishes.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.fragments.preference.SlittePreferenceFragment;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.NotificationManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Activity for displaying settings.
 */
public class SlittePreferenceActivity extends BaseActivity
{
	/**
	 * Looked up and hidden in onCreateOptionsMenu; nothing here makes it visible again.
	 */
	private MenuItem m_miDebug = null;
	/**
	 * Created in onCreate on the main looper and shared by the delayed screenshot and the
	 * tap-counter reset, so onOptionsItemSelected needs onCreate to have run first.
	 */
	private Handler m_handler;
	/**
	 * Taps on the app mode item since the last reset; zeroed when the threshold is reached or when
	 * the reset task fires.
	 */
	private int m_appModeClickCount;
	/// Settings for the app mode.
	private AppModeSettings m_appModeSettings;
	/**
	 * Pending reset runnable, kept so the next tap can cancel it and start a new two-second
	 * window.
	 */
	private AppModeResetTask m_appModeResetTask;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Logger.enter();

		super.onCreate(savedInstanceState);
		// Display the settings dialog with given xml.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SlittePreferenceFragment()).commit();

		findViewById(android.R.id.content).setBackgroundColor(ColorManager.getINSTANCE().getColor(0.07F));

		// Take a screenshot after a short delay.
		m_handler = new Handler(getMainLooper());
		// Runs two seconds after creation on the main thread; takeScreenshot does nothing unless
		// the app reports a product device.
		m_handler.postDelayed(new Runnable()
		{
			public void run()
			{
				takeScreenshot();
			}
		}, 2000);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		Logger.enter();
		getMenuInflater().inflate(R.menu.menu_settings, menu);
		this.m_miDebug = menu.findItem(R.id.menu_item_settings_debug);
		this.m_miDebug.setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		EventBus.getInstance().register(this);
		// Reloaded on every resume; while it is null, taps are still counted but never open
		// anything.
		this.m_appModeSettings = SlitteApp.getAppModeSettings();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		EventBus.getInstance().unregister(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Logger.enter();

		if(item.getItemId() == android.R.id.home)
		{
			onBackPressed();
		}
		else
		{
			if(item.getItemId() == R.id.menu_item_settings_debug)
			{

			}
			else if(item.getItemId() == R.id.menu_item_settings_app_mode)
			{
				// Example: with a tap count of 5, five taps with less than two seconds between
				// each open the screen; a longer pause lets the reset task zero the counter first.
				this.m_appModeClickCount++;
				if(this.m_appModeSettings != null)
				{
					if(this.m_appModeClickCount >= this.m_appModeSettings.getTapCount())
					{
						// Reset before the dialog opens, so further taps start a new sequence.
						this.m_appModeClickCount = 0;
						// A null or empty password opens the screen directly without asking.
						if(this.m_appModeSettings.getPassword() != null && this.m_appModeSettings.getPassword().length() > 0)
						{
							DialogManager.showInputDialog(this, R.string.STR_SETTINGS_APPMODE_DIALOG_TITLE, new IValueCallback<String>()
							{
								@Override
								public void callback(String Value)
								{
									if(Value != null)
									{
										// A null value or any mismatch leaves the screen closed;
										// contentEquals compares the whole text exactly and is
										// case-sensitive.
										if(SlittePreferenceActivity.this.m_appModeSettings.getPassword().contentEquals(Value))
										{
											startActivity(new Intent(SlittePreferenceActivity.this, AppModePreferenceActivity.class));
										}
									}
								}
							}, this.m_appModeSettings.getAutomaticClose());
						}
						else
						{
							startActivity(new Intent(this, AppModePreferenceActivity.class));
						}
					}
				}
				if(this.m_appModeResetTask != null)
				{
					// Only the latest tap's reset stays scheduled, so the two seconds are counted
					// from the most recent tap.
					this.m_handler.removeCallbacks(this.m_appModeResetTask);
					this.m_appModeResetTask = null;
				}
				this.m_appModeResetTask = new AppModeResetTask();
				this.m_handler.postDelayed(this.m_appModeResetTask, 2000);
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Subscribe
	public void onShowNotification(final OnShowNotificationEvent _event)
	{
		Logger.enter();
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				// Posted to the UI thread because the bus delivers events on the thread that
				// posted them.
				NotificationManager.getInstace().showCrouton(SlittePreferenceActivity.this, _event.getMessage());
			}
		});

	}

	/**
	 * Takes a screenshot of the settings screen and saves it as a store image.
	 */
	private void takeScreenshot()
	{
		// On other devices nothing happens and the activity stays open.
		if(SlitteApp.isProductDevice())
		{
			String rootDir = "/sdcard/";
			File file;

			if(SlitteApp.isEmulator())
			{
				rootDir = "/mnt/shared/Screenshots/";
			}

			View view = getWindow().getDecorView().getRootView();
			view.setBackgroundColor(Color.BLACK);
			// The drawing cache supplies the bitmap of the current root view and is switched off
			// again after saving.
			view.setDrawingCacheEnabled(true);
			Bitmap bitmap = view.getDrawingCache();

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			Bitmap bmButtonBar = BitmapFactory.decodeResource(this.getResources(), R.drawable.buttonbar, options);
			// Sized to the real display including system bars; RGB_565 drops alpha.
			Bitmap bmOverlay = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.RGB_565);

			Canvas canvas = new Canvas(bmOverlay);
			canvas.drawBitmap(bmOverlay, new Matrix(), null);
			canvas.drawBitmap(bitmap, 0, 0, null);

			Rect srcRect = new Rect(0, 0, bmButtonBar.getWidth(),
					bmButtonBar.getHeight());
			Rect dstRect = new Rect(srcRect);
			// The button bar is drawn at its unscaled pixel size (inScaled is false) directly
			// below the captured view, starting at x 0.
			dstRect.offset(0, bitmap.getHeight());

			canvas.drawBitmap(bmButtonBar, srcRect, dstRect, null);

			// Always scaled to 480 by 800, whatever the display's aspect ratio.
			Bitmap finalResized = Bitmap.createScaledBitmap(bmOverlay, 480, 800, true);

			String strLocationName = StaticMethods.removeInvalidCharsForScreenshots(SlitteApp.getAppContext().getString(R.string.location_name));
			file = new File(rootDir + strLocationName + "-3_amazon.png");
			try
			{
				file.createNewFile();

				FileOutputStream ostream = new FileOutputStream(file);
				try
				{
					finalResized.compress(Bitmap.CompressFormat.PNG, 100, ostream);
				}
				finally
				{
					ostream.close();
				}
			} catch(Exception e)
			{
				e.printStackTrace();
			}

			view.setDrawingCacheEnabled(false);
			finish();
		}
	}

	private class AppModeResetTask implements Runnable
	{
		@Override
		public void run()
		{
			Logger.enter();
			// Runs on the handler two seconds after the latest app mode tap.
			SlittePreferenceActivity.this.m_appModeClickCount = 0;

		}
	}
}
