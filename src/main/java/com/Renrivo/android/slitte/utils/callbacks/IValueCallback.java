/*
 * Declares a single callback method that receives one value of type T.
 */
package com.Renrivo.android.slitte.utils.callbacks;

public interface IValueCallback<T> {
	public void callback(T value);
}
