/*
 * Declares web view settings for a tapp (watchdog options, overscroll mode and background colour,
 * each mode and colour with a getter) and registration of JavaScript error and visibility
 * listeners whose events arrive through callbacks.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.AddErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.general.OnTappVisibilityChanged;
import com.Renrivo.android.chayns.calls.action.general.WatchdogCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public interface TappFactory {
    void setWatchDog(WatchdogCall.WatchDogOptions options);


    void setWebViewOverScrollMode(int mode);

    void setWebViewBackgroundColor(int color);

    int getWebViewBackgroundColor();

    int getWebViewScrollMode();

    /**
     * type selects which errors are reported; each report arrives as an
     * AddErrorListenerCallResponse.
     */
    void registerJSErroListener(String type, Callback<AddErrorListenerCall.AddErrorListenerCallResponse> callback);

    void registerTappVisibilityChange(Callback<OnTappVisibilityChanged.TappEvent> callback);
}
