package com.Renrivo.android.slitte.events;

import com.Renrivo.android.slitte.web.call.ChaynsNetworkFactory;

/**
 * Notify that network status has changed
 */
public class OnNetworkChangeEvent
{
    //region Variables
    private ChaynsNetworkFactory.RegisterNetworkListenerResponse mResponse;
    //endregion

    //region Constructor
    public OnNetworkChangeEvent(ChaynsNetworkFactory.RegisterNetworkListenerResponse _response)
    {
        // The response object is stored as given and shared with every receiver of the event.
        mResponse = _response;
    }
    //endregion

    //region Getter and Setter
    public ChaynsNetworkFactory.RegisterNetworkListenerResponse getResponse()
    {
        // Returns the response passed at construction, which may be null.
        return mResponse;
    }
    //endregion

}
