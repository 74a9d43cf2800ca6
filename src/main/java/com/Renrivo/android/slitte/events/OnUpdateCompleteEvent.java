package com.Renrivo.android.slitte.events;

import com.Renrivo.android.slitte.Globals;

/**
 * Notify that an update was completed
 */
public class OnUpdateCompleteEvent
{
    //region Variables
    final Globals.eDataTypes m_eDataType;
    /**
     * Both fields are final; the pair reports which data type finished updating and whether the
     * update succeeded.
     */
    final boolean m_bSuccess;
    //endregion

    //region Constructor
    public OnUpdateCompleteEvent(Globals.eDataTypes _eDataType, boolean _bSuccess)
    {
        // A false success flag still means an update for this data type has ended.
        m_eDataType = _eDataType;
        m_bSuccess = _bSuccess;
    }

    //endregion

    //region Getter and Setter
    public Globals.eDataTypes getDataType()
    {
        return m_eDataType;
    }

    public boolean isSuccess()
    {
        // False when the update completed without success.
        return m_bSuccess;
    }
    //endregion
}
