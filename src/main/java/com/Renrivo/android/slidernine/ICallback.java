/*
 * Reports back whether a requested permission was granted, as one boolean.
 */
package com.Renrivo.android.slidernine;

interface ICallback {
	void callback(boolean success);
}
