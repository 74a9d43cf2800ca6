/*
 * Names the numeric status codes a server reply can carry.
 */
package com.Renrivo.android.slitte.network.data;

public enum ResponseStatusType
{
	OK(0),
	SQLError(1),
	UnknownUser(2),
	UserBlocked(3),
	NotFound(4),
	Error(5),
	NotAuthorized(6),
	InvalidRequest(7),
	ShowMessage(8),
	NoFacebookAccess(9),
	ERROR_INVALID_TOKEN(-100);
	
	private int value;
	
	ResponseStatusType(int value)
	{
		this.value = value;
	}

	public int getValue() {
		return value;
	}
	
	/**
	 * A reply counts as successful for OK (0) and also for ShowMessage (8).
	 */
	public boolean isSuccess()
	{
		return value == OK.getValue() || value == ShowMessage.getValue();
	}
	
	public boolean tokenInvalid()
	{
		return value == ERROR_INVALID_TOKEN.getValue();
	}
}
