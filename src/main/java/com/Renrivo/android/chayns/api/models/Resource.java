/*
 * Holds a resource's id, URL, timestamp and download URL. All four are set once by the constructor
 * and never changed, since the class has no setters.
 */
package com.Renrivo.android.chayns.api.models;

public class Resource {
	public Resource(int id, String url, int timestamp, String downloadUrl)
	{
		this.id = id;
		this.url = url;
		this.timestamp = timestamp;
		this.downloadUrl = downloadUrl;
	}

	private int id;
	private String url;
	private int timestamp;
	private String downloadUrl;

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
