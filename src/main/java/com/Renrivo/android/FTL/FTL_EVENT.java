/*
 * Enumerates the events the signal detection reports to an OnFTLEventListener, each tied to a
 * fixed numeric code from 100 upward, and turns each code into a German message for display.
 */
package com.Renrivo.android.FTL;

/**
 * Mögliche Ereignisse bei der Signalerkennung
 *
 */
public enum FTL_EVENT
{
		FTL_HEADSET_FOUND(100),			/* FTL-Unit vorhanden */
		FTL_HEADSET_NOT_FOUND(101),		/* FTL-Unit nicht vorhanden */
		FTL_SPEAKER_MUTE(102),			/* ton aus */
		FTL_SPEAKER_VOLUME(103),		/* lautstärke */
		FTL_EVENT_LEFT_SIDE(107),		/* tor linke seite */
		FTL_EVENT_RIGHT_SIDE(108),		/* tor rechte seite */
		FTL_EVENT_FAILED(110);			/* event ungültig */
	
	FTL_EVENT(int value)
	{
		this.value = value;
	}
	
	private int value;
	
	public int getValue()
	{
		return value;
	}
	
	/**
	 * Picks the message by the numeric code, not by the constant; only code 103 uses _volume, so
	 * FTL_SPEAKER_VOLUME with 46 gives "Lautstärke (46 %)", and a code with no case returns an
	 * empty string.
	 */
	public String getText(int _volume)
	{
		String text = "";
		switch(value)
		{
			case 100: text = "FTL-Unit vorhanden"; break;			
			case 101: text = "FTL-Unit nicht vorhanden"; break;
			case 102: text = "Ton ist aus"; break;
			case 103: text = "Lautstärke (" + _volume + " %)"; break;
			case 104: text = "Kalibrieren der linken oder rechten Seite. Möglicherweise Lautstärke dazu anpassen"; break;
			case 105: text = "Links ausgewählt"; break;
			case 106: text = "Rechts ausgewählt"; break;
			case 107: text = "Signal auf linker Seite"; break;
			case 108: text = "Signal auf rechter Seite"; break;
			case 109: text = "Signal zu schnell hintereiander"; break;
			case 110: text = "Signal ungültig! Abhilfe FTL-Unit aus-/einstecken, oder Lautstärke verändern.\","; break;
		}
		
		return text;
	}
}
