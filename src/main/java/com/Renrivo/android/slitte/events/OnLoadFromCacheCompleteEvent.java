package com.Renrivo.android.slitte.events;

import android.webkit.WebView;

/**
 * Event, which indicates that loading page from cache was successful
 */
public class OnLoadFromCacheCompleteEvent
{
	//region Variables
	private String m_url = null;
	/**
	 * Both fields start as null and are set only by the constructor.
	 */
	private WebView m_webView = null;
	//endregion

	//region Constructor
	public OnLoadFromCacheCompleteEvent(String _URL, WebView _webView)
	{
		// Neither argument is checked for null.
		m_url = _URL;
		m_webView = _webView;
	}
	//endregion

	//region Getter and Setter

	public String getURL()
	{
		return m_url;
	}

	public WebView getWebView()
	{
		// The WebView passed by the sender, returned as stored.
		return m_webView;
	}
	//endregion
}
