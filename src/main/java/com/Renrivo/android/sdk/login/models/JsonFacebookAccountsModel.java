/*
 * Wraps a JSONObject whose account entries are exposed as a list of JsonFacebookAccountDataModel
 * through getData. The constructor only forwards the object to BaseJSONModel and may throw.
 */
package com.Renrivo.android.sdk.login.models;

import com.Renrivo.android.slitte.utils.base.BaseJSONModel;

import java.util.ArrayList;

import org.json.JSONObject;

public class JsonFacebookAccountsModel extends BaseJSONModel
{
    private ArrayList<JsonFacebookAccountDataModel> data;

    public JsonFacebookAccountsModel(JSONObject _values) throws Exception
    {
        super(_values);
    }

    public ArrayList<JsonFacebookAccountDataModel> getData()
    {
        return data;
    }
}
