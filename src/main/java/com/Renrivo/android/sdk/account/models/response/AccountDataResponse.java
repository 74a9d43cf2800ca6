/*
 * Reply to the account data request: the base class reads the status, then the nested Data object
 * becomes AccountData. If Data is missing or not an object, getJSONObject throws and construction
 * fails.
 */
package com.Renrivo.android.sdk.account.models.response;

import com.Renrivo.android.sdk.account.models.AccountData;

import org.json.JSONObject;

public class AccountDataResponse extends AccountResponseBase
{
    private AccountData Data;

    public AccountDataResponse(JSONObject _object) throws Exception
    {
        super(_object);
        Data = new AccountData(_object.getJSONObject("Data"));
    }

    public AccountData getData()
    {
        return Data;
    }
}
