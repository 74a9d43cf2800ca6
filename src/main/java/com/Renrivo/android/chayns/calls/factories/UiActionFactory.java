/*
 * Declares navigation and view actions: selecting a tapp by position, name, show name or id along
 * with a data string, adding or removing sub-tapps, opening internal or external URLs, closing
 * views, and showing videos, albums, shortcuts and an image viewer.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.Tapp;

import java.util.ArrayList;

public interface UiActionFactory {
    void vibrate(long[] duration);

    void selectTappByPositition(int position, String data);

    void selectTappByName(String name, String data);

    void selectTappByShowName(String name, String data);

    void selectTappById(int tappId, String data);

    /**
     * Receives the whole Tapp, parent id list included, while removeSubTapp needs only the id.
     */
    void createOrUpdateSubTapp(Tapp tapp);

    void removeSubTapp(int tappId);

    void closeCurrentView();

    /**
     * Overload of closeCurrentView that also passes CloseInternalURLCallData along.
     */
    void closeCurrentView(CloseInternalURLCall.CloseInternalURLCallData data);

    /**
     * The internal URL's result string comes back through the callback.
     */
    void openInternalURL(String accessToken, String url, boolean isExclusiveView, Callback<String> callback);

    void showVideo(String url);

    void openExternalUrl(String url);

    void selectAlbumByName(String albumName);

    void selectAlbumById(long id);

    void createTappShortcut(String url, String name);

    void showImageViewer(int startPos, ArrayList<String> data);
}
