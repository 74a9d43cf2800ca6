/*
 * Renders a single character of an icon font as a Drawable. The constructor picks the font from
 * the icon's enum name and sets up a black, anti-aliased, center-aligned text paint. draw sizes
 * the text to the bounds' height and centers the glyph's measured box inside them. Only sizeRes
 * sets a size, so until it runs the intrinsic width and height stay -1.
 */
package com.Renrivo.android.icons.iconify;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

/**
 * Draws one icon glyph, centered and as high as the bounds, in the glyph's icon font.
 */
public class IconDrawable extends Drawable {

    private final Context m_context;
    private final Iconify.IconValue m_icon;
    private final TextPaint m_paint;
    /**
     * Stays -1 until sizeRes runs; Drawable reads a negative intrinsic size as having none.
     */
    private int m_size = -1;

    public IconDrawable(Context context, Iconify.IconValue icon) {
        m_context = context;
        m_icon = icon;
        m_paint = new TextPaint();
        m_paint.setTypeface(Iconify.getTypeface(context, icon != null ? icon.name() : null));
        m_paint.setStyle(Paint.Style.FILL);
        // CENTER alignment makes drawText's x the glyph's horizontal middle, so draw can pass the
        // bounds' center unchanged.
        m_paint.setTextAlign(Paint.Align.CENTER);
        m_paint.setUnderlineText(false);
        m_paint.setColor(Color.BLACK);
        m_paint.setAntiAlias(true);
    }

    /**
     * Sets width and height, and so the bounds, to the given dimension resource.
     */
    public IconDrawable sizeRes(int dimenRes) {
        m_size = m_context.getResources().getDimensionPixelSize(dimenRes);
        setBounds(0, 0, m_size, m_size);
        invalidateSelf();
        return this;
    }

    @Override
    public int getIntrinsicHeight() {
        return m_size;
    }

    @Override
    public int getIntrinsicWidth() {
        return m_size;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The text size follows whatever bounds are set, not m_size, so setBounds alone rescales
        // the glyph.
        m_paint.setTextSize(bounds.height());

        String textValue = String.valueOf(m_icon.character());
        Rect textBounds = new Rect();
        m_paint.getTextBounds(textValue, 0, 1, textBounds);

        // getTextBounds measures from the baseline, with top negative. Example: bounds top 0 and
        // height 48, glyph box from -40 to 4 (height 44): baseline = 0 + 2 + 44 - 4 = 42. The
        // glyph then spans 2..46, centered in 0..48.
        float textBottom = bounds.top + (bounds.height() - textBounds.height()) / 2f + textBounds.height() - textBounds.bottom;
        canvas.drawText(textValue, bounds.exactCenterX(), textBottom, m_paint);
    }

    @Override
    public void setAlpha(int alpha) {
        m_paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        m_paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Only the glyph's pixels are painted and the rest of the bounds stays see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
