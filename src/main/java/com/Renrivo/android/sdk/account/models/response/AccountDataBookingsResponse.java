/*
 * Parses the bookings reply. The base class reads the status fields first, then this constructor
 * reads an optional last-page flag and two optional arrays, Bookings and Stack, turning each
 * element into an AccountBooking in array order.
 */
package com.Renrivo.android.sdk.account.models.response;

import com.Renrivo.android.sdk.account.models.AccountBooking;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountDataBookingsResponse extends AccountResponseBase
{
    private boolean IsLastOffset;
    private ArrayList<AccountBooking> Bookings;
    private ArrayList<AccountBooking> Stack;

    public AccountDataBookingsResponse(JSONObject _object) throws Exception
    {
        super(_object);
        // A missing flag leaves IsLastOffset false.
        if (_object.has("IsLastOffset"))
            IsLastOffset = _object.getBoolean("IsLastOffset");
        // Bookings stays null when the key is absent, holds JSON null or is an empty array, so
        // callers must null-check rather than expect an empty list.
        if (_object.has("Bookings") && !_object.isNull("Bookings"))
        {
	        JSONArray jsonBookings = _object.getJSONArray("Bookings");
	        if (jsonBookings.length() > 0)
	        {
	            this.Bookings = new ArrayList<>();
	            for (int i = 0; i < jsonBookings.length(); i++)
	            {
	                // An element that is not a JSON object, or that fails AccountBooking parsing,
	                // throws and aborts the whole response.
	                this.Bookings.add(new AccountBooking(jsonBookings.getJSONObject(i)));
	            }
	        }
        }
        // Same rules as Bookings: an absent, null or empty array leaves Stack null.
        if (_object.has("Stack") && !_object.isNull("Stack"))
        {
	        JSONArray jsonStack = _object.getJSONArray("Stack");
	        if (jsonStack.length() > 0)
	        {
	            this.Stack = new ArrayList<>();
	            for (int i = 0; i < jsonStack.length(); i++)
	            {
	                this.Stack.add(new AccountBooking(jsonStack.getJSONObject(i)));
	            }
	        }
        }
    }

    public boolean getLastOffset()
    {
        return IsLastOffset;
    }

    public ArrayList<AccountBooking> getBookings()
    {
        return Bookings;
    }

    public ArrayList<AccountBooking> getStack()
    {
        return Stack;
    }
}
