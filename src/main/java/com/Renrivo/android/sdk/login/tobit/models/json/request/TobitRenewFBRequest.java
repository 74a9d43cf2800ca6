/*
 * Request model that pairs the current web token with a Facebook access token and a location ID,
 * all set once in the constructor.
 */
package com.Renrivo.android.sdk.login.tobit.models.json.request;

import com.Renrivo.android.slitte.utils.base.BaseJSONModel;

public class TobitRenewFBRequest extends BaseJSONModel {

	private String TobitAccessToken;
	private String AccessToken;

	private int LocationID;

	public TobitRenewFBRequest(String _webToken, String _accessToken, int _locationID) {

		TobitAccessToken = _webToken;
		AccessToken = _accessToken;
		LocationID = _locationID;
	}
}
