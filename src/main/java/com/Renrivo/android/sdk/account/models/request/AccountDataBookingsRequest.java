/*
 * Request body for fetching account bookings, adding a paging offset to the token and location
 * person ID of the base request.
 */
package com.Renrivo.android.sdk.account.models.request;

import org.json.JSONObject;

public class AccountDataBookingsRequest extends AccountDataRequest
{
    private int Offset;

    public AccountDataBookingsRequest(String _webToken, String _locationPersonID, int _offset)
    {
        super(_webToken, _locationPersonID);
        Offset = _offset;
    }

    @Override
    public JSONObject toJson() throws Exception
    {
        // Starts from the base class's serialization, then writes the token and location ID under
        // explicit keys.
        JSONObject retval = super.toJson();
        retval.put("TobitAccessToken", this.TobitAccessToken);
        retval.put("LocationPersonID", this.LocationPersonID);
        return retval;
    }
}
