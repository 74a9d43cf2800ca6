package com.Renrivo.android.log.sdk;

import java.util.ArrayList;

/**
 * Reports the progress of a send run; the methods are called from LoggingService, on its worker
 * thread or on the caller's thread.
 */
public interface IStatusCallbacks {

    /**
     * this method is called when sending data with LoggingService is starting
     *
     * @param entries to send {@link ArrayList} of {@link BaseBuilder}
     */
    void onSend(ArrayList<BaseBuilder> entries);

    /**
     * this method is called when sending is finished with success
     *
     * @param statusCode response status code
     * @param entries    completed entries {@link ArrayList} of {@link BaseBuilder}
     */
    void onSendSuccess(int statusCode, ArrayList<BaseBuilder> entries);

    /**
     * this method is called when sending is finished with failed
     *
     * @param entries entries to send {@link ArrayList} of {@link BaseBuilder}
     */
    void onSendFailed(ArrayList<BaseBuilder> entries);

    /**
     * this method is called when entries are handed over to the LoggingService
     *
     * @param entries {@link ArrayList} of {@link BaseBuilder}
     */
    void onSendToServiceEntries(ArrayList<BaseBuilder> entries);
}
