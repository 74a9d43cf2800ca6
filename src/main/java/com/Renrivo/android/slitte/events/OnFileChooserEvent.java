package com.Renrivo.android.slitte.events;

import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * Event, which indicates that a file chooser action has been started
 */
public class OnFileChooserEvent
{
	//region Variables
	private final ValueCallback<Uri> m_uploadMessage;
	/**
	 * Both fields are final, so the callback and image URI stay fixed for the event's lifetime.
	 */
	private final Uri m_imageUri;
	//endregion

	//region Constructor
	public OnFileChooserEvent(ValueCallback<Uri> _uploadMessage, Uri _uriImage)
	{
		m_uploadMessage = _uploadMessage;
		m_imageUri = _uriImage;
	}
	//endregion

	//region Getter and Setter
	public ValueCallback<Uri> getUploadMessage()
	{
		// The callback passed by the sender, returned as stored.
		return m_uploadMessage;
	}

	public Uri getImageUri()
	{
		return m_imageUri;
	}
	//endregion
}
