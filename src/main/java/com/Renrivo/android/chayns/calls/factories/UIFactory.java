/*
 * Declares host UI controls around the web content: back button handling, title image, caption and
 * FAB buttons, orientation, wait cursor, keep-screen-on and enablePTR. Orientation has separate
 * current and saved values, and button clicks report through Callback<Void>.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.data.Callback;

public interface UIFactory {
    void onBackButtonPressed();

    void toggleTitleImage(boolean show);

    void showCaptionButton(String caption, Callback<Void> callback);

    void hideCaptionButton();

    void setScreenOrientation(int orientation);

    /**
     * Stores a value that getSavedScreenOrientation returns, separate from the orientation applied
     * by setScreenOrientation.
     */
    void saveScreenOrientation(int orientation);

    int getSavedScreenOrientation();

    int getScreenOrientation();

    void showWaitcursor(boolean show);

    void registerBackButtonClick(Callback<Void> callback);

    void unregisterBackButtonClick();

    void showFABButton(String buttonText, String buttonColor, String iconURL, String iconColor, Callback<Void> callback);

    void hideFABButton();

    void setKeepScreenOn(boolean screenOn);

    void enablePTR(boolean enabled);
}
