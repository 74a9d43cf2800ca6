/*
 * Callback for a push preference toggled by id, and for its dialog closing.
 */
package com.Renrivo.android.interfaces;

public interface IPushPreferenceChange {
    public void callback(int id, boolean isChecked);
    void dialogClosed();
}
