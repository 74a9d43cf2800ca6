/*
 * Follows the QR code widget from being added to being drawn. Creating the widget has to leave a
 * repeating alarm scheduled. Firing that alarm must start QRCodeUpdateService, and running the
 * service puts the site's code into the widget's image view. Native graphics mode gives the drawn
 * image real pixels for QRImages.read to decode.
 */
package com.Renrivo.android.slitte.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.Renrivo.android.slitte.FreshSlitteApp;
import com.Renrivo.android.slitte.QRImages;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.Waits;
import com.Renrivo.android.slitte.service.QRCodeUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshSlitteApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeWidgetTest {
	@Test
	public void addedWidgetSchedulesItsRefreshAndTheAlarmDrawsTheSitesCode() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		// Creating the widget runs the provider, which must schedule the alarm checked next.
		int id = shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.widget_layout);

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		// 5 * 60 * 1000 = 300000 ms, a refresh every five minutes.
		assertEquals(5 * 60 * 1000, alarm.getIntervalMs());
		// Robolectric records the service this starts instead of running it, so the test builds
		// and starts it itself below.
		alarm.operation.send();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(new ComponentName(app, QRCodeUpdateService.class), started.getComponent());

		// Flags 0 and start id 1, as for a first start.
		Robolectric.buildService(QRCodeUpdateService.class, started).create().startCommand(0, 1);
		final View view = shadowOf(widgets).getViewFor(id);
		// The code is drawn after startCommand returns, so the test polls for the drawable.
		Waits.until("the widget's code", () -> ((ImageView) view.findViewById(R.id.ivQRCodeWidget)).getDrawable() != null);
		assertEquals("http://qr.example/qr/?q=77890-10274", QRImages.read((ImageView) view.findViewById(R.id.ivQRCodeWidget)));
		// getNextStartedService pops the recorded starts; null here means the update started no
		// further service.
		assertTrue(shadowOf(app).getNextStartedService() == null);
	}
}
