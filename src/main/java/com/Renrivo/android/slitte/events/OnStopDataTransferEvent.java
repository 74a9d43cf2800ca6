package com.Renrivo.android.slitte.events;

/**
 * Event, which indicates that a data transfer should be stopped
 */
public class OnStopDataTransferEvent
{
    //region Variables
    //endregion

    //region Constructor
    public OnStopDataTransferEvent()
    {

    }
    //endregion

    //region Getter and Setter
    //endregion
}
