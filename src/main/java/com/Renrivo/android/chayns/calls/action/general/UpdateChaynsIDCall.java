/*
 * Passes id to the call interface's updateChaynsIdArea; id is not marked required, so it may still
 * hold its default 0.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

public class UpdateChaynsIDCall extends BaseChaynsCall {

	private int id;

	@Override
	public void call(BaseCallsInterface _requestHandler) {
		_requestHandler.getCallInterface().updateChaynsIdArea(id);
	}
}
