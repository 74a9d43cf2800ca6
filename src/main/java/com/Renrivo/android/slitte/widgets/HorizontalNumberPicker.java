package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;

/**
 * Mit dieser Klasse kann ein Element auf der GUI dargestellt werden,
 * welches zwei Buttons besitzt mit denen die Integer Zahl die in der
 * Mitte steht erhöht oder erniedrigt werden kann.
 *
 */
public class HorizontalNumberPicker extends LinearLayout
{
	private int m_iNumber = 0; // Enthält die Zahl die aktuell angezeigt wird
	private TextView m_tvNumber = null; // Zeigt die Zahl in der TextView an
	private Button m_btnPlus = null; // Button mit welchem man die Zahl erhöhen kann
	private Button m_btnMinus = null; // Button mit welchem man die Zahl erniedrigen kann
	
	public HorizontalNumberPicker(Context context)
	{
		super(context);
		init(context);
	}
	
	public HorizontalNumberPicker(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		init(context);
	}
	
	private void init(Context _context)
	{
		Logger.enter();
		
		// 30 dp converted to pixels, so both buttons keep the same physical width on any density.
		int iButtonWidth = (int) StaticMethods.getPxFromDip(30, getResources());
		
		LayoutParams params = null;
		
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundColor(Color.WHITE);
		
		// Button meant for increasing the number
		m_btnPlus = new Button(_context);
		m_btnPlus.setBackgroundColor(Color.BLACK);
		// Padding is in raw pixels, not dp, so it looks smaller on dense screens.
		m_btnPlus.setPadding(0, 15, 0, 15);
		m_btnPlus.setText("+");
		m_btnPlus.setTextColor(Color.WHITE);
		m_btnPlus.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// No upper or lower bound; the value wraps around at the int limits.
				m_iNumber++;
				m_tvNumber.setText(Integer.toString(m_iNumber));
			}
		});
		// The button has a fixed width and its height wraps its content.
		params = new LinearLayout.LayoutParams(iButtonWidth,LayoutParams.WRAP_CONTENT);
		addView(m_btnPlus,params);
		
		// TextView for wrapping the actual number
		m_tvNumber = new TextView(_context);
		m_tvNumber.setBackgroundColor(Color.WHITE);
		m_tvNumber.setPadding(10, 15, 10, 15);
		m_tvNumber.setGravity(Gravity.CENTER);
		m_tvNumber.setTextColor(Color.BLACK);
		m_tvNumber.setText(Integer.toString(m_iNumber));
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		addView(m_tvNumber,params);
		
		// Button meant for decreasing the number
		m_btnMinus = new Button(_context);
		m_btnMinus.setBackgroundColor(Color.BLACK);
		m_btnMinus.setPadding(0, 15, 0, 15);
		m_btnMinus.setText("-");
		m_btnMinus.setTextColor(Color.WHITE);
		m_btnMinus.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// No lower bound, so the number may go negative.
				m_iNumber--;
				m_tvNumber.setText(Integer.toString(m_iNumber));
			}
		});
		params = new LinearLayout.LayoutParams(iButtonWidth,LayoutParams.WRAP_CONTENT);
		addView(m_btnMinus,params);
	}
	
	/**
	 * Setzt die Textgröße
	 * @param _fSize Gewünschte Textgröße mit welcher die Zahl und auch die Zeichen der Buttons
	 * geschrieben werden sollen
	 */
	public void setTextSize(float _fSize)
	{
		// The size is in pixels, not sp, so the caller must scale it themselves.
		m_tvNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, _fSize);
		m_btnPlus.setTextSize(TypedValue.COMPLEX_UNIT_PX, _fSize);
		m_btnMinus.setTextSize(TypedValue.COMPLEX_UNIT_PX, _fSize);
	}
	
	/**
	 * Setzt die Textfarbe der Zahl in welcher die Zahl dargestellt wird
	 * @param _iColor Gewünschte Farbe für Zahl
	 */
	public void setNumberTextColor(int _iColor)
	{
		m_tvNumber.setTextColor(_iColor);
	}
	
	/**
	 * Setzt die Textfarbe vom Plus Button
	 * @param _iColor Gewünschte Farbe für das Pluszeichen
	 */
	public void setPlusButtonTextColor(int _iColor)
	{
		m_btnPlus.setTextColor(_iColor);
	}
	
	/**
	 * Setzt die Textfarbe vom Minus Button
	 * @param _iColor Gewünschte Farbe für das Minuszeichen
	 */
	public void setMinusButtonTextColor(int _iColor)
	{
		m_btnMinus.setTextColor(_iColor);
	}
	
	/**
	 * Setzt die Hintergrundfarbe für die Zahl
	 * @param _iColor Gewünschte Hintergrundfarbe für die Zahl
	 */
	@SuppressWarnings("deprecation")
	public void setNumberBackgroundColor(int _iColor)
	{
		m_tvNumber.setBackgroundColor(_iColor);
	}
	
	/**
	 * Setzt den Hintergrund für die Zahl mit einem bereitgestellten Drawable
	 * @param _drawable Das Drawable muss nicht explizit
	 * in der res/drawable/ der App enthalten sein.
	 */
	@SuppressWarnings("deprecation")
	public void setNumberBackgroundDrawable(Drawable _drawable)
	{
		m_tvNumber.setBackgroundDrawable(_drawable);
	}
	
	/**
	 * Setzt die Hintergrundfarbe für den Plusbutton
	 * @param _iColor Gewünschte Hintergrundfarbe für den Plusbutton
	 */
	@SuppressWarnings("deprecation")
	public void setPlusButtonBackgroundColor(int _iColor)
	{
		m_btnPlus.setBackgroundColor(_iColor);
	}
	
	/**
	 * Setzt den Hintergrund für den Plusbutton mit einem bereitgestellten Drawable
	 * @param _drawable Das Drawable muss nicht explizit
	 * in der res/drawable/ der App enthalten sein.
	 */
	@SuppressWarnings("deprecation")
	public void setPlusButtonBackgroundDrawable(Drawable _drawable)
	{
		m_btnPlus.setBackgroundDrawable(_drawable);
	}
	
	/**
	 * Setzt den Hintergrund für den Plusbutton mit einer bereitgestellten Resourcen ID.
	 * Bsp: setPlusButtonBackgroundResource(R.color.background_color)
	 * Wenn man das dann in seiner res/values/colors.xml angibt 
	 * (z.B. Weiß mit <color name="background_color">#FFFFFF</color>)
	 * @param _iResId Gibt die ID / Referenz zur Farbe bzw. zum Drawable an.
	 */
	public void setPlusButtonBackgroundResource(int _iResId)
	{
		m_btnPlus.setBackgroundResource(_iResId);
	}
	
	/**
	 * Setzt die Hintergrundfarbe für den Minusbutton
	 * @param _iColor Gewünschte Hintergrundfarbe für den Minusbutton
	 */
	@SuppressWarnings("deprecation")
	public void setMinusButtonBackgroundColor(int _iColor)
	{
		m_btnMinus.setBackgroundColor(_iColor);
	}
	
	/**
	 * Setzt den Hintergrund für den Minusbutton mit einem bereitgestellten Drawable
	 * @param _drawable Das Drawable muss nicht explizit
	 * in der res/drawable/ der App enthalten sein.
	 */
	@SuppressWarnings("deprecation")
	public void setMinusButtonBackgroundDrawable(Drawable _drawable)
	{
		m_btnMinus.setBackgroundDrawable(_drawable);
	}
	
	/**
	 * Setzt den Hintergrund für den Minusbutton mit einer bereitgestellten Resourcen ID.
	 * Bsp: setMinusButtonBackgroundResource(R.color.background_color)
	 * Wenn man das dann in seiner res/values/colors.xml angibt 
	 * (z.B. Weiß mit <color name="background_color">#FFFFFF</color>)
	 * @param _iResId Gibt die ID / Referenz zur Farbe bzw. zum Drawable an.
	 */
	public void setMinusButtonBackgroundResource(int _iResId)
	{
		m_btnMinus.setBackgroundResource(_iResId);
	}
	
	public int getNumber()
	{
		return m_iNumber;
	}
	
	public void setNumber(int _iNumber)
	{
		// Sets the number without bounds and updates the display at once.
		m_iNumber = _iNumber;
		m_tvNumber.setText(Integer.toString(m_iNumber));
	}
	
	/**
	 * Replaces the built-in increment listener, so m_iNumber stops changing on clicks unless the
	 * new listener calls setNumber.
	 */
	public void setPlusOnClickListener(OnClickListener _listener)
	{
		m_btnPlus.setOnClickListener(_listener);
	}
	
	/**
	 * Replaces the built-in decrement listener, in the same way as the plus button.
	 */
	public void setMinusOnClickListener(OnClickListener _listener)
	{
		m_btnMinus.setOnClickListener(_listener);
	}
	
}
