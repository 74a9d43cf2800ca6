/*
 * Asks the call interface to update the tapp identified by tappId.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class UpdateTappCall extends BaseChaynsCall {

	/**
	 * Integer.MIN_VALUE marks an unset id, and call skips the update while the field still holds
	 * it; 0 and other negative values are still passed on.
	 */
	@JSONRequired
	private int tappId = Integer.MIN_VALUE;

	@Override
	public void call(BaseCallsInterface _requestHandler) {
		if (tappId > Integer.MIN_VALUE) {
			_requestHandler.getCallInterface().updateTapp(tappId);
		}
	}
}
