package com.Renrivo.android.slitte.events;

/**
 * Event, which indicates that action bar logo has been set
 */
public class OnActionbarLogoChanged
{
    //region Variables

    //endregion

    //region Constructor

    public OnActionbarLogoChanged()
    {
    }


    //endregion

    //region Getter and Setter

    //endregion
}
