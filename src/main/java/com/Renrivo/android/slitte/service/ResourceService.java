/*
 * Keeps a local directory of webview resources in step with the server. loadResources reads the
 * stored list and timestamp from the PREF_WEBVIEW_RESOURCES JSON preference and asks the API for
 * changes since that timestamp. It then downloads listed resources after a HEAD check, deletes
 * files not in the resulting list and stores the new list. deleteResources wipes the directory and
 * the preference. Both post OnWebviewResourcesChanged, and Builder creates the intent that chooses
 * between them.
 */
package com.Renrivo.android.slitte.service;

import android.app.IntentService;
import android.content.Intent;

import com.Renrivo.android.chayns.api.models.Resource;
import com.Renrivo.android.chayns.api.models.response.ResourcesResponse;
import com.Renrivo.android.chayns.api.network.ChaynsAPIClient;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.WebviewResource;
import com.Renrivo.android.slitte.data.model.WebviewResources;
import com.Renrivo.android.slitte.events.OnWebviewResourcesChanged;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public class ResourceService extends IntentService {
/*----------------------------------------------------------------------------------------*/
    public static String INTENT_EXTRA_REMOVE_RESOURCES      = "INTENT_EXTRA_REMOVE_RESOURCES";
/*----------------------------------------------------------------------------------------*/
/*----------------------------------------------------------------------------------------*/
    public static class Builder {
        /*------------------------------------------------------------------------------------*/
        public static Intent build(boolean _removeAllResources) {
            // Without true no extra is added, so the service loads resources.
            Intent retval = new Intent(SlitteApp.getAppContext(), ResourceService.class);

            if(_removeAllResources) {
                retval.putExtra(INTENT_EXTRA_REMOVE_RESOURCES, true);
            }

            return retval;
        }
        /*------------------------------------------------------------------------------------*/
    }

/*----------------------------------------------------------------------------------------*/
    public ResourceService() {
        super(ResourceService.class.getSimpleName());
    }
    /**
     * Built when the service instance is created. It uses the debug preference, web token,
     * language string and installer source as they are at that moment.
     */
    private ChaynsAPIClient m_apiClient = new ChaynsAPIClient(SlitteApp.getAppContext(), Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false),false, LoginManager.getInstance().getWebToken(), SlitteApp.getAppContext().getString(R.string.STR_LANGUAGE_NAME), SlitteApp.getInstallerSource());
/*----------------------------------------------------------------------------------------*/
    @Override
    protected void onHandleIntent(Intent _intent) {
        // A null intent also leads to loading.
        if(_intent != null && _intent.hasExtra(INTENT_EXTRA_REMOVE_RESOURCES)) {
            deleteResources();
        }
        else {
            loadResources();
        }
    }
/*----------------------------------------------------------------------------------------*/
    private synchronized void deleteResources() {
        // Same directory as loadResources uses; each file name there is a resource id.
        String path = FileManager.getAppPath(SlitteApp.getAppContext())+"/resources/webview"; //$NON-NLS-1$
        FileManager.deleteDirectory(path);
        // With the preference cleared, the next load sends timestamp 0 and starts from an empty
        // stored list.
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_WEBVIEW_RESOURCES", null);

        EventBus.getInstance().post(new OnWebviewResourcesChanged());
    }
