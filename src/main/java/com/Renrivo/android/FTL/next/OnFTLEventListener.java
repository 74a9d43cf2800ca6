/*
 * Receives detection events; onVolumeEvent also carries the volume as a percentage.
 */
package com.Renrivo.android.FTL.next;

import com.Renrivo.android.FTL.FTL_EVENT;

public interface OnFTLEventListener
{

	public void onEvent(FTL_EVENT ftlEvent);
	
	public void onVolumeEvent(FTL_EVENT ftlEvent, int volume);
}
