/*
 * Shows a static open-source information layout, keeps the screen on while it is visible, and
 * closes without a transition animation on both the Up button and Back.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import com.Renrivo.android.helpers.Logger;

public class OpenSourceInfoActivity extends Activity {

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.enter();
		super.onCreate(savedInstanceState);

		// Passing the same flag as value and mask sets only that flag and leaves the other window
		// flags as they were.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_open_source);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		Logger.enter();
		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		Logger.enter();
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.enter();

		switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				finish();
				// A zero enter and exit animation removes the default transition when the activity
				// closes.
				overridePendingTransition(0, 0);
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		Logger.enter();

		// super.onBackPressed is not called; finishing here lets the zero-animation override take
		// effect.
		finish();
		overridePendingTransition(0, 0);
	}
}
