/*
 * Hands a result of type T back to the caller; the factories use Callback<Void> where only
 * completion matters.
 */
package com.Renrivo.android.chayns.calls.data;

public interface Callback<T> {
    void callback(T t);
}
