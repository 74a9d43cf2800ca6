/*
 * Checked exception with no message or fields; the type alone signals it.
 */
package com.Renrivo.android.log.sdk.exceptions;

public class NotInitializedException extends Exception {
}
