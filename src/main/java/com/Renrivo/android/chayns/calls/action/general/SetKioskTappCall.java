/*
 * Holds kiosk settings read into its fields, with tappCount defaulting to 5, but call returns at
 * once without using any of them.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

public class SetKioskTappCall extends BaseChaynsCall {

    private boolean show;
    private int tappId;
    private int automaticClose;
    private String password;
    private int tappCount = 5;

    @Override
    public void call(BaseCallsInterface _requestHandler) {

        return;
    }
}
