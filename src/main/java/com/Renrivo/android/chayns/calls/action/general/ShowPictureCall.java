/*
 * Opens the image viewer on the given URLs at startIndex; a null or empty list does nothing.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.ArrayList;

public class ShowPictureCall extends BaseChaynsCall {

    /**
     * Passed through unchecked; if never assigned it is 0, the first URL.
     */
    private int startIndex;

    @JSONRequired
    private ArrayList<String> urls;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        if (urls != null && urls.size() > 0) {
            _requestHandler.getCallInterface().showImageViewer(startIndex, urls);
        }
    }
}
