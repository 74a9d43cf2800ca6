/*
 * Shows a time picker dialog on construction, keeps the user inside optional hour and minute
 * bounds taken from min and max instants, and reports the chosen time through an
 * IValueCallback<Long> in seconds, or -1 on cancel. The constructor builds m_calendar, the bounds
 * and the starting hour and minute. onTimeChanged then checks each change against the bounds and
 * snaps the dialog back to the last accepted time. onTimeSet writes the final hour and minute into
 * m_calendar before calling back.
 */
package com.Renrivo.android.slitte.dialog;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

import java.lang.reflect.Field;
import java.util.Calendar;

public class SlitteTimePicker implements TimePickerDialog.OnTimeSetListener, TimePicker.OnTimeChangedListener
{

	private IValueCallback<Long> m_callback;
	private Calendar m_calendar;
	
	private TimePickerDialog m_dialog;

	/**
	 * -1 marks a bound as unset; the current pair holds the last accepted time.
	 */
	private int m_minHour = -1;
	private int m_maxHour = -1;
	private int m_minMinute = -1;
	private int m_maxMinute = -1;

	private int m_currentHour = -1;
	private int m_currentMinute = -1;

	public SlitteTimePicker(Activity _activity, long _start, IValueCallback<Long> _callback, boolean _resetTime, long _minTime, long _maxTime, String title, String message)
	{
		m_callback=_callback;
		m_calendar=Calendar.getInstance();

		if (_start>=0)
		{
			m_calendar.setTimeInMillis(_start);
			int hourOfDay = m_calendar.get(Calendar.HOUR_OF_DAY);
			int minute = m_calendar.get(Calendar.MINUTE);
			
			// With _resetTime, only the hour and minute survive, placed on the date of instant 0
			// in the local zone.
			if (_resetTime)
				m_calendar.setTimeInMillis(0);

			m_calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			m_calendar.set(Calendar.MINUTE, minute);
		}
		else			
		{
			// With no start, the current hour and minute are placed on the date of instant 0 in
			// the local zone.
			m_calendar.setTimeInMillis(0);
			m_calendar.set(Calendar.HOUR_OF_DAY, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
			m_calendar.set(Calendar.MINUTE, Calendar.getInstance().get(Calendar.MINUTE));
		}

		if (_minTime>0)
		{
			Calendar cal=Calendar.getInstance();
			cal.setTimeInMillis(_minTime);

			m_minHour = cal.get(Calendar.HOUR_OF_DAY);
			m_minMinute = cal.get(Calendar.MINUTE);
		}

		if (_maxTime>0)
		{
			Calendar cal=Calendar.getInstance();
			cal.setTimeInMillis(_maxTime);

			m_maxHour = cal.get(Calendar.HOUR_OF_DAY);
			m_maxMinute = cal.get(Calendar.MINUTE);
		}

		// Hour bounds are checked on their own and minute bounds only within a single hour; an
		// inverted pair clears both sides of that pair only.
		if (m_maxHour < m_minHour)
		{
			m_maxHour = m_minHour = -1;
		}

		if (m_maxHour == m_minHour && m_maxMinute < m_minMinute)
		{
			m_maxMinute = m_minMinute = -1;
		}


		this.m_currentHour = m_calendar.get(Calendar.HOUR_OF_DAY);
		this.m_currentMinute = m_calendar.get(Calendar.MINUTE);

		// The dialog follows the device's 12- or 24-hour setting.
		m_dialog = new TimePickerDialog(_activity, this, this.m_currentHour, this.m_currentMinute, DateFormat.is24HourFormat(_activity));
		m_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (m_callback!=null)
					m_callback.callback(-1l);
			}
		});
		if(title != null) {
			m_dialog.setTitle(title);
		}
		if(message!= null) {
			m_dialog.setMessage(message);
		}
		try {
			// Reaches into the dialog class for its private picker so every change can be
			// checked; if that fails, changes go unchecked.
			Field mTimePickerField = TimePickerDialog.class.getDeclaredField("mTimePicker");
			mTimePickerField.setAccessible(true);
			// The field is read from m_dialog.
			TimePicker mTimePicker = (TimePicker) mTimePickerField.get(m_dialog);
			mTimePicker.setOnTimeChangedListener(SlitteTimePicker.this);

		} catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
		}


		m_dialog.show();
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute)
	{
		Logger.enter();
		// The result is m_calendar in seconds, so its date is whatever the constructor set.
		if (m_callback != null && view.isShown())
		{
			m_calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			m_calendar.set(Calendar.MINUTE, minute);

			m_callback.callback(m_calendar.getTimeInMillis()/1000);
		}
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
	{
		Logger.enter();

		boolean validTime = true;

		// Below the min hour, or at the min hour with a lower minute, is rejected; for example,
		// min 09:30 rejects 09:15 but accepts 10:05.
		if ((hourOfDay < m_minHour) || (hourOfDay == m_minHour && minute < m_minMinute))
		{
			validTime = false;
		}

		// An unset max (-1) never rejects a time.
		if (m_maxHour >= 0 && ((hourOfDay > m_maxHour) || (hourOfDay == m_maxHour && minute > m_maxMinute)))
		{
			validTime = false;
		}

		if(validTime)
		{
			this.m_currentHour = hourOfDay;
			this.m_currentMinute = minute;
		}

		// Runs on every change, so a rejected time is replaced in the dialog by the last accepted
		// one.
		m_dialog.updateTime(this.m_currentHour, this.m_currentMinute);
	}

}
