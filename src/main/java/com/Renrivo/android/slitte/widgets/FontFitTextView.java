package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size until the text fits its width on one line; it never grows
 * past the text size it was given. It refits when the text or the width changes.
 */
public class FontFitTextView extends TextView {

    /** Smallest size, in pixels, the text is shrunk to. */
    private static final float MIN_TEXT_SIZE = 8f;

    private float m_maxTextSize;
    private final Paint m_testPaint = new Paint();

    public FontFitTextView(Context context) {
        super(context);
        m_maxTextSize = getTextSize();
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_maxTextSize = getTextSize();
    }

    public FontFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_maxTextSize = getTextSize();
    }

    private void refitText(String text, int viewWidth) {
        if (viewWidth <= 0 || m_maxTextSize <= 0) {
            return;
        }

        int availableWidth = viewWidth - getPaddingLeft() - getPaddingRight();
        float size = m_maxTextSize;

        m_testPaint.set(getPaint());
        m_testPaint.setTextSize(size);

        while (size > MIN_TEXT_SIZE && m_testPaint.measureText(text) > availableWidth) {
            size -= 1f;
            m_testPaint.setTextSize(size);
        }

        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}
