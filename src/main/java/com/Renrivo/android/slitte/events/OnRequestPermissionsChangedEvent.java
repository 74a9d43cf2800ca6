package com.Renrivo.android.slitte.events;

/**
 * Event, which indicates that a permission request has changed
 */
public class OnRequestPermissionsChangedEvent
{
    //region Variables
    private boolean m_success = false;
    //endregion

    //region Constructor
    public OnRequestPermissionsChangedEvent(boolean _success)
    {
        // A false value reports that the permission request was not granted.
        m_success = _success;
    }
    //endregion

    //region Getter and Setter
    public boolean isSuccess()
    {
        // Returns the result given to the constructor.
        return m_success;
    }
    //endregion
}
