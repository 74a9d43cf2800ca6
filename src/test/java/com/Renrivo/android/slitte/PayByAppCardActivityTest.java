/*
 * Follows the pay-by-app card from the home screen widget to the card screen. The test stores a
 * user name and person id, creates the widget, and runs the QR code update service until the
 * widget shows a code. It then clicks the widget and hands the started intent to the splash
 * screen, which must forward to PayByAppCardActivity. The card must show the name and a QR code
 * that decodes to this location, this person and a timestamp taken during the test.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.helpers.QRCodeValueGenerator;
import com.Renrivo.android.slitte.service.QRCodeUpdateService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.widget.WidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshSlitteApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayByAppCardActivityTest {
	@Test
	public void tappingTheWidgetShowsTheCardWithThePersonsCode() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Both values are read back below: the name from the card's text and the id from the
		// decoded code.
		Preferences.setPreference(app, "PREF_SAVED_USER_NAME", "Erika Muster");
		Preferences.setPreference(app, "PREF_ACCOUNT_PRIVATE_PERSONID", "131-47110");
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		int id = shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.widget_layout);
		// Taken in seconds before the service runs, so a correct timestamp in the code cannot be
		// earlier.
		long before = System.currentTimeMillis() / 1000;
		Robolectric.buildService(QRCodeUpdateService.class).create().startCommand(0, 1);
		final View widget = shadowOf(widgets).getViewFor(id);
		// Waits until the widget's image view holds a drawable, since only then is there a code to
		// tap through to.
		Waits.until("the widget's code", () -> ((ImageView) widget.findViewById(R.id.ivQRCodeWidget)).getDrawable() != null);

		// The click fires the widget's intent, which shows up as the application's next started
		// activity.
		widget.findViewById(R.id.llWidgetContainer).performClick();
		Intent tap = shadowOf(app).getNextStartedActivity();
		// Only create() runs here, which is enough for the splash to start its next activity.
		SlitteSplashScreenActivity splash = Robolectric.buildActivity(SlitteSplashScreenActivity.class, tap).create().get();
		Intent card = shadowOf(splash).getNextStartedActivity();
		assertEquals(PayByAppCardActivity.class.getName(), card.getComponent().getClassName());

		PayByAppCardActivity activity = Robolectric.buildActivity(PayByAppCardActivity.class, card).setup().get();
		assertEquals("Erika Muster", ((TextView) activity.findViewById(R.id.tvQRCodeUserName)).getText().toString());
		QRCodeValueGenerator value = new QRCodeValueGenerator();
		// decodeForAccount fills the public LocationID, PersonID and Timestamp fields checked
		// below.
		assertEquals(QRCodeValueGenerator.DESERILAZIONSTATE.OK, value.decodeForAccount(QRImages.read((ImageView) activity.findViewById(R.id.ivQRCodeWidget))));
		assertEquals(app.getResources().getInteger(R.integer.locationid), value.LocationID);
		assertEquals("131-47110", value.PersonID);
		// The timestamp is in seconds and must lie between the value taken before the service ran
		// and now.
		assertTrue(value.Timestamp >= before && value.Timestamp <= System.currentTimeMillis() / 1000);
	}
}
