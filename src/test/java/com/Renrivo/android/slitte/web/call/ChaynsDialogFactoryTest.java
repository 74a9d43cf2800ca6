/*
 * Drives dialog calls through a PageBridge opened on a web activity. Each test sends an action as
 * JSON with page.call, works the dialog that Robolectric records as shown, and lets the main
 * looper run. It then compares the JavaScript callback the page is answered with. The button that
 * closed the dialog, the chosen list entries, the typed text or the picked date and time end up in
 * retVal, and a call without its dialog field goes to the error listener instead. The find and
 * minuteOfDay helpers locate views that have no id and reduce answered timestamps to parts that
 * can be compared.
 */
package com.Renrivo.android.slitte.web.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TimePicker;

import com.Renrivo.android.slitte.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Dialog calls of a page (ChaynsDialogFactory) through the app's JavaScript bridge. */
@RunWith(RobolectricTestRunner.class)
public class ChaynsDialogFactoryTest {
	/**
	 * Opened anew before each test, so every test works on its own web activity.
	 */
	private PageBridge page;

	@Before
	public void open() {
		page = PageBridge.webActivity("https://page.example/dialogs");
	}

	/**
	 * Returns the dialog Robolectric last recorded and fails at once when none is showing, so a
	 * call that opened nothing fails here rather than at a click on a null view.
	 */
	private Dialog shownDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("a dialog is shown", d);
		assertTrue(d.isShowing());
		return d;
	}

	@Test
	public void alertWithButtonsAnswersTheButtonThatClosedIt() {
		page.call("{\"action\":16,\"value\":{\"callback\":\"onAlert\",\"dialog\":{\"title\":\"T\",\"message\":\"M\",\"buttons\":[{\"buttonType\":1,\"text\":\"OK\"},{\"buttonType\":0,\"text\":\"No\"}]}}}");
		// buttonType 1 is the OK button, so the positive row answers it; idling the main looper
		// lets the answer reach the page before it is read.
		shownDialog().findViewById(R.id.llChaynsDialogPositive).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:onAlert({\"retVal\":{\"buttonType\":1}})", page.js());
	}

	@Test
	public void selectAnswersTheChosenEntries() {
		// Apple comes in preselected and nothing else is picked, so the answer lists only Apple,
		// with its name and value but without the isSelected flag.
		page.call("{\"action\":50,\"value\":{\"callback\":\"onSelect\",\"dialog\":{\"title\":\"T\",\"buttons\":[{\"buttonType\":1,\"text\":\"OK\"}]},"
				+ "\"list\":[{\"name\":\"Apple\",\"value\":\"a\",\"isSelected\":true},{\"name\":\"Pear\",\"value\":\"p\"}]}}");
		shownDialog().findViewById(R.id.llChaynsDialogPositive).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:onSelect({\"retVal\":{\"buttonType\":1,\"selection\":[{\"name\":\"Apple\",\"value\":\"a\"}]}})", page.js());
	}

	@Test
	public void inputAnswersTheTypedText() {
		page.call("{\"action\":103,\"value\":{\"callback\":\"onInput\",\"dialog\":{\"title\":\"Name?\",\"buttons\":[{\"buttonType\":1,\"text\":\"OK\"}]}}}");
		Dialog d = shownDialog();
		// The input field is found by type in the dialog's view tree, since the test uses no id
		// for it.
		EditText field = find(d.getWindow().getDecorView(), EditText.class);
		field.setText("Ada");
		d.findViewById(R.id.llChaynsDialogPositive).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:onInput({\"retVal\":{\"buttonType\":1,\"text\":\"Ada\"}})", page.js());
	}

	@Test
	public void snackbarAnswersItsButton() {
		page.call("{\"action\":109,\"value\":{\"callback\":\"onSnack\",\"message\":{\"text\":\"Saved\"},\"button\":{\"text\":\"Undo\"}}}");
		// The snackbar is not a dialog, so it is looked up by type under the page activity's
		// snackbar container.
		View snackbar = find(page.activity.findViewById(R.id.vSnackbarContainer), android.support.design.widget.Snackbar.SnackbarLayout.class);
		assertNotNull("the snackbar shows in the page's activity", snackbar);
		// Pressing the snackbar's action answers closed false with buttonClicked true.
		snackbar.findViewById(android.support.design.R.id.snackbar_action).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:onSnack({\"retVal\":{\"closed\":false,\"buttonClicked\":true}})", page.js());
	}

	/**
	 * Depth-first search that checks the view itself before its children and returns the first
	 * match in child order, or null when nothing in the tree has the type.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void datePickerAnswersTheChosenDayInSeconds() {
		// selectedDate is in seconds, so 1500000000 here is the 1500000000000 ms used below.
		page.call("{\"action\":30,\"value\":{\"type\":1,\"selectedDate\":1500000000,\"callback\":\"onDate\"}}");
		DatePickerDialog d = (DatePickerDialog) shownDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTimeInMillis(1500000000000L);
		assertTrue(page.js(), page.js().startsWith("javascript:onDate({\"retVal\":{\"selectedDate\":"));
		// The callback name and the keys hold no digits, so stripping every non-digit leaves only
		// the answered seconds; both values are read in the default time zone and only their day
		// of year is compared.
		long answered = Long.parseLong(page.js().replaceAll("\\D", ""));
		java.util.Calendar a = java.util.Calendar.getInstance();
		a.setTimeInMillis(answered * 1000);
		assertEquals(c.get(java.util.Calendar.DAY_OF_YEAR), a.get(java.util.Calendar.DAY_OF_YEAR));
	}

	@Test
	public void timePickerAnswersTheChosenTimeOfDay() {
		page.call("{\"action\":30,\"value\":{\"type\":2,\"selectedDate\":1500000000,\"callback\":\"onTime\"}}");
		TimePickerDialog d = (TimePickerDialog) shownDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(page.js(), page.js().startsWith("javascript:onTime({\"retVal\":{\"selectedDate\":"));
		// Only hour and minute are compared, the parts a time picker sets.
		java.util.Calendar chosen = java.util.Calendar.getInstance();
		chosen.setTimeInMillis(1500000000000L);
		java.util.Calendar answered = java.util.Calendar.getInstance();
		answered.setTimeInMillis(Long.parseLong(page.js().replaceAll("\\D", "")) * 1000);
		assertEquals(chosen.get(java.util.Calendar.HOUR_OF_DAY), answered.get(java.util.Calendar.HOUR_OF_DAY));
		assertEquals(chosen.get(java.util.Calendar.MINUTE), answered.get(java.util.Calendar.MINUTE));
	}

	@Test
	public void timePickerKeepsTheChosenTimeWithinItsBounds() {
		// The bounds lie 600 seconds either side of the chosen time, a window 20 minutes wide;
		// moving the hour on by one (23 wraps to 0) leaves that window, and the answer must still
		// fall inside it.
		page.call("{\"action\":30,\"value\":{\"type\":2,\"selectedDate\":1500000000,\"minDate\":1499999400,\"maxDate\":1500000600,\"callback\":\"onTime\"}}");
		TimePickerDialog d = (TimePickerDialog) shownDialog();
		TimePicker picker = find(d.getWindow().getDecorView(), TimePicker.class);
		picker.setHour((picker.getHour() + 1) % 24);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		int answered = minuteOfDay(Long.parseLong(page.js().replaceAll("\\D", "")));
		assertTrue("answered minute of day " + answered + " lies within the bounds", answered >= minuteOfDay(1499999400) && answered <= minuteOfDay(1500000600));
	}

	/**
	 * Minute of the day in the default time zone for a timestamp in seconds; for example, 14:05
	 * gives 14 * 60 + 5 = 845.
	 */
	private static int minuteOfDay(long seconds) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTimeInMillis(seconds * 1000);
		return c.get(java.util.Calendar.HOUR_OF_DAY) * 60 + c.get(java.util.Calendar.MINUTE);
	}

	@Test
	public void friendsSelectShowsAndAnswersWhenLeft() {
		page.call("{\"action\":51,\"value\":{\"callback\":\"onFriends\",\"dialog\":{\"title\":\"Friends\",\"buttons\":[{\"buttonType\":1,\"text\":\"OK\"}]}}}");
		// Cancelling instead of pressing a button answers buttonType -1 with an empty selection.
		shownDialog().cancel();
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:onFriends({\"retVal\":{\"buttonType\":-1,\"selection\":[]}})", page.js());
	}

	@Test
	public void missingDialogAnswersTheErrorListener() {
		// The error listener is set before a call that leaves out the dialog field action 103
		// needs; the message names that field.
		page.listenForErrors("onErr");
		page.call("{\"action\":103,\"value\":{\"callback\":\"onInput\"}}");
		assertEquals("javascript:onErr({\"retVal\":{\"action\":103,\"errorCode\":\"MISSING_VARIABLE\",\"message\":\"Field(s) dialog missing\"}})", page.js());
	}
}
