/*
 * Takes a picture, uploads it through the call interface, and reports the resulting string to the
 * JavaScript callback as an object with a url field.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class UploadImageCall extends BaseChaynsCall {

	public class Options {

		private int maxWidth;
		private int maxHeight;

		public int getMaxWidth() {
			return maxWidth;
		}

		public int getMaxHeight() {
			return maxHeight;
		}
	}

    /**
     * Not marked required, so it may be null; it is handed to takePictureAndUpload unchanged.
     */
    private Options options;

	@JSONRequired
	private String callback;

	@Override
	public void call(final BaseCallsInterface _requestHandler) {
		_requestHandler.getCallInterface().takePictureAndUpload(options, new Callback<String>() {
			@Override
			public void callback(String value) {
				injectJavascript(_requestHandler, callback, new UploadImageCallResponse(value));
			}
		});
	}

	/**
	 * Payload whose single url field carries the string delivered by the upload callback.
	 */
	private class UploadImageCallResponse {

		private String url;

		public UploadImageCallResponse(String _url) {
			url = _url;
		}
	}
}
