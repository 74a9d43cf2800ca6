/*
 * Vibrates with a required pattern of durations, which is passed to the call interface's vibrate.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class VibrateCall extends BaseChaynsCall {

	@JSONRequired
	private long[] pattern;

	public VibrateCall() {
	}

	public VibrateCall(long[] _pattern) {
		pattern = _pattern;
	}

	@Override
	public void call(BaseCallsInterface _requestHandler) {
		// An empty pattern does nothing; otherwise the values are copied one slot to the right, so
		// [200, 100] becomes [0, 200, 100].
		if (pattern.length > 0) {
			// prepend a zero initial delay

			long[] finalPattern = new long[pattern.length + 1];
			finalPattern[0] = 0;
			for (int i = 0; i < pattern.length; i++) {
				finalPattern[i + 1] = pattern[i];
			}

			_requestHandler.getCallInterface().vibrate(finalPattern);
		}
	}
}
