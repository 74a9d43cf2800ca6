/*
 * Hosts the app mode preference screen by placing AppModePreferenceFragment over the activity's
 * content view and tinting that view with a ColorManager colour. Each lifecycle step from create
 * to destroy writes a timestamped entry to the file log through FileManager. The action bar setup
 * and colours come from BaseActivity.
 */
package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.view.MenuItem;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.fragments.preference.AppModePreferenceFragment;

public class AppModePreferenceActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle _args)
	{
		super.onCreate(_args);

		FileManager.writeFileLog("OnCreate KioskModeSettings Time: " + System.currentTimeMillis());

		// replace swaps out any fragment already in the content container, so a second onCreate
		// after recreation does not stack a second preference fragment.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new AppModePreferenceFragment()).commit();
		findViewById(android.R.id.content).setBackgroundColor(ColorManager.getINSTANCE().getColor(0.07f));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The Up arrow that BaseActivity enables behaves like Back, and the superclass result is
		// still returned.
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		FileManager.writeFileLog("OnResume KioskModeSettings Time: " + System.currentTimeMillis());
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		FileManager.writeFileLog("OnStop KioskModeSettings Time: " + System.currentTimeMillis());
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		FileManager.writeFileLog("OnDestroy KioskModeSettings Time: " + System.currentTimeMillis());
	}
}
