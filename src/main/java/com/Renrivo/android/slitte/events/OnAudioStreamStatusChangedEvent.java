package com.Renrivo.android.slitte.events;

/**
 * Event, which indicates that streaming is playing or not
 */
public class OnAudioStreamStatusChangedEvent
{
    //region Variables
    private final boolean m_bIsPlaying;
    //endregion

    //region Constructor
    public OnAudioStreamStatusChangedEvent(boolean _bIsPlaying)
    {
        // The flag is fixed at construction; receivers read it only through isIsPlaying.
        m_bIsPlaying = _bIsPlaying;
    }

    //endregion

    //region Getter and Setter
    public boolean isIsPlaying()
    {
        // True while streaming plays and false once it has stopped.
        return m_bIsPlaying;
    }
    //endregion
}
