/*
 * Locks the screen orientation to one of six Android modes, remembering the orientation in place
 * before the first lock so that a later call with any other value can restore it.
 */
package com.Renrivo.android.chayns.calls.action.general;

import android.content.pm.ActivityInfo;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class SetScreenOrientationCall extends BaseChaynsCall {

    @JSONRequired
    private int orientation;

    @Override
    public void call(BaseCallsInterface _requestHandler) {

        // -2 marks that no orientation is saved; only the first lock after a restore saves the
        // current one, so repeated locks keep the original rather than the previous lock.
        if(_requestHandler.getCallInterface().getSavedScreenOrientation() == -2)
            _requestHandler.getCallInterface().saveScreenOrientation(_requestHandler.getCallInterface().getScreenOrientation());

        // Values 1 to 6 map to portrait, landscape, sensor portrait, sensor landscape, reverse
        // portrait and reverse landscape.
        switch(this.orientation) {

            case 1: {
                _requestHandler.getCallInterface().setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            }
            case 2: {
                _requestHandler.getCallInterface().setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            }
            case 3: {
                _requestHandler.getCallInterface().setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            }
            case 4: {
                _requestHandler.getCallInterface().setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            }
            case 5: {
                _requestHandler.getCallInterface().setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            }
            case 6: {
                _requestHandler.getCallInterface().setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            }
            // Any other value restores the saved orientation and resets the marker; e.g. 1 then 0
            // saves the original, locks portrait, then restores the original and clears the saved
            // value.
            default: {

                if(_requestHandler.getCallInterface().getSavedScreenOrientation() != -2) {

                    _requestHandler.getCallInterface().setScreenOrientation(_requestHandler.getCallInterface().getSavedScreenOrientation());
                    _requestHandler.getCallInterface().saveScreenOrientation(-2);
                }
                break;
            }
        }
    }
}
