/*
 * Gson envelope holding a payload, timestamp and error; isSuccess is true exactly when error is
 * absent.
 */
package com.Renrivo.android.api.base.response;

public class BaseResponse<T>
{
	private T data;
	private int timestamp;
	private Error error;

	public T getData()
	{
		return data;
	}

	public int getTimestamp()
	{
		return timestamp;
	}

	public Error getError()
	{
		return error;
	}

	public boolean isSuccess()
	{
		return error == null;
	}
}
