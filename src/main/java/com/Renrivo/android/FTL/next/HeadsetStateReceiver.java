package com.Renrivo.android.FTL.next;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.FTL.FTL_EVENT;

/**
 * Reports plugging and unplugging of the headset (the FTL-Unit) as headset found or not found.
 */
public class HeadsetStateReceiver extends BroadcastReceiver
{

	private OnFTLEventListener eventListener;

	public HeadsetStateReceiver(OnFTLEventListener eventListener)
	{
		this.eventListener = eventListener;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()))
		{
			// "state" is 1 when plugged and 0 when unplugged; any other value is not reported.
			int state = intent.getIntExtra("state", -1);
			if (state == 1)
			{
				eventListener.onEvent(FTL_EVENT.FTL_HEADSET_FOUND);
			}
			else if (state == 0)
			{
				eventListener.onEvent(FTL_EVENT.FTL_HEADSET_NOT_FOUND);
			}
		}
	}
}
