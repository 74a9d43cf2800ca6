package com.Renrivo.android.slitte.events;

/**
 * Event, which notifies that Push was received
 */
public class OnPushArrivedEvent
{
    //region Variables
    private String pushMessage;
    //endregion

    //region Constructor

    public OnPushArrivedEvent(String pushMessage)
    {
        // The message text is stored unchanged and may be null.
        this.pushMessage = pushMessage;
    }
    //endregion

    //region Getter and Setter

    public String getPushMessage()
    {
        // Returns the message given at construction.
        return pushMessage;
    }
    //endregion
}