/*----------------------------------------------------------------------------------------*/
    private synchronized void loadResources() {
        WebviewResources wvRessources = null;
        ArrayList<WebviewResource> oldRessources = null;
        String prefRessources = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_WEBVIEW_RESOURCES", null);
        Gson gson = new Gson();
        if(prefRessources != null) {
            // When the preference is absent, the timestamp stays 0 and there is no old list to
            // merge.
            wvRessources = gson.fromJson(prefRessources, WebviewResources.class);
        }
        if(wvRessources != null) {
            oldRessources = wvRessources.getResources();
        }
        int timestamp = 0;
        if(wvRessources != null) {
            timestamp = wvRessources.getTimestamp();
        }
        ArrayList<WebviewResource> ressources = null;
        // A null or failed response changes nothing on disk or in preferences, and no event is
        // posted.
        ResourcesResponse response = m_apiClient.getResources(timestamp);
        if(response != null && response.isSuccess()) {
            String path = FileManager.getAppPath(SlitteApp.getAppContext())+"/resources/webview"; //$NON-NLS-1$
            ressources = new ArrayList<WebviewResource>();
            // Kept with the saved list; a value of 0 means no size limit in the checks below.
            long maxbytes = 0L;
            if(response.getData() != null) {
                maxbytes = response.getData().getMaxResourceSize();
            }
            // A stored timestamp asks only for changes, so without a forced delete the stored
            // resources stay unless the answer updates them.
            if(timestamp != 0 && oldRessources != null && response.getData() != null && !response.getData().isForceDelete()) {
                // Old entries are copied first; any entry the server returns again is taken out in
                // the matching loop below.
                ressources.addAll(oldRessources);
            }
            // A forced delete, or an empty list with nothing stored to keep, wipes the directory
            // before any download.
            if(response.getData() != null && (response.getData().isForceDelete() || ressources.isEmpty() && (response.getData().getResources() == null || response.getData().getResources().size() == 0))) {
                // Example: with timestamp 0 and an empty server list, nothing is kept, so the
                // directory is deleted and the empty branch below clears the preference.
                FileManager.deleteDirectory(path);
            }
            // Marks the case where the preference was cleared, so it must not be rewritten at the
            // end.
            boolean empty = false;
            if(response.getData() != null && response.getData().getResources() != null && response.getData().getResources().size() > 0) {
                // Null entries in the server list are skipped.
                for (Resource resource : response.getData().getResources()) {
                    if (resource == null)
                        continue;
                    WebviewResource storedRessource = null;
                    if (oldRessources != null) {
                        for (WebviewResource oldRessource : oldRessources) {
                            if (oldRessource == null)
                                continue;
                            // Ids are compared with ==; an updated resource keeps its old file
                            // until the rename below replaces it.
                            if (oldRessource.getId() == resource.getId()) {
                                // Removing the old entry avoids a duplicate when the result is
                                // added below. If several old entries share the id, all are
                                // removed and the last one becomes the fallback.
                                ressources.remove(oldRessource);
                                storedRessource = oldRessource;
                            }
                        }
                    }
                    WebviewResource wvRessource = new WebviewResource(resource);
                    // Downloads into "<id>_temp" and renames only on success; a failed download
                    // keeps the stored entry, or adds a new one without a file.
                    if (loadResource(wvRessource, response.getData().getMaxResourceSize())) {
                        // The downloaded file takes the bare id as its name and replaces the
                        // previous file, so the cleanup loop can match it.
                        FileManager.renameFile(path + "/" + resource.getId() + "_temp", path + "/" + resource.getId() + ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    }
                    else if (storedRessource != null) {
                        // A failed download keeps the stored entry with its old metadata, and its
                        // file was left untouched.
                        wvRessource = storedRessource;
                    }
                    ressources.add(wvRessource);
                }
            }
            else if(ressources.isEmpty()) {
                empty = true;
                // Reached when the server sent no resources and nothing stored was kept.
                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_WEBVIEW_RESOURCES", null);
            }
            // Deletes every file whose name is not an id in the new list, including leftover
            // "_temp" files. Example: with files "12", "12_temp" and "40" and list ids {12}, the
            // files "12_temp" and "40" are deleted.
            ArrayList<String> currentFiles = FileManager.getFileNames(path);
            if(currentFiles != null) {
                for(String currentFile : currentFiles) {
                    boolean found = false;
                    for(WebviewResource ressource : ressources) {
                        if(currentFile.equalsIgnoreCase("" + ressource.getId())) {
                            found = true;
                        }
                    }
                    if(!found) {
                        FileManager.deleteFile(path + "/" + currentFile);
                    }
                }
            }
            if(!empty) {
                // Stores the response timestamp, so the next request asks only for later changes.
                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_WEBVIEW_RESOURCES", gson.toJson(new WebviewResources(response.getTimestamp(), maxbytes, ressources)));
            }

            // Posted after every successful response, even when nothing changed.
            EventBus.getInstance().post(new OnWebviewResourcesChanged());
        }
    }
/*----------------------------------------------------------------------------------------*/
    private boolean checkResource(WebviewResource _resource, long _max) {
        // Sends a HEAD request and returns true only for HTTP 200 with a content type, a positive
        // length within the limit (0 means no limit) and a Last-Modified equal to the resource
        // timestamp. Any exception yields false.
        boolean retval = false;
        try {
            // The download URL is used when set, otherwise the plain URL.
            URL url = new URL(_resource.getDownloadUrl() != null ? _resource.getDownloadUrl() : _resource.getUrl());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("HEAD");
            urlConnection.setRequestProperty("Accept-Encoding", "gzip,deflate");
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            if(responseCode == HttpURLConnection.HTTP_OK) {
                String mimeType;
                int contentLength;
                long lastModified;
                mimeType = urlConnection.getContentType();
                contentLength = urlConnection.getContentLength();
                // getLastModified returns milliseconds, or 0 when the header is missing, and is
                // cut to whole seconds to match the timestamp. For example, 12345678 ms becomes
                // 12345.
                lastModified = urlConnection.getLastModified() / 1000L;

                // An unknown length is reported as -1, which fails the positive-length test.
                if(mimeType != null && (_max == 0 || contentLength <= _max) && contentLength > 0 && lastModified == _resource.getTimestamp()) {
                    retval = true;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return retval;
    }
/*----------------------------------------------------------------------------------------*/
    private boolean loadResource(WebviewResource _resource, long _max) {
        boolean retval = false;
        // The GET repeats the HEAD checks on its own headers before anything is saved.
        if(checkResource(_resource, _max)) {
            InputStream in = null;
            try {
                URL url = new URL(_resource.getDownloadUrl() != null ? _resource.getDownloadUrl() : _resource.getUrl());
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Accept-Encoding", "gzip,deflate");
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();
                if(responseCode == HttpURLConnection.HTTP_OK) {
                    String mimeType;
                    int contentLength;
                    String contentEncoding;
                    long lastModified;
                    mimeType = urlConnection.getContentType();
                    contentLength = urlConnection.getContentLength();
                    lastModified = urlConnection.getLastModified() / 1000L;
                    contentEncoding = urlConnection.getContentEncoding();

                    if(mimeType != null && (_max == 0 || contentLength <= _max) && contentLength > 0 && lastModified == _resource.getTimestamp()) {
                        in = urlConnection.getInputStream();
                        // Because Accept-Encoding is set by hand, HttpURLConnection leaves a gzip
                        // body compressed, so it is unwrapped here before saving.
                        if(contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) { //$NON-NLS-1$
                            in = new GZIPInputStream(in);
                        }
                        // Mime type and encoding are set on the entry only when the checks pass;
                        // they end up in the saved JSON list.
                        _resource.setMimeType(mimeType);
                        _resource.setEncoding(contentEncoding);

                        // The result of saveResource becomes the return value. The file is written
                        // under "<id>_temp" and renamed by loadResources only on success.
                        retval = FileManager.saveResource(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.WebviewResource, _resource.getId() + "_temp"), in); //$NON-NLS-1$
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if(in != null) {
                    try {
                        // The stream is closed in finally whether saving succeeded or threw; a
                        // failing close is only logged.
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return retval;
    }
/*----------------------------------------------------------------------------------------*/
/*----------------------------------------------------------------------------------------*/
}
