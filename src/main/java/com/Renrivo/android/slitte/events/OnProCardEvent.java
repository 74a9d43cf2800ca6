package com.Renrivo.android.slitte.events;

import com.Renrivo.android.account.api.models.Account;

/**
 * Event, which indicates that a card was scanned
 */
public class OnProCardEvent
{
    //region Variables
    private String m_rfid = null;
    /**
     * Each constructor sets only one of the two fields, leaving the other null.
     */
    private Account account;
    //endregion

    //region Constructor

    public OnProCardEvent(Account account)
    {
        // A card given as an account leaves the RFID null.
        this.account = account;
    }

    public OnProCardEvent(String _rfid)
    {
        // A card given as an RFID leaves the account null.
        m_rfid = _rfid;
    }
    //endregion

    //region Getter and Setter
    public String getRFID()
    {
        return m_rfid;
    }

    public Account getAccount()
    {
        return account;
    }
    //endregion
}
