package com.Renrivo.android.slitte.events;

import android.content.Intent;

import com.Renrivo.android.helpers.Logger;

/**
 * Event, which notify that a new NFC system intent was received
 */
public class OnNFCReceivedFromSystemIntentEvent
{
    //region Variables
    Intent m_intent;
    //endregion

    //region Constructor
    public OnNFCReceivedFromSystemIntentEvent(Intent _intent)
    {
        // Logs entry when the event is created from an incoming intent.
        Logger.enter();
        this.m_intent = _intent;
    }
    //endregion

    //region Getter and Setter
    public Intent getIntent()
    {
        // The intent as received; the field is package-private and not final.
        return m_intent;
    }
    //endregion
}
