/*
 * Envelope whose value field holds the typed command payload read from the incoming JSON.
 */
package com.Renrivo.android.chayns.calls.action.base;

public class RootChaynsCall<T> {

    private T value;

    public T getValue() {

        return value;
    }
}
