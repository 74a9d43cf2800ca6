/*
 * Declares a single no-argument callback method, used to signal completion.
 */
package com.Renrivo.android.slitte.utils.callbacks;

public interface ICallback {
	public void callback();
}
