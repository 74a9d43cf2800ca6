/*
 * Callback through which FTL_STATUS audio status changes are delivered to a listener.
 */
package com.Renrivo.android.FTL.next;

import com.Renrivo.android.FTL.FTL_STATUS;

public interface OnFTLStatusListener
{

	public void onStatusChanged(FTL_STATUS status);
}
