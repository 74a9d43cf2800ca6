/*
 * Parses a login reply into web token, status and error text. The keys "TobitAccessToken",
 * "Status" and "Error" must all be present, or the org.json getters throw.
 */
package com.Renrivo.android.sdk.login.tobit.models.json.response;

import org.json.JSONObject;

public class TobitLoginResponse {

	private String TobitAccessToken;
	private ResponseStatusCode Status = ResponseStatusCode.ERROR_EXCEPTION;
	private String Error;

	public TobitLoginResponse(JSONObject _object) throws Exception {

		TobitAccessToken = _object.getString("TobitAccessToken");

		int tempStatus = _object.getInt("Status");
		// A number with no matching constant leaves Status at ERROR_EXCEPTION. For example, 400
		// becomes SUCCESS_USER_AUTHENTICATED, while 7 stays ERROR_EXCEPTION.
		for(int i = 0; i < ResponseStatusCode.values().length; i++){

			if(tempStatus == ResponseStatusCode.values()[i].getValue()){
				this.Status = ResponseStatusCode.values()[i];
				break;
			}
		}

		Error = _object.getString("Error");
	}

	public String getWebToken() {
		return TobitAccessToken;
	}

	public ResponseStatusCode getStatus() {
		return Status;
	}

	public String getError() {
		return Error;
	}
}
