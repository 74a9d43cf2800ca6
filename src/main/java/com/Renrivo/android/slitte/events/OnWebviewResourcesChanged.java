package com.Renrivo.android.slitte.events;

/**
 * Notify that webview resources have changed
 */
public class OnWebviewResourcesChanged
{
    //region Variables

    //endregion

    //region Constructor
    public OnWebviewResourcesChanged()
    {

    }


    //endregion

    //region Getter and Setter
    //endregion
}
