/*
 * Payment command kinds, each with a fixed integer code read through getValue.
 */
package com.Renrivo.android.chayns.calls.commands;

public enum Payment {
	UNKNOWN(0),
	PAYLEVEN_PAYMENT(1);

	private int value;

	Payment(int _value) {
		value = _value;
	}

	public int getValue() {
		return value;
	}
}
