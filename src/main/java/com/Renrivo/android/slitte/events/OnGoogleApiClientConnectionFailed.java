package com.Renrivo.android.slitte.events;

/**
 * Event, which indicates that your connection to Google API has Failed
 */
public class OnGoogleApiClientConnectionFailed
{
    //region Variables
    private int m_errorCode;
    //endregion

    //region Constructor
    public OnGoogleApiClientConnectionFailed(int _errorCode)
    {
        // The code is stored unchanged; this class does not interpret or validate it.
        m_errorCode = _errorCode;
    }
    //endregion

    //region Getter and Setter
    public int getErrorCode()
    {
        // Returns the value given to the constructor.
        return m_errorCode;
    }
    //endregion
}
