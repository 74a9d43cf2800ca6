/*
 * Maps numeric status codes to outcomes: zero or above counts as success, and every negative code
 * except -2 calls for an automatic logout.
 */
package com.Renrivo.android.sdk.login.tobit.models.json.response;

public enum ResponseStatusCode {

	SUCCESS(0),
	SUCCESS_USER_CREATED(500),
	SUCCESS_USER_AUTHENTICATED(400),

	ERROR_EXCEPTION(-2),
	ERROR(-1),
	ERROR_USER_EMAIL_EXISTS(-500),
	ERROR_USER_INVALID(-501),
	ERROR_USER_NOT_AUTHENTICATED(-400),
	ERROR_REQUEST_DATA_MISSING(-600),
	ERROR_INVALID_TOKEN(-100);

	private int value;

	ResponseStatusCode(int _value) {
		value = _value;
	}

	public int getValue() {
		return value;
	}

	public boolean isSuccess(){
		return value >= SUCCESS.getValue();
	}

	/**
	 * TRUE if statuscode requires automatic logout...
	 */
	public boolean forceLogout(){
		// For example, -400 gives true, while -2 (ERROR_EXCEPTION) gives false.
		return value <= ERROR.getValue() && value != ERROR_EXCEPTION.getValue();
	}
}
