package com.Renrivo.android.slitte.events;

/**
 * Event, which indicates that bluetooth setting has been changed
 */
public class OnBluetoothEnabledCallback
{
    //region Variables
    //endregion

    //region Constructor
    public OnBluetoothEnabledCallback()
    {

    }
    //endregion

    //region Getter and Setter
    //endregion

}
