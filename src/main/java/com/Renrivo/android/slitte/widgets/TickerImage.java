package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * TickerImage.java<br/>
 * Class which represents a custom view which can set a bitmap and display it
 * within its area.<br/>
 */
public class TickerImage extends View {

    private boolean m_bInitialized = false;
    private Bitmap m_Bitmap = null;
    private Canvas m_Canvas = null;
    private int m_padding = 0;

    public TickerImage(Context appContext) {
        super(appContext);
        m_Canvas = new Canvas();
    }

    public TickerImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_Canvas = new Canvas();
    }

    public TickerImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_Canvas = new Canvas();
    }

    @Override
    public void onDraw(Canvas _canvas) {
        super.onDraw(_canvas);
        init();
        if (m_Bitmap != null) {
            _canvas.drawBitmap(m_Bitmap, m_padding, m_padding, null);
        }
        // Requests another draw after every frame, so the view redraws continuously while it is
        // shown.
        postInvalidate();
    }

    private void init() {
        if (!m_bInitialized) {
            m_bInitialized = true;
        }
    }

    /**
     * No invalidate here; the continuous redraw from onDraw shows the new bitmap.
     */
    public void setBitmap(Bitmap _bitmap) {
        m_Bitmap = _bitmap;
    }

    /**
     * 
     * @param _value padding value in pixel, if set to 0 padding is removed otherwise the bitmap is offset by minus half the given value
     */
    public void setPadding(int _value){
        if(_value == 0){
            m_padding = _value;
        }else{
            // Offsets the bitmap by negative half the value, for example 20 gives -10; integer
            // division, so 5 gives -2.
            m_padding = _value/2*-1;    
        }
        
    }

}
