package com.Renrivo.android.slitte.events;

/**
 * Event, which indicates that a NFC Card was recognized
 */
public class OnNFCCardRecognitionEvent
{
    //region Variables
    private String rfid;

    /**
     * Carried with the RFID so receivers get both values from one event.
     */
    private boolean connected;
    //endregion

    //region Constructor
    public OnNFCCardRecognitionEvent(String rfid, boolean connected)
    {
        // Neither value is validated; a null rfid is stored as is.
        this.rfid = rfid;
        this.connected = connected;
    }
    //endregion

    //region Getter and Setter
    public String getRfid()
    {
        return rfid;
    }

    public boolean isConnected()
    {
        // Returns the flag given to the constructor.
        return connected;
    }
    //endregion
}
