/*
 * Enumerates the audio status changes passed to OnFTLStatusListener, pairing each with a numeric
 * code.
 */
package com.Renrivo.android.FTL;

public enum FTL_STATUS
{
	FTL_AUDIO_PAUSE(102),
	FTL_AUDIO_RESUME(103);
	
	FTL_STATUS(int value)
	{
		this.value = value;
	}
	
	private int value;
	
	public int getValue()
	{
		return value;
	}
	
	/**
	 * Maps the numeric code to a German label, returning an empty string when no case matches.
	 */
	public String getText()
	{
		String text = "";
		switch(value)
		{
			case 100: text = "Audio vorbereitet"; break;			
			case 101: text = "Audio beendet"; break;
			case 102: text = "Audio pause"; break;
			case 103: text = "Audio fortsetzen"; break;
			case 104: text = "Sound abspielen"; break;
			case 105: text = "App im Hintergrund"; break;
			case 106: text = "App im Vordergrund"; break;
		}
		
		return text;
	}
}
