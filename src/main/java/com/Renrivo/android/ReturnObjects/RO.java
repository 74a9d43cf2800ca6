package com.Renrivo.android.ReturnObjects;

/**
 * Return Object class that is able to be safely returned to the UI restfull api
 * 
 */
public class RO <ReturnObject> {
	private final Integer nCode;
	private final String strMessage;
	private final ReturnObject returnObject;

	/**
	 * return an OK-object without given return code
	 *
	 * @param _returnObject
	 */
	public RO(ReturnObject _returnObject){
		this.nCode = ReturnCodes.OK;
		this.strMessage		= "";
		this.returnObject	= _returnObject;
		this.ok = true;
	}

	/**
	 * return object with return-code
	 * 
	 * @param _nCode
	 * @param _strMessage
	 * @param _returnObject
	 */
	public RO( Integer _nCode, String _strMessage, ReturnObject _returnObject){
		this.nCode 			= _nCode;
		this.strMessage 	= _strMessage;
		this.returnObject 	= _returnObject;
		// Comparing with == on an Integer unboxes it, so a null code throws a NullPointerException
		// here.
		this.ok = _nCode == ReturnCodes.OK;
	}

	/**
	 * general model is communication was successful
	 */
	public final boolean ok;

	/*HELPER*/
	public Integer		getCode()			{return this.nCode;}
	public String		getMessage()		{return this.strMessage;}
	public ReturnObject getObject()			{return this.returnObject;}
	
	
	
}
