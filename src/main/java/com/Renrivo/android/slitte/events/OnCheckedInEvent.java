package com.Renrivo.android.slitte.events;

/**
 * Event, which indicates that you are checked in
 */
public class OnCheckedInEvent
{
    //region Variables
    //endregion

    //region Constructor
    public OnCheckedInEvent()
    {

    }
    //endregion

    //region Getter and Setter
    //endregion
}
