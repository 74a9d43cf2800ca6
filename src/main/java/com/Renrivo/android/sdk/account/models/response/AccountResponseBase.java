/*
 * Reads the status fields that every account reply shares and maps the numeric status code onto
 * AccountResponseStatusTypes.
 */
package com.Renrivo.android.sdk.account.models.response;

import com.Renrivo.android.slitte.utils.base.BaseJSONModel;

import org.json.JSONObject;

public class AccountResponseBase extends BaseJSONModel
{
    private String StatusMessage;
    private String ExceptionText;
    /**
     * Defaults to Error, which remains when the code matches no constant.
     */
    private AccountResponseStatusTypes StatusCode = AccountResponseStatusTypes.Error;

    public AccountResponseBase(JSONObject _object) throws Exception
    {
        // getString and getInt throw when the key is absent, so a reply missing StatusMessage,
        // StatusCode or ExceptionText fails construction.
        this.StatusMessage = _object.getString("StatusMessage");
        int tempStatus = _object.getInt("StatusCode");
        // Linear search by value: for example, 2 gives UnknownUser, while 9 matches nothing and
        // leaves Error.
        for (int i = 0; i < AccountResponseStatusTypes.values().length; i++)
        {
            if (tempStatus == AccountResponseStatusTypes.values()[i].getValue())
            {
                StatusCode = AccountResponseStatusTypes.values()[i];
                break;
            }
        }
        this.ExceptionText = _object.getString("ExceptionText");
    }

    public AccountResponseStatusTypes getStatusCode()
    {
        return StatusCode;
    }
}
