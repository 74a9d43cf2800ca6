/*
 * Declares app-side data services: a keyed cache, a badge count, sharing, image and file upload,
 * calendar events, settings and update triggers for a tapp, server data, account data and an id
 * area. getGlobalInformation returns the GlobalInformation model directly, while cache reads and
 * uploads answer through callbacks.
 */
package com.Renrivo.android.chayns.calls.factories;

import android.content.Intent;

import com.Renrivo.android.chayns.calls.action.general.FileUploadCall;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.GlobalInformation;

import java.util.ArrayList;

public interface DataFactory {
    /**
     * The cache type is passed as an int parameter named CACHE_SHARED_PREFERENCES; setAppCache
     * takes the same int plus a list of tab ids.
     */
    void getAppCache(String key, int CACHE_SHARED_PREFERENCES, Callback<Object> callback);

    void setAppCache(String key, Object data, int CACHE_SHARED_PREFERENCES, ArrayList<Integer> tabIDs);

    void clearBadge();

    void setBadge(int count);

    void setIsChaynsTapp();

    void takePictureAndUpload(UploadImageCall.Options options, Callback<String> callback);

    void shareContent(Intent shareIntent, boolean hasCaption);

    ArrayList<String> getSharingApps();

    void updateTapp(int tappId);

    void updateServerData(int version);

    void updateAccountData();

    void updateChaynsIdArea(int areaId);

    void saveEvent(String title, String description, String location, int startDate, int endDate);

    void uploadFile(String path, String ref, Callback<FileUploadCall.Response> callback);

    void setSetting(String key, String data);

    GlobalInformation getGlobalInformation();

    void getShareImagePath(String key, Callback<String> callback);
}
