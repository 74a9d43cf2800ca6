package com.Renrivo.android.slitte.events;

import com.Renrivo.android.slitte.data.model.FileUploadResponse;

/**
 * Event, which indicates that a result of a file upload is present
 */
public class OnFileUploadResultEvent
{
    //region Variables
    private FileUploadResponse response;
    //endregion

    //region Constructor

    public OnFileUploadResultEvent()
    {
    }

    /**
     * The no-argument constructor leaves response null, so getResponse may return null.
     */
    public OnFileUploadResultEvent(FileUploadResponse response)
    {
        this.response = response;
    }
    //endregion

    //region Getter and Setter

    public FileUploadResponse getResponse()
    {
        // Null when the event was built with the no-argument constructor.
        return response;
    }
    //endregion
}
