package com.Renrivo.android.ReturnObjects;

/**
 * Return Code class that determines the returnCode 
 * 
 *
 */
public class ReturnCodes {

	/**
	 * devides startCode by that value to create other errorCodes
	 */
	final public static int RETURN_CODES_OFFSET  =  1000;
	
	/**
	 * OK-Status
	 */
	final public  static int OK 	    			=   0;
	
	/**
	 * SQL-CODE XXXXXX must be an UNCHANGEABLE six-digits UNIQUE identifier for every error so duplications are forbidden
	 */
	
	/**
	 *  100XXX  : GENERAL
	 */
	
	/**
	 * null value
	 */
	final public static int NULL_VALUE 					=  104000;
			
	/**
	 * NET-ERRORS
	 * ClientProtocolException
	 * IOException
	 */																																															
	final public static int NET_CLIENT_PROTOCOL_EX 	=	125000;
	final public static int IO_EXCEPTION			=	141000;
	
	/**
	 * Drops the last three digits, so 125042 gives 125000, which groups detailed codes under their
	 * base code.
	 */
	public  static int base(int _nReturnCode){
		return (_nReturnCode/RETURN_CODES_OFFSET)*RETURN_CODES_OFFSET;
	}
}
