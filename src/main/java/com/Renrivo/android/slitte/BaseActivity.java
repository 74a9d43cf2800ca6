/*
 * Common base for screens. On create it sets up the support action bar with a title and an Up
 * button, and colours the toolbar and status bar from ColorManager. On API 21 and later it also
 * gives the recents entry a label, icon and colour. It owns a Facebook CallbackManager that
 * receives every activity result, and forwards permission results to PermissionManager so that
 * subclasses need not.
 */
package com.Renrivo.android.slitte;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.facebook.CallbackManager;

public class BaseActivity extends AppCompatActivity
{
	private CallbackManager m_callbackManager;


	@Override
	protected void onCreate(Bundle _args)
	{
		Logger.e("BaseActivitiy");
		super.onCreate(_args);

		// The action bar is used without a null check, so subclasses need a theme that provides
		// one.
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// A new manager is made for each activity instance. Code that registers Facebook callbacks
		// must use getCallbackManager so that onActivityResult feeds the same instance.
		m_callbackManager = CallbackManager.Factory.create();

		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorManager.getINSTANCE().getToolbar()));


		//noinspection ConstantConditions
		if (Build.VERSION.SDK_INT >= 21)
		{
			getWindow().setStatusBarColor(ColorManager.getINSTANCE().getStatusBar());

			Bitmap     bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_286x286);

			ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(getString(R.string.location_name), bm, ColorManager.getINSTANCE().getToolbar());
			setTaskDescription(taskDesc);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Every result reaches the Facebook manager, whatever the request code.
		m_callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public CallbackManager getCallbackManager()
	{
		return m_callbackManager;
	}
}
