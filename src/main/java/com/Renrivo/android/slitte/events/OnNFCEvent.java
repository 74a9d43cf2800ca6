package com.Renrivo.android.slitte.events;

/**
 * Event, which indicates that NFC setting was changed
 */
public class OnNFCEvent
{
    //region Variables
    private final boolean m_bActivate;
    //endregion

    //region Constructor
    public OnNFCEvent(boolean _bActivate)
    {
        // Final, so the requested NFC state cannot change after the event is posted.
        m_bActivate = _bActivate;
    }
    //endregion

    //region Getter and Setter
    public boolean isActivate()
    {
        // True to activate and false to deactivate.
        return m_bActivate;
    }
    //endregion

}
