/*
 * Base request body holding the access token and location person ID that the account calls send.
 * Both are stored as given, with no null check.
 */
package com.Renrivo.android.sdk.account.models.request;

import com.Renrivo.android.slitte.utils.base.BaseJSONModel;

public class AccountDataRequest extends BaseJSONModel
{
    protected String TobitAccessToken;
    protected String LocationPersonID;

    public AccountDataRequest(String _webToken, String _locationPersonID)
    {
        this.TobitAccessToken = _webToken;
        this.LocationPersonID = _locationPersonID;
    }
}
