package com.Renrivo.android.slitte.events;

/**
 * Used to set view of account data
 */
public class OnAccountDataLoaded
{
    //region Variables

    //endregion

    //region Constructor

    public OnAccountDataLoaded()
    {
    }


    //endregion

    //region Getter and Setter

    //endregion
}
