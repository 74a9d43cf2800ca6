package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.chayns.api.models.Resource;

/**
 * A Resource as cached for the webview; mime type and encoding stay null until the download sets
 * them.
 */
public class WebviewResource {
    private int id;
    private String url;
    private String downloadUrl;
    private int timestamp;
    private String mimeType;
    private String encoding;

    public WebviewResource(Resource resource) {
        this.id = resource.getId();
        this.url = resource.getUrl();
        this.downloadUrl = resource.getDownloadUrl();
        this.timestamp = resource.getTimestamp();
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
}
