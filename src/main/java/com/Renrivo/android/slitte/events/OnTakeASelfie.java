package com.Renrivo.android.slitte.events;

/**
 * Event, which indicates that a user wants to take a selfie
 */
public class OnTakeASelfie
{
    //region Variables
    //endregion

    //region Constructor
    public OnTakeASelfie()
    {

    }
    //endregion

    //region Getter and Setter
    //endregion
}
