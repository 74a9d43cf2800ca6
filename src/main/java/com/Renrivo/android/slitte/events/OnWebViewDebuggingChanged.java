package com.Renrivo.android.slitte.events;

/**
 * Notify that WebView debugging setting was changed
 */
public class OnWebViewDebuggingChanged
{
    //region Variables
    //endregion

    //region Constructor
    public OnWebViewDebuggingChanged()
    {

    }
    //endregion

    //region Getter and Setter
    //endregion
}
