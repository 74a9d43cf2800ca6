/*
 * Opens a Tobit session from three required strings: if alias, password and tobitAccessToken are
 * all non-null it opens the session, and otherwise call does nothing.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class TobitWebtokenLoginCall extends BaseChaynsCall {

	@JSONRequired
	private String alias;

	@JSONRequired
	private String password;

	@JSONRequired
	private String tobitAccessToken;

	@Override
	public void call(BaseCallsInterface _requestHandler) {
		if (alias != null && password != null && tobitAccessToken != null) {
			// Any existing Facebook login is logged out before the Tobit session is opened.
			if (_requestHandler.getCallInterface().isFBLoggedIn()) {
				_requestHandler.getCallInterface().logout();
			}

			_requestHandler.getCallInterface().openTobitSession(tobitAccessToken, alias, password);
		}
	}
}
