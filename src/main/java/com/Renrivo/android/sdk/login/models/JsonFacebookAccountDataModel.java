/*
 * Read-only holder for one Facebook account entry. The constructor passes the JSONObject to
 * BaseJSONModel and may throw. The getters return the category, name, access token, id and
 * permission list kept in its private fields.
 */
package com.Renrivo.android.sdk.login.models;

import com.Renrivo.android.slitte.utils.base.BaseJSONModel;

import java.util.ArrayList;

import org.json.JSONObject;

public class JsonFacebookAccountDataModel extends BaseJSONModel
{
    private String category;
    private String name;
    private String access_token;
    private String id;
    private ArrayList<String> perms;

    public JsonFacebookAccountDataModel(JSONObject _values) throws Exception
    {
        super(_values);
    }

    public String getCategory()
    {
        return category;
    }

    public String getName()
    {
        return name;
    }

    public String getAccess_token()
    {
        return access_token;
    }

    public String getId()
    {
        return id;
    }

    public ArrayList<String> getPerms()
    {
        return perms;
    }
}
