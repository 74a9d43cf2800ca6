/*
 * Checked exception that carries only a message supplied by the caller.
 */
package com.Renrivo.android.log.sdk.exceptions;

public class EmptyMetaDataException extends Exception {
	public EmptyMetaDataException(String msg) {
		super(msg);
	}
}
