/*
 * Lists the apps available for sharing and returns them to the JavaScript callback. Package names
 * from the call interface are copied into one list. Each name is also checked against
 * ShareContentCall.KNOWN_SHARING_APPS, and the ordinals of the matching entries form a second
 * list.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.ArrayList;

public class GetSharingApps extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        if (callback != null) {
            ArrayList<String> sharingApps = _requestHandler.getCallInterface().getSharingApps();
            injectJavascript(_requestHandler, callback, new GetSharingAppsResponse(sharingApps));
        }
    }

    private class GetSharingAppsResponse {

        private ArrayList<String> availableAndroidApps;
        private ArrayList<Integer> availableSharingApps;

        /**
         * Both lists stay null until something is added, so a null or empty input leaves both
         * fields null. Every package is checked against every known app: one package matching two
         * entries adds both ordinals, and two packages matching the same entry add its ordinal
         * twice. Ordinals follow package order first, then enum order.
         */
        private GetSharingAppsResponse(final ArrayList<String> _packageNames) {
            if (_packageNames != null && _packageNames.size() > 0) {
                for (int i = 0; i < _packageNames.size(); i++) {
                    if (availableAndroidApps == null) {
                        availableAndroidApps = new ArrayList<>();
                    }
                    availableAndroidApps.add(_packageNames.get(i));

                    for (int y = 0; y < ShareContentCall.KNOWN_SHARING_APPS.values().length; y++) {
                        if (ShareContentCall.KNOWN_SHARING_APPS.values()[y].isKnown(_packageNames.get(i))) {
                            if (availableSharingApps == null) {
                                availableSharingApps = new ArrayList<>();
                            }
                            availableSharingApps.add(ShareContentCall.KNOWN_SHARING_APPS.values()[y].ordinal());
                        }
                    }
                }
            }
        }
    }
}
