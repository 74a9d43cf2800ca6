package com.Renrivo.android.slitte.events;

/**
 * Notify that background image has changed
 */
public class OnBackgroundImageUpdate
{
    //region Variables
    private boolean videoChange;
    //endregion

    //region Constructor

    public OnBackgroundImageUpdate()
    {

    }

    /**
     * With the no-argument constructor, videoChange keeps its default of false.
     */
    public OnBackgroundImageUpdate(boolean videoChange)
    {
        this.videoChange = videoChange;
    }

    //endregion

    //region Getter and Setter

    public boolean isVideoChange()
    {
        // False for events created with the no-argument constructor.
        return videoChange;
    }
    //endregion
}
