/*
 * Checks how the icon font support renders. Icon tokens in an IconTextView's text become single
 * glyph characters, each covered by a span that sets its icon font. A literal brace text that is
 * not a known icon stays as it is. An IconDrawable of the Font Awesome heart, drawn at the
 * platform's app icon size, must ink a large part of its square.
 */
package com.Renrivo.android.icons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.widget.IconTextView;

import com.Renrivo.android.icons.iconify.IconDrawable;
import com.Renrivo.android.icons.iconify.Iconify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class IconTextTest {

	/**
	 * Returns the typeface of the one metric-affecting span over the character at index, read by
	 * letting the span update a fresh TextPaint. The length check makes the test fail when there
	 * is no span or when spans overlap.
	 */
	private static Typeface typefaceAt(CharSequence text, int index) {
		MetricAffectingSpan[] spans = ((Spanned) text).getSpans(index, index + 1, MetricAffectingSpan.class);
		assertEquals(1, spans.length);
		TextPaint paint = new TextPaint();
		spans[0].updateMeasureState(paint);
		return paint.getTypeface();
	}

	@Test
	public void iconTokensBecomeGlyphsInTheirFont() {
		Context context = RuntimeEnvironment.getApplication();
		IconTextView view = new IconTextView(context);

		// The unknown "{nope}" token sits between two icon tokens to show it is left untouched.
		view.setText(IconManager.getINSTANCE().getFontAwesomeIcon("Herz") + " Herz {nope} " + IconManager.getINSTANCE().getFontAwesomeIcon("web"));
		CharSequence text = view.getText();

		assertEquals(Iconify.IconValue.fa_heart.character() + " Herz {nope} " + Iconify.IconValue.ts_globe.character(), text.toString());
		// Index 0 holds the heart glyph, and the last index holds the globe glyph.
		Typeface fontAwesome = typefaceAt(text, 0);
		Typeface ts = typefaceAt(text, text.length() - 1);
		assertNotNull(fontAwesome);
		assertNotNull(ts);
		// The span must use the very typeface instance Iconify returns for the heart's name, not
		// an equal copy. The glyphs of two different icon families must not share a typeface.
		assertSame(Iconify.getTypeface(context, Iconify.IconValue.fa_heart.formattedName()), fontAwesome);
		assertNotSame(fontAwesome, ts);

		// A formatted icon name on its own becomes exactly that icon's single character.
		view.setText(Iconify.IconValue.fa_cog.formattedName());
		assertEquals(String.valueOf(Iconify.IconValue.fa_cog.character()), view.getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void drawableDrawsTheFontAwesomeHeart() {
		Context context = RuntimeEnvironment.getApplication();

		IconDrawable drawable = new IconDrawable(context, Iconify.IconValue.fa_heart).sizeRes(android.R.dimen.app_icon_size);
		// The bitmap is square, with the intrinsic width used for both sides.
		int size = drawable.getIntrinsicWidth();
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		drawable.draw(new Canvas(bitmap));

		int inked = 0;
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				// Any pixel with a nonzero ARGB value, including a partly transparent one, counts
				// as inked.
				if (bitmap.getPixel(x, y) != 0) {
					inked++;
				}
			}
		}
		// Font Awesome's filled heart covers about 60% of the square; a fallback font's box for
		// its code point far less.
		assertTrue("drew " + inked + " of " + size * size + " pixels", inked > size * size * 2 / 5);
	}
}
