package android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.Renrivo.android.icons.iconify.Iconify;

/**
 * A TextView that shows "{fa-...}" and "{ts-...}" tokens of its text as icon glyphs. It sits in
 * android.widget so that layouts can name it by its bare tag, IconTextView.
 */
public class IconTextView extends TextView {

    public IconTextView(Context context) {
        super(context);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(Iconify.compute(getContext(), text), type);
    }
}
