/*
 * Checks in a Robolectric run that ColorManager.getUserColor gives an uppercase letter its own
 * colour resource and that two letters differ. It also checks that a lowercase letter or a digit
 * gets the nameFallback colour.
 */
package com.Renrivo.android.colors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorManagerTest {
	@Test
	public void userColourComesFromTheLettersPinnedResourceAndOthersFallBack() {
		Context context = RuntimeEnvironment.getApplication();
		int fallback = context.getResources().getColor(R.color.nameFallback);
		assertEquals(context.getResources().getColor(R.color.nameA), ColorManager.getUserColor(context, 'A'));
		assertEquals(context.getResources().getColor(R.color.nameZ), ColorManager.getUserColor(context, 'Z'));
		assertNotEquals(ColorManager.getUserColor(context, 'A'), ColorManager.getUserColor(context, 'B'));
		// Case matters: lowercase 'a' does not share A's colour but falls back.
		assertEquals(fallback, ColorManager.getUserColor(context, 'a'));
		assertEquals(fallback, ColorManager.getUserColor(context, '7'));
	}
}
