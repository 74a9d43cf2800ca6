/*
 * Error object from a server response, holding a message and a numeric code.
 */
package com.Renrivo.android.api.base.response;

public class Error
{
	private String message;
	private int code;

	private enum ErrorCodes
	{
		ERROR,
		NO_DATA,
	}

	public String getMessage()
	{
		return message;
	}

	public int getCode()
	{
		return code;
	}
}
