/*
 * Handles a broadcast that asks to show one stored push notification again, looked up by index.
 * The int extra is matched against getIndex of each entry copied from C2DMMessageManager. The
 * entry's getT string is read as "type;value". A "ShowTapp" type yields a tapp name, and any other
 * type yields a numeric tobitId. The result goes to C2DMReceiver.showNotification with the same
 * fixed trailing arguments as the sibling receiver.
 */
package com.Renrivo.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.json.push.JsonPushBaseModel;

import java.util.ArrayList;

public class ShowPrevNotificationBroadcastReceiver extends BroadcastReceiver
{
	public static final String INTENT_EXTRA_NOTIFICATION_ID = "intent_extra_notification_id";
	
	@Override
	public void onReceive(Context c, Intent intent)
	{
		Logger.enter();
		
		// An absent extra returns -1 and is rejected by the check below, the same as a negative
		// id.
		int mNotificationId = intent.getIntExtra(INTENT_EXTRA_NOTIFICATION_ID, -1);
		
		if (mNotificationId < 0)
		{
			Logger.e("Min. ein Intent Extra war null...");
			return;
		}
		
		Logger.e("Index: " + mNotificationId);
		
		ArrayList<JsonPushBaseModel> sortedList = new ArrayList<JsonPushBaseModel>();
		sortedList.addAll(C2DMMessageManager.getInstance().getAllNotifications());
		
		if(sortedList.size() <= 0 && mNotificationId < sortedList.size())
		{
			return;
		}
		
		JsonPushBaseModel mPrevMail = null;
		
		// The scan does not stop at the first hit, so a duplicate index resolves to the last
		// match.
		for(JsonPushBaseModel mail : sortedList)
		{
			if(mail.getIndex() == mNotificationId)
			{
				mPrevMail = mail;
			}
		}
		
		if(mPrevMail != null)
		{
			Logger.i("Prev Mail gefunden!");
			String[] data = null;
			long tobitId = -1l;
			String tappName = null;
			
	        try
			{
				if (mPrevMail.getT() != null)
				{
					mPrevMail.getT().split(";");
					data = mPrevMail.getT().split(";");
					// A getT without ";" leaves one part: the whole string becomes the type and
					// tobitId stays -1.
					if (data != null && data.length >= 2)
					{
						// The type test ignores case, so "showtapp;X" also sets tappName "X";
						// other types parse the second part as a long.
						if(data[0].equalsIgnoreCase("ShowTapp"))
						{
							tappName = data[1];
						}
						else
						{
							try
							{
								tobitId = Long.parseLong(data[1]);
							}
							catch (NumberFormatException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
				
				// If parsing gave no id, one of three sound file names still sets tobitId to 0; a
				// parsed id wins.
				if (tobitId < 0 && mPrevMail.getAps() != null && mPrevMail.getAps().getSound() != null &&
					(mPrevMail.getAps().getSound().equalsIgnoreCase("x.caf") || 
					mPrevMail.getAps().getSound().equalsIgnoreCase("y.caf") || 
					mPrevMail.getAps().getSound().equalsIgnoreCase("z.caf")))
				{
					tobitId = 0l;
				}
				
				// When getT() was null, data is still null and the type is empty.
				String type = data != null ? data[0] : "";	
	        	
				if(mPrevMail != null)
				{
					C2DMReceiver.getInstance().showNotification(c, mPrevMail, type, tobitId, tappName, false, null, false);
				}
			}
			catch (Exception e) 
			{
				// Any exception, including an index error on data[0] when getT is only separators,
				// is logged and stops the display.
				Logger.e("Ausnahme 101_0002: ", e);
			}	
		}
	}
}
