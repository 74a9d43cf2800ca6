/*
 * Request model that pairs the current web token with an alias, a password and a location ID, all
 * set once in the constructor.
 */
package com.Renrivo.android.sdk.login.tobit.models.json.request;

import com.Renrivo.android.slitte.utils.base.BaseJSONModel;

public class TobitRenewRequest extends BaseJSONModel {

	private String TobitAccessToken;
	private String Alias;
	private String Password;

	private int LocationID;

	public TobitRenewRequest(String _webToken, String _alias, String _password, int _locationID) {

		TobitAccessToken = _webToken;
		Alias = _alias;
		Password = _password;
		LocationID = _locationID;
	}
}
