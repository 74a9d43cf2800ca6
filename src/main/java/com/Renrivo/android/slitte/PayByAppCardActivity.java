/*
 * Shows a card with a QR code and a user name, then animates it into view by scaling up and
 * turning from -90 to 0 degrees. If the intent has any extras, the QR image and name come from
 * them as ready-made values. Otherwise, if the action is INTENT_PBA_CREATE, a new code is built
 * for the private account from a UTC time fetched on a background task, and the activity finishes
 * when there is no such account. When the entry animation ends, the container behind the card gets
 * a translucent dark background. The activity finishes whenever it is paused.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Renrivo.android.account.api.models.Account;
import com.Renrivo.android.barcode.core.BarcodeUtils;
import com.Renrivo.android.helpers.QRCodeValueGenerator;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.TimeManager;
import com.Renrivo.android.slitte.widgets.FontFitTextView;
import com.Renrivo.android.utils.thread.TaskExecutor;

public class PayByAppCardActivity extends Activity {
	/**
	 * Extra key for the encoded bytes of a ready-made QR code image.
	 */
	public static final String INTENT_QR_CODE_DATA = "INTENT_QR_CODE_DATA";
	/**
	 * Extra key for the user name printed below the code.
	 */
	public static final String INTENT_USERNAME_DATA = "INTENT_USERNAME_DATA";
	/**
	 * Intent action that asks for a freshly generated code instead of one passed in.
	 */
	public static final String INTENT_PBA_CREATE = "INTENT_PBA_CREATE";
	private LinearLayout m_rlPayByAppCard;
	private ImageView m_ivQRCodeWidget;
	private RelativeLayout m_rlPayByAppContainer;
	private FontFitTextView m_tvQRCodeUserName;
	private RelativeLayout m_rlPBAIconUserNameContainer;

	@Override
	protected void onCreate(Bundle _args) {
		super.onCreate(_args);
		setContentView(R.layout.activity_paybyappcard);
		m_rlPayByAppCard = (LinearLayout) findViewById(R.id.rlPayByAppCard);
		m_ivQRCodeWidget = (ImageView) findViewById(R.id.ivQRCodeWidget);
		m_tvQRCodeUserName = (FontFitTextView) findViewById(R.id.tvQRCodeUserName);
		m_rlPayByAppContainer = (RelativeLayout) findViewById(R.id.rlPayByAppContainer);
		m_rlPBAIconUserNameContainer = (RelativeLayout) findViewById(R.id.rlPBAIconUserNameContainer);
		boolean newValues = false;
		// When any extras are present the action is never checked, so passed-in values win over
		// generating a new code.
		if ((getIntent() != null) && (getIntent().getExtras() != null)) {
			// Intent values
			if (getIntent().hasExtra(PayByAppCardActivity.INTENT_QR_CODE_DATA)) {
				byte[] b = getIntent().getByteArrayExtra(PayByAppCardActivity.INTENT_QR_CODE_DATA);
				// BitmapFactory returns null for bytes it cannot decode, which leaves the image
				// view empty.
				Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
				m_ivQRCodeWidget.setImageBitmap(bmp);
			}
			if (getIntent().hasExtra(PayByAppCardActivity.INTENT_USERNAME_DATA)) {
				m_tvQRCodeUserName.setText(getIntent().getStringExtra(PayByAppCardActivity.INTENT_USERNAME_DATA));
			}
		}
		// Create a new QR code for the private account
		else if ((getIntent() != null) && (getIntent().getAction() != null)
				&& (getIntent().getAction().equalsIgnoreCase(PayByAppCardActivity.INTENT_PBA_CREATE))) {
			newValues = true;
			final Account account = AccountManager.getInstance().getAccount(AccountManager.ACCOUNT_TYPE.PRIVATE);
			if (account != null) {
				String userName = LoginManager.getInstance().getName();
				m_tvQRCodeUserName.setText(userName);

				// The time is fetched off the main thread; onPostExecute runs on the UI thread, so
				// the image view can be set there.
				TaskExecutor.executeAsyncTask(new AsyncTask<String, Void, Long>() {

					@Override
					protected Long doInBackground(String... _value) {
						return TimeManager.getInstance().getUTCTime();
					}

					@Override
					protected void onPostExecute(Long _value) {
						QRCodeValueGenerator qrValueGenerator = new QRCodeValueGenerator();
						qrValueGenerator.LocationID = getResources().getInteger(R.integer.locationid);
						qrValueGenerator.PersonID = account.getPersonId();
						qrValueGenerator.Timestamp = _value;
						// The code is rendered at 400 by 400 pixels, or 200 by 200 on versions
						// before Honeycomb.
						int size = 400;
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							size = 200;
						}
						m_ivQRCodeWidget.setImageBitmap(BarcodeUtils.createQRCode(qrValueGenerator.encodeForAccount(), size, size));
					}

				}, "");
			} else {
				finish();
			}
		}

		// Turn the card away before the entry animation
		Animation an = new RotateAnimation(0f, -90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// Fill-after with a 1 ms duration keeps the card held at -90 degrees until the entry set
		// replaces this animation.
		an.setFillAfter(true);
		an.setDuration(1);
		m_rlPayByAppCard.startAnimation(an);

		// Start Animation for Widget
		AnimationSet set = new AnimationSet(true);

		// Show the card instantly when a new code is generated
		if (newValues) {
			set.setDuration(1);
		} else {
			set.setDuration(500);
		}

		// Keeps the card at full size and zero rotation once the set has finished.
		set.setFillAfter(true);

		// Both the scale and the later rotation pivot on the card's centre, so it grows and turns
		// in place.
		an = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		set.addAnimation(an);
		an = new RotateAnimation(-90f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		set.addAnimation(an);

		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Darkening the background only after the animation ends keeps it from changing
				// while the card is still turning in.
				m_rlPayByAppContainer.setBackgroundColor(Color.parseColor("#AA000000")); //$NON-NLS-1$
			}
		});
		m_rlPayByAppCard.startAnimation(set);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SlitteApp.setIsActivityInForground(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SlitteApp.setIsActivityInForground(false);
		// Finishing on pause means the card is never resumed; opening it again goes through
		// onCreate and, for new codes, a fresh timestamp.
		finish();
	}
}
