package com.Renrivo.android.slitte.events;

/**
 * Event, which indicates whether playpausebutton should show
 */
public class OnShowPlayPauseButton
{
	//region Variables
	private boolean mValue;
	//endregion

	//region Constructor
	public OnShowPlayPauseButton(boolean _value)
	{
		// True shows the play/pause button and false hides it.
		mValue = _value;
	}
	//endregion

	//region Getter and Setter
	public boolean isShowing()
	{
		// Returns the flag given to the constructor.
		return mValue;
	}
	//endregion
}
