/*
 * Shows a date picker dialog as soon as it is constructed and reports the outcome through an
 * IValueCallback<Long>. The callback gets the picked date in seconds since the epoch, or -1 on
 * cancel. The start value and date bounds come in as milliseconds, while the result goes out in
 * seconds.
 */
package com.Renrivo.android.slitte.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.DatePicker;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

import java.util.Calendar;

public class SlitteDatePicker implements DatePickerDialog.OnDateSetListener
{

	private IValueCallback<Long> m_callback;
	private Calendar m_calendar;

	public SlitteDatePicker(Activity _activity, long _start, IValueCallback<Long> _callback, long _minDate, long _maxDate, String title, String message)
	{
		m_callback=_callback;
		m_calendar=Calendar.getInstance();
		
		// A negative start keeps the current date and time.
		if (_start>=0)
			m_calendar.setTimeInMillis(_start);
				
		int year=m_calendar.get(Calendar.YEAR);
		int month=m_calendar.get(Calendar.MONTH);
		int day=m_calendar.get(Calendar.DAY_OF_MONTH);
		
		DatePickerDialog dialog=new DatePickerDialog(_activity, this, year, month, day);
		
		// Bounds are applied only on API 11 and later; older devices get an unbounded picker.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
		{
			if (_minDate>0)
			{
				Calendar minCal=Calendar.getInstance();
				minCal.setTimeInMillis(_minDate);
				// HOUR_OF_DAY is the 24-hour field, so the min is truncated to midnight.
				minCal.set(Calendar.HOUR_OF_DAY, 0);
				minCal.set(Calendar.MINUTE, 0);
				minCal.set(Calendar.SECOND, 0);
				minCal.set(Calendar.MILLISECOND, 0);
				dialog.getDatePicker().setMinDate(minCal.getTimeInMillis());
			}
			
			// A max before the min is ignored, while the min still applies.
			if (_maxDate>0 && _maxDate>=_minDate)
			{
				Calendar maxCal=Calendar.getInstance();
				maxCal.setTimeInMillis(_maxDate);
				maxCal.set(Calendar.HOUR_OF_DAY, 0);
				maxCal.set(Calendar.MINUTE, 0);
				maxCal.set(Calendar.SECOND, 0);
				maxCal.set(Calendar.MILLISECOND, 0);
				dialog.getDatePicker().setMaxDate(maxCal.getTimeInMillis());
			}
		}
		if(title != null) {
			dialog.setTitle(title);
		}
		if(message!= null) {
			dialog.setMessage(message);
		}
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (m_callback!=null)
					m_callback.callback(-1l);
			}
		});
		
		dialog.show();
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		Logger.enter();
		// Only the date fields change, so the result keeps the time of day from the start value or
		// from now; for example, picking 5 March keeps 14:30 if the calendar held 14:30.
		if (m_callback != null && view.isShown())
		{
			m_calendar.set(Calendar.YEAR, year);
			m_calendar.set(Calendar.MONTH, monthOfYear);
			m_calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			
			m_callback.callback(m_calendar.getTimeInMillis() / 1000);
		}
		
	}

}
